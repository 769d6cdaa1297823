/*
 * Parses a reply whose data object wraps one member under "user". The base entity is typed with
 * GroupMemberContainer, and Jackson fills that container's single field through setUser.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response entity of GetGroupMember: {"data": {"user": { ... }}}, the member.
 */
public class GetGroupMemberResponseEntity extends BaseResponseEntity<GetGroupMemberResponseEntity.GroupMemberContainer> {
  private static final long serialVersionUID = 7446306871389466218L;

  /**
   * Keys other than "user" in the data object are skipped instead of failing the parse, so extra
   * server fields do no harm.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class GroupMemberContainer implements Serializable {
    private static final long serialVersionUID = -1253878119366005163L;

    private GroupMember user;

    public GroupMember getUser() {
      return user;
    }

    public void setUser(GroupMember user) {
      this.user = user;
    }

    @Override
    public String toString() {
      return "GroupMemberContainer [user=" + user + "]";
    }
  }
}
