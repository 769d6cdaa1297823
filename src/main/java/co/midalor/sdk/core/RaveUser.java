package co.midalor.sdk.core;

import java.util.Date;

/**
 * 
 * A unique describable user within Rave.
 * 
 * 
 */
public interface RaveUser {

	/**
	 * The declaration order fixes each constant's ordinal. Reordering changes anything that
	 * compares or stores ordinals.
	 */
	public static enum RaveUserState {
	    NONE, ANONYMOUS, PERSONALIZED, AUTHENTICATED
	}

	/**
	 * Returns the RaveUserState for the user, to indicate if the user is a
	 * guest.
	 * 
	 * @return the RaveUserState.
	 */
	public RaveUserState getAccountState();

	/**
	 * Returns the name that is to be used for display to the user.
	 * 
	 * @return the diplay name.
	 */
	public String getDisplayName();

    /**
     * Sets the display name of the current user
     * 
     * @param displayName The new display name for the user
     */
    public void setDisplayName(String displayName);

	/**
	 * Returns the user name of the Rave user, or null if the user has not yet
	 * personalized.
	 * 
	 * @return the username or null.
	 */
	public String getUsername();

    /**
     * Sets the username of the current user.
     * 
     * @param username The username for the user
     */
    public void setUsername(String username);

	/**
	 * Returns the email of the Rave user, or null if the user has not yet
	 * personalized.
	 * 
	 * @return the email or null.
	 */
	public String getEmail();

    /**
     * Sets the email of the current user
     * 
     * @param email The email for the user
     */
    public void setEmail(String email);

	/**
	 * Returns the RaveId of the Rave user, or null if the user is an anonymous
	 * user.
	 * 
	 * @return the RaveId or null.
	 */
	public String getRaveId();

	/**
	 * Returns the real name of the user if set.
	 * 
	 * @return the real name.
	 */
	public String getRealName();
	
	
	/**
	 * This and the other setters change only this object as far as this interface shows.
	 * RaveUsers.pushCurrent is the documented way to send the current user to the server.
	 */
	public void setRealName(String realName);

	/**
	 * Returns the Facebook ID of the user, if there is one.
	 * 
	 * @return the Facebook ID.
	 */
	public String getFacebookId();

	
	/**
	 * The Google counterpart of getFacebookId.
	 */
	public String getGoogleId();

	/**
	 * The Google+ counterpart of getFacebookId.
	 */
	public String getGooglePlusId();

	/**
	 * Returns the third party Id for a user that may belong to a SocialPlugin.
	 * @return the ThirdPartyId or null.
	 */
	public String getThirdPartyId();

	/**
	 * Returns a URL that can be used to get the profile picture of this user.
	 * 
	 * @return a URL to find the image.
	 */
	public String getPictureURL();

	
	public void setPictureURL(String pictureURL);

	
	public String getGender();

	
	public void setGender(String gender);

	public Date getBirthdate();

	
	/**
	 * A setter paired with getBirthdate. Date is mutable, and this interface does not say whether
	 * it is copied.
	 */
	public void setBirthdate(Date birthdate);

	/**
	 * A separate accessor from getAccountState; this interface does not tie the two together.
	 */
	public boolean isGuest();
	
	/**
	 * Enabling and disabling go through RaveTwoFactorAuthenticationManager.
	 */
	public boolean isTwoFactorEnabled();
}
