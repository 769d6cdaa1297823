package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

/**
 * Searches the current user's groups: GET "me/groups" with the search text in the "query"
 * parameter.
 */
public class GetMyGroupsByQuery extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "me/groups";

  public GetMyGroupsByQuery() {
    this(PATH);
  }

  public GetMyGroupsByQuery(String path) {
    super(path, ActionMethod.GET, GetGroupsResponseEntity.class);
  }
}
