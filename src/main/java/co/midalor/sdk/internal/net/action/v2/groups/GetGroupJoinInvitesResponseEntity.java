package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Response entity of GetGroupJoinInvites: {"data": [ ... ]}, a list of GroupInvite objects.
 */
public class GetGroupJoinInvitesResponseEntity extends BaseResponseEntity<List<GroupInvite>> {
  private static final long serialVersionUID = 8847510334129063377L;
}
