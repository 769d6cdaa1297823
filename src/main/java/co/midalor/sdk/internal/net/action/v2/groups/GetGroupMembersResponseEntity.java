package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Response entity of GetGroupMembers: {"data": [ ... ]}, a list of GroupMember objects.
 */
public class GetGroupMembersResponseEntity extends BaseResponseEntity<List<GroupMember>> {
  private static final long serialVersionUID = -7021736528107318521L;
}
