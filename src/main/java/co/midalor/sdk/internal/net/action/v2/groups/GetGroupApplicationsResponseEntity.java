package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Response entity of GetGroupApplications: {"data": [ ... ]}, a list of GroupApplication objects.
 */
public class GetGroupApplicationsResponseEntity extends BaseResponseEntity<List<GroupApplication>> {
  private static final long serialVersionUID = 6125834902217650413L;
}
