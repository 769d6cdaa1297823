package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * Searches all groups: GET "groups" with the search text in the "query" parameter.
 */
public class GetGroupsByQuery extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups";

  public GetGroupsByQuery() {
    this(PATH);
  }

  public GetGroupsByQuery(String path) {
    super(path, ActionMethod.GET, GetGroupsResponseEntity.class);
  }
}
