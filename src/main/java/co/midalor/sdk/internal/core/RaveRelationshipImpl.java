/*
 * Carries the profile fields that a friends or followers list row provides and exposes them
 * through RaveRelationship. Six fields hold state, and each is set and read independently with no
 * checks. Every other part of the profile is answered with a constant, and setEmail, setGender and
 * setBirthdate throw instead of storing. The class is abstract, so list entries are concrete
 * subclasses. Its string form comes from whichever of display name or Rave id is present.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUser;

import java.util.Date;
import java.util.List;

/**
 * A user read from a local friends or followers list table. Only the profile fields a list carries
 * are held; the others read as null or false and cannot be set.
 */
public abstract class RaveRelationshipImpl implements RaveRelationship {

    private String displayName;
    private String username;
    private String realName;
    private String profilePicUrl;
    private String raveId;
    /**
     * Kept as the exact list object the caller passed, not a copy, so later changes to that list
     * show through getSources.
     */
    private List<String> sources;

    public void setSources(List<String> sources) {
        this.sources = sources;
    }

    @Override
    public List<String> getSources() {
        return sources;
    }

    @Override
    public RaveUser.RaveUserState getAccountState() {
        // Fixed at NONE whatever the stored fields hold, because a list row carries no account
        // state.
        return RaveUser.RaveUserState.NONE;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    public void setRaveId(String raveId) {
        this.raveId = raveId;
    }

    @Override
    public String getRaveId() {
        return raveId;
    }

    @Override
    public String getRealName() {
        return realName;
    }

    @Override
    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public String getPictureURL() {
        return profilePicUrl;
    }

    @Override
    public void setPictureURL(String pictureURL) {
        profilePicUrl = pictureURL;
    }

    @Override
    public String getFacebookId() {
        return null;
    }

    @Override
    public String getGoogleId() {
        return null;
    }

    @Override
    public String getGooglePlusId() {
        return null;
    }

    @Override
    public String getThirdPartyId() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public void setEmail(String email) {
        // Throws instead of silently ignoring the value, so code that treats a relationship as a
        // full editable user fails at the call. setGender and setBirthdate behave the same way.
        throw new RuntimeException("setEmail is not supported for a RaveRelationship");
    }

    @Override
    public String getGender() {
        return null;
    }

    @Override
    public void setGender(String gender) {
        throw new RuntimeException("setGender is not supported for a RaveRelationship");
    }

    @Override
    public Date getBirthdate() {
        return null;
    }

    @Override
    public void setBirthdate(Date birthdate) {
        throw new RuntimeException("setBirthdate is not supported for a RaveRelationship");
    }

    /**
     * Constant false: a list entry never reports itself as a guest or as having two-factor
     * enabled, whatever the server holds for that user.
     */
    @Override
    public boolean isGuest() {
        return false;
    }

    @Override
    public boolean isTwoFactorEnabled() {
        return false;
    }

    @Override
    public String toString() {
        // An empty display name is not null, so it is returned as is. The Rave id is used only
        // when the display name is null. For example, display name null and Rave id "u1" gives
        // "u1", and if both are null the result is null.
        if (getDisplayName() != null) {
            return getDisplayName();
        }
        return getRaveId();
    }
}
