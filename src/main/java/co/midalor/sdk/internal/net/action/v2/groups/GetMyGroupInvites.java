/*
 * Describes a GET request on the fixed path "me/groups/invites" with an empty request body; the
 * response is read as GetMyGroupInvitesResponseEntity and no per-call state is held.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;

public class GetMyGroupInvites extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "me/groups/invites";

  public GetMyGroupInvites() {
    this(PATH);
  }

  public GetMyGroupInvites(String path) {
    super(path, ActionMethod.GET, GetMyGroupInvitesResponseEntity.class);
  }

}
