/*
 * Presents a stored User record as a RaveUser. Most accessors pass straight through to the wrapped
 * record, while the picture URL, two-factor flag and account state are derived from its fields.
 * The no-argument constructor leaves the record null until setUserData is called. Only
 * setUsername, setRealName, setPictureURL and setGender check for that; every other accessor needs
 * a record to be set.
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.dao.User;

import java.util.Date;

public class RaveUserImpl implements RaveUser {

	/**
	 * getDaoUser returns this same instance, so changes made through the setters are visible
	 * through it.
	 */
	private User daoUser;

	public User getDaoUser() {
		return daoUser;
	}

	public RaveUserImpl() {
		super();
	}

	public RaveUserImpl(User daoUser) {
		super();
		this.daoUser = daoUser;
	}

	public void setUserData(User daoUser) {
		this.daoUser = daoUser;
	}

	@Override
	public String getDisplayName() {
		return daoUser.getDisplayName();
	}

	@Override
	public void setDisplayName(String displayName) {
		daoUser.setDisplayName(displayName);
	}

	@Override
	public String getUsername() {
		return daoUser.getUsername();
	}

	@Override
	public void setUsername(String username) {
		if (daoUser != null) {
			daoUser.setUsername(username);
		}
	}

	@Override
	public String getEmail() {
		return daoUser.getEmail();
	}

	@Override
	public void setEmail(String email) {
		daoUser.setEmail(email);
	}

	@Override
	public String getRaveId() {
		return daoUser.getUuid();
	}

	@Override
	public String getRealName() {
		return daoUser.getName();
	}

	@Override
	public void setRealName(String realName) {
		if (daoUser != null) {
			daoUser.setName(realName);
		}
	}

	@Override
	public String getFacebookId() {
		return daoUser.getFbUid();
	}

	@Override
	public String getGoogleId() {
		return daoUser.getGoogleUid();
	}

	@Override
	public String getGooglePlusId() {
		return daoUser.getGplusUid();
	}

	@Override
	public String getThirdPartyId() {
		return daoUser.getThirdPartyId();
	}

	/**
	 * Example: a record with source "facebook" and a URL U returns U + "?width=100&height=100". A
	 * null source or URL, or any other source, returns the stored URL as it is.
	 */
	@Override
	public String getPictureURL() {
		// If the pImageSource is from facebook then lets assume we want
		// to resize the image to be appropriate for most cases.
		if (daoUser.getPImageSource() != null && daoUser.getPImageUrl() != null &&
				daoUser.getPImageSource().equals("facebook")) {
			return daoUser.getPImageUrl() + "?width=100&height=100";
		} else {
			return daoUser.getPImageUrl();
		}
	}

	@Override
	public void setPictureURL(String pictureURL) {
		if (daoUser != null) {
			daoUser.setPImageUrl(pictureURL);
		}
	}

	@Override
	public String getGender() {
		return daoUser.getGender();
	}

	@Override
	public void setGender(String gender) {
		if (daoUser != null) {
			daoUser.setGender(gender);
		}
	}

	@Override
	public Date getBirthdate() {
		return daoUser.getBirthdate();
	}

	@Override
	public void setBirthdate(Date birthDate) {
		daoUser.setBirthdate(birthDate);
	}

	/**
	 * getAccountState never returns null, so this compares an enum value and is true only for the
	 * "anonymous" state.
	 */
	@Override
	public boolean isGuest() {
		return getAccountState().equals(RaveUserState.ANONYMOUS);
	}

	@Override
	public boolean isTwoFactorEnabled() {
		// A missing flag in the record counts as disabled.
		Boolean twoFactorEnabled = daoUser.getTwoFactorEnabled();
		return (twoFactorEnabled != null && twoFactorEnabled);
	}

	/**
	 * Matches the stored state string exactly, with case mattering. A null or unrecognised value
	 * maps to NONE; for example "Anonymous" gives NONE.
	 */
	@Override
	public RaveUserState getAccountState() {
		String state = daoUser.getState();

		if (state == null) {
			return RaveUserState.NONE;
		}
		else if (state.equals("anonymous")) {
			return RaveUserState.ANONYMOUS;
		}
		else if (state.equals("authenticated")) {
			return RaveUserState.AUTHENTICATED;
		}
		else if (state.equals("personalized")) {
			return RaveUserState.PERSONALIZED;
		}

		return RaveUserState.NONE;
	}

}
