/*
 * Read-only adapter that exposes a stored GroupInvite row as a RaveGroupInvite. Each getter
 * forwards to one row field; for example, the username comes from getName and the Rave ID from
 * getUuid.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveGroupInvite;
import co.midalor.sdk.internal.dao.GroupInvite;

public class RaveGroupInviteImpl implements RaveGroupInvite {

    /**
     * Held by reference, so the getters reflect later changes made to this same row object.
     */
    GroupInvite groupInviteDao;

    public RaveGroupInviteImpl(GroupInvite p_groupInviteDAO){
        this.groupInviteDao = p_groupInviteDAO;
    }

    @Override
    public String getDisplayName() {
        return groupInviteDao.getDisplayName();
    }

    @Override
    public String getUsername() {
        return groupInviteDao.getName();
    }

    @Override
    public String getSentAt() {
        return groupInviteDao.getSentAt();
    }

    @Override
    public String getProfilePictureUrl() {
        return groupInviteDao.getProfileImageUrl();
    }

    @Override
    public String getRaveId() {
        return groupInviteDao.getUuid();
    }

    @Override
    public String getGroupKey() {
        return groupInviteDao.getKey();
    }
}
