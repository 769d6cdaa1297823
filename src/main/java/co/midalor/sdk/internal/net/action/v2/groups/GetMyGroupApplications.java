/*
 * Describes a GET request on the fixed path "me/groups/applications" with an empty request body,
 * read back as GetMyGroupApplicationsResponseEntity; it holds no per-call state.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetMyGroupApplications extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "me/groups/applications";

  public GetMyGroupApplications() {
    this(PATH);
  }

  public GetMyGroupApplications(String path) {
    super(path, ActionMethod.GET, GetMyGroupApplicationsResponseEntity.class);
  }

}
