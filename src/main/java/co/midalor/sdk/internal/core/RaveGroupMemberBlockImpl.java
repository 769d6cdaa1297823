package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupMemberBlock;
import co.midalor.sdk.internal.dao.GroupMemberBlock;

/**
 * Read-only view over one stored block of a user from a group. Each getter reads the row when
 * called; the RaveId is the blocked user's uuid and the group key the row's key.
 */
@Deprecated
public class RaveGroupMemberBlockImpl implements RaveGroupMemberBlock {

    private final GroupMemberBlock groupMemberBlock;

    public RaveGroupMemberBlockImpl(GroupMemberBlock groupMemberBlock) {
        this.groupMemberBlock = groupMemberBlock;
    }

    @Override
    public String getDisplayName() {
        return groupMemberBlock.getDisplayName();
    }

    @Override
    public String getUsername() {
        return groupMemberBlock.getUsername();
    }

    @Override
    public String getProfilePictureUrl() {
        return groupMemberBlock.getProfileImageUrl();
    }

    @Override
    public String getRaveId() {
        return groupMemberBlock.getUuid();
    }

    @Override
    public String getGroupKey() {
        return groupMemberBlock.getKey();
    }
}
