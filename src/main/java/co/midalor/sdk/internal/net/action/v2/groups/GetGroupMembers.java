/*
 * Describes a GET request that lists the members of one group, parsed as
 * GetGroupMembersResponseEntity. setKey must run before getPath, which rebuilds the path from the
 * current key on each call.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetGroupMembers extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups/";

  private String groupKey;

  public GetGroupMembers() {
    this(PATH);
  }

  public GetGroupMembers(String path) {
    super(path, ActionMethod.GET, GetGroupMembersResponseEntity.class);
  }

  public void setKey(String groupKey) {
    this.groupKey = groupKey;
  }

  public String getGroupKey() {
    return groupKey;
  }

  /**
   * Key "abc" gives "groups/abc/members".
   */
  public String getPath() {
    return new StringBuilder().append(PATH).append(groupKey).append("/members").toString();
  }

}
