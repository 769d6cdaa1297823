/*
 * Describes a GET request for one group's join invites, read back as
 * GetGroupJoinInvitesResponseEntity. The caller must call setKey before getPath, because the path
 * is rebuilt from the stored key on every call.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetGroupJoinInvites extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups/";

  private String groupKey;

  public GetGroupJoinInvites() {
    this(PATH);
  }

  public GetGroupJoinInvites(String path) {
    super(path, ActionMethod.GET, GetGroupJoinInvitesResponseEntity.class);
  }

  public void setKey(String groupKey) {
    this.groupKey = groupKey;
  }

  public String getGroupKey() {
    return groupKey;
  }

  /**
   * Key "abc" gives "groups/abc/invites". If no key was set, StringBuilder appends the text
   * "null".
   */
  public String getPath() {
    return new StringBuilder().append(PATH).append(groupKey).append("/invites").toString();
  }

}
