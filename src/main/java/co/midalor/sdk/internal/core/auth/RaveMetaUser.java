/*
 * Holds the current user's session id, ids, names, state and the logout and two-factor flags in
 * one mutable object. The getters and setters read and write the fields directly, with no checks.
 * toString joins every field into one line. Strings start as null and the flags as false.
 */
package co.midalor.sdk.internal.core.auth;

import co.midalor.sdk.core.RaveUser;

/**
 * An internal class used to store meta information about the current SDK user, aka the Meta User these are
 * things that are needed to know pre Login and are needed even post Logout
 */
public class RaveMetaUser {

    private String sid,raveId, username, displayName;
    /**
     * Starts as ANONYMOUS, so a new holder reports an anonymous user until setState is called.
     */
    private RaveUser.RaveUserState state = RaveUser.RaveUserState.ANONYMOUS;
    private boolean didLogOut,twoFactorEnabled;

    public RaveMetaUser(){}


    /**
     * Sets only the logout flag. The other fields keep their defaults: null strings, ANONYMOUS
     * state and two-factor off.
     */
    public RaveMetaUser(boolean didLogout){
        this.didLogOut = didLogout;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getRaveId() {
        return raveId;
    }

    public void setRaveId(String raveID ) {
        this.raveId = raveID;
    }

    public RaveUser.RaveUserState getState() {
        return state;
    }

    public void setState(RaveUser.RaveUserState state) {
        this.state = state;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean didLogOut() {
        return didLogOut;
    }

    public void setDidLogOut(boolean didLogOut) {
        this.didLogOut = didLogOut;
    }

    public void setTwoFactorEnabled(boolean isEnabled) {
        this.twoFactorEnabled = isEnabled;
    }

    public boolean isTwoFactorEnabled() {
        return twoFactorEnabled;
    }

    @Override
    public String toString(){
        // A null field is printed as the text null, and the call does not fail.
        return "MetaUser sid=" + sid +
                ", RaveID=" + raveId +
                ", state=" + state +
                ", username=" + username +
                ", displayName=" + displayName +
                ", didLogOut=" + didLogOut +
                ", isTwoFactorEnabled=" + twoFactorEnabled;
    }
}
