package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Response entity of GetGroups, GetGroupsByQuery, GetMyGroups and GetMyGroupsByQuery:
 * {"data": [ ... ]}, a list of Group objects.
 */
public class GetGroupsResponseEntity extends BaseResponseEntity<List<Group>> {
  private static final long serialVersionUID = 3410587723691262140L;
}
