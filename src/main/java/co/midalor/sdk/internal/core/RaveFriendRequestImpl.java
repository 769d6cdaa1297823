/*
 * Holds a friend request's profile as a plain mutable object: the date, display name, username,
 * real name, picture URL and Rave ID are stored and returned as set. Every other user attribute
 * returns a fixed null or false. Setting email, gender or birthdate throws a RuntimeException.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveUser;

import java.util.Date;

public class RaveFriendRequestImpl implements RaveFriendsManager.RaveFriendRequest {

    private String displayName;
    private String username;
    private String realName;
    private String profilePicUrl;
    private String raveId;
    private Date date;

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public RaveUser.RaveUserState getAccountState() {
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
    public String getGoogleId() { return null; }

    @Override
    public String getGooglePlusId() { return null; }

    @Override
    public String getThirdPartyId() { return null; }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public void setEmail(String mEmail) {
        throw new RuntimeException("setEmail is not supported for a RaveRelationship");
    }

    @Override
    public String getGender() {
        return null;
    }

    @Override
    public void setGender(String mGender) {
        throw new RuntimeException("setGender is not supported for a RaveRelationship");
    }

    @Override
    public Date getBirthdate() {
        return null;
    }

    @Override
    public void setBirthdate(Date birthDate) {
        throw new RuntimeException("setBirthdate is not supported for a RaveRelationship");
    }

    @Override
    public boolean isGuest() {
        return false;
    }

    @Override
    public boolean isTwoFactorEnabled() { return false; }

    @Override
    public String toString() {
        if (getDisplayName() != null) {
            return getDisplayName();
        }
        return getRaveId();
    }
}
