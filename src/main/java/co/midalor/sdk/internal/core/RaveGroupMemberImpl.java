package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupMember;
import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

/**
 * Read-only view over one stored group member. Each getter reads the row when called; the group
 * key is the row's key.
 */
@Deprecated
public class RaveGroupMemberImpl implements RaveGroupMember {

    private final GroupMember groupMember;

    public RaveGroupMemberImpl(GroupMember groupMember) {
        this.groupMember = groupMember;
    }

    @Override
    public String getDisplayName() {
        return groupMember.getDisplayName();
    }

    @Override
    public String getUsername() {
        return groupMember.getUsername();
    }

    @Override
    public String getProfilePictureUrl() {
        return groupMember.getProfileImageUrl();
    }

    @Override
    public String getRaveId() {
        return groupMember.getUuid();
    }

    @Override
    public String getGroupKey() {
        return groupMember.getKey();
    }

    /**
     * The stored role is the server's lower-case name, e.g. "admin". A missing or unknown role
     * gives null.
     */
    @Override
    public GroupRole getRole() {
        String role = groupMember.getRole();
        if (role != null) {
            for (GroupRole groupRole : GroupRole.values()) {
                if (groupRole.name().equalsIgnoreCase(role)) {
                    return groupRole;
                }
            }
        }
        return null;
    }
}
