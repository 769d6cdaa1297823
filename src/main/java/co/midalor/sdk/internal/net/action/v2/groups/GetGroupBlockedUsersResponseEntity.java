package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMemberBlock;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Response entity of GetGroupBlockedUsers: {"data": [ ... ]}, a list of GroupMemberBlock objects.
 */
public class GetGroupBlockedUsersResponseEntity extends BaseResponseEntity<List<GroupMemberBlock>> {
  private static final long serialVersionUID = 1638840251893716045L;
}
