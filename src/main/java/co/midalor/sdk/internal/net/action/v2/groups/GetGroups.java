/*
 * Describes a GET request on the fixed "groups" path with an empty request body, whose response is
 * read as GetGroupsResponseEntity; it holds no fields of its own.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetGroups extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups";

  public GetGroups() {
    this(PATH);
  }

  public GetGroups(String path) {
    super(path, ActionMethod.GET, GetGroupsResponseEntity.class);
  }

}
