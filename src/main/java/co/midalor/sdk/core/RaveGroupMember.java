package co.midalor.sdk.core;

import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

/**
 * A member of a group and the role the member holds in it.
 */
@Deprecated
public interface RaveGroupMember {

    String getDisplayName();

    String getUsername();

    String getProfilePictureUrl();

    /**
     * @return the RaveId of the member
     */
    String getRaveId();

    String getGroupKey();

    GroupRole getRole();
}
