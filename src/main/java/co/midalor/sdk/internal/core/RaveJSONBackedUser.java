/*
 * Presents a user record held in a JSONObject through the RaveUser interface as a read-only view.
 * Getters read fields by key with optString, the setters do nothing, and the remaining fields
 * return null or false no matter what the JSON contains.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class RaveJSONBackedUser implements RaveUser {
    /**
     * Protected, so subclasses read the same JSON record that the getters here use.
     */
    protected JSONObject userData;

    RaveJSONBackedUser(JSONObject userData) {
        // Stores the given object itself without copying it. Later changes made through that
        // object show up in every getter.
        this.userData = userData;
    }

    @Override
    public RaveUserState getAccountState() {
        final String accountState = userData.optString("state");
        // optString yields "" when the key is missing
        if (accountState != null && !accountState.isEmpty()) {
            // Uppercases with Locale.ROOT before the enum lookup, so "abc" is looked up as "ABC"
            // whatever the device locale is. A value with no matching constant makes Enum.valueOf
            // throw IllegalArgumentException.
            return RaveUserState.valueOf(accountState.toUpperCase(Locale.ROOT));
        }
        // An absent or empty "state" maps to NONE instead of failing.
        return RaveUserState.NONE;
    }

    @Override
    public String getDisplayName() {
        // Like the other string getters, this returns an empty string, not null, when the JSON
        // lacks the key.
        return userData.optString("display_name");
    }

    @Override
    public void setDisplayName(String displayName) {
    }

    @Override
    public String getUsername() {
        return userData.optString("username");
    }

    @Override
    public void setUsername(String username) {
    }

    @Override
    public String getEmail() {
        return userData.optString("email");
    }

    @Override
    public void setEmail(String email) {
    }

    @Override
    public String getRaveId() {
        return userData.optString("uuid");
    }

    @Override
    public String getRealName() {
        return userData.optString("name");
    }

    @Override
    public void setRealName(String realName) {
    }

    @Override
    public String getFacebookId() {
        // This id is never read from the JSON; it is null for every instance.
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
    public String getPictureURL() {
        return userData.optString("profile_image_url");
    }

    @Override
    public void setPictureURL(String pictureURL) {
    }

    @Override
    public String getGender() {
        // Gender and birthdate are not read from the JSON, so they are always null, and their
        // setters discard input.
        return null;
    }

    @Override
    public void setGender(String gender) {
    }

    @Override
    public Date getBirthdate() {
        return null;
    }

    @Override
    public void setBirthdate(Date birthDate) {
    }

    @Override
    public boolean isGuest() {
        // Fixed at false whatever userData holds, as is isTwoFactorEnabled below.
        return false;
    }

    @Override
    public boolean isTwoFactorEnabled() {
        return false;
    }
}
