/*
 * Describes a DELETE request on one user's invite to a group, read back as BaseResponseEntity.
 * getPath joins the stored group key and uuid; GroupsApiController fills the uuid from the current
 * user.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RejectGroupInvite extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups/";

  private String groupKey;
  private String uuid;

  public RejectGroupInvite() {
    this(PATH);
  }

  public RejectGroupInvite(String path) {
    super(path, ActionMethod.DELETE, BaseResponseEntity.class);
  }

  public void setKey(String groupKey) {
    this.groupKey = groupKey;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Key "abc" and uuid "u1" give "groups/abc/invites/u1".
   */
  public String getPath() {
    return new StringBuilder().append(PATH).append(groupKey).append("/invites/").append(uuid).toString();
  }

}
