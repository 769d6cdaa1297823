package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Response entity of GetMyGroupApplications: {"data": [ ... ]}, a list of GroupApplication objects.
 */
public class GetMyGroupApplicationsResponseEntity extends BaseResponseEntity<List<GroupApplication>> {
  private static final long serialVersionUID = -510772839410264563L;
}
