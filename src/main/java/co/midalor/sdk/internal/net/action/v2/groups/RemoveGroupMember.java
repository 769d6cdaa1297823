/*
 * Describes a DELETE request that removes one member from a group, read back as
 * BaseResponseEntity. The group key and member uuid must both be set before getPath, which builds
 * the path from the PATH constant and these fields on each call, not from the constructor
 * argument.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RemoveGroupMember extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups/";

  private String groupKey;

  private String uuid;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public RemoveGroupMember() {
    this(PATH);
  }

  public RemoveGroupMember(String path) {
    super(path, ActionMethod.DELETE, BaseResponseEntity.class);
  }

  public void setKey(String groupKey) {
    this.groupKey = groupKey;
  }

  public String getGroupKey() {
    return groupKey;
  }

  /**
   * Key "abc" and uuid "u1" give "groups/abc/members/u1".
   */
  public String getPath() {
    return new StringBuilder().append(PATH).append(groupKey).append("/members/").append(uuid).toString();
  }

}
