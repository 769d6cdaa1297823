/*
 * Describes a GET request for a single member of a group, answered as
 * GetGroupMemberResponseEntity. Both the group key and the member uuid must be set before getPath,
 * which joins them into the path each time it runs.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetGroupMember extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups/";

  private String groupKey;

  private String uuid;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public GetGroupMember() {
    this(PATH);
  }

  public GetGroupMember(String path) {
    super(path, ActionMethod.GET, GetGroupMemberResponseEntity.class);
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
