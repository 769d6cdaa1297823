/*
 * Describes a GET request on the fixed path "me/groups"; its response reuses
 * GetGroupsResponseEntity, the same type GetGroups is read as.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetMyGroups extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "me/groups";

  public GetMyGroups() {
    this(PATH);
  }

  public GetMyGroups(String path) {
    super(path, ActionMethod.GET, GetGroupsResponseEntity.class);
  }

}
