package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Response entity of GetMyGroupInvites: {"data": [ ... ]}, a list of GroupInvite objects.
 */
public class GetMyGroupInvitesResponseEntity extends BaseResponseEntity<List<GroupInvite>> {
  private static final long serialVersionUID = -2984156606781205729L;
}
