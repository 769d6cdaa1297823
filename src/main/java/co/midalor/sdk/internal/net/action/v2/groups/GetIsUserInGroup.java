/*
 * Describes a GET request asking whether one user belongs to a group, answered as
 * GetIsUserInGroupResponseEntity. Only setters exist, and getPath joins the key and uuid they
 * store.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetIsUserInGroup extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups/";

  private String groupKey;
  private String uuid;

  public GetIsUserInGroup() {
    this(PATH);
  }

  public GetIsUserInGroup(String path) {
    super(path, ActionMethod.GET, GetIsUserInGroupResponseEntity.class);
  }

  public void setKey(String groupKey) {
    this.groupKey = groupKey;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Key "abc" and uuid "u1" give "groups/abc/is_member/u1"; any field left unset appears as the
   * text "null".
   */
  public String getPath() {
    return new StringBuilder().append(PATH).append(groupKey).append("/is_member/").append(uuid).toString();
  }

}
