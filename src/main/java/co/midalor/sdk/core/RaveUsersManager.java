package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.core.RaveUserImpl;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This is the contract behind the RaveUsers static methods. The custom metadata calls exist only
 * here and have no RaveUsers wrapper.
 */
public interface RaveUsersManager {

	public static interface RaveCurrentUserObserver {

		/**
		 * fields names the attributes of the current user that changed.
		 */
		public void userChanged(Collection<String> fields);
	}

	public static interface RaveCustomMetadataListener {

	    /**
	     * The signature uses a HashMap rather than Map, so implementations must supply that
	     * concrete type.
	     */
	    public void onComplete(HashMap<String, String> metadata, RaveException raveException);
	}

	public static interface RaveAccountExistsListener {

	    /**
	     * The two booleans separately say whether the email belongs to a Rave account and whether
	     * it belongs to a third-party account.
	     */
	    public void onComplete(boolean isRaveAccountEmail, boolean is3rdPartyAccountEmail, RaveException raveException);
	}

	public static interface RaveIdentitiesListener {

	    public void onComplete(List<String> results, RaveException raveException);
	}

	public static interface RaveUsersListener {

	    public void onComplete(List<RaveUser> results, RaveException raveException);
	}

	public static interface RaveUserListener {

	    public void onComplete(RaveUser result, RaveException raveException);
	}

    public static interface RaveUserUpdateListener {

	    /**
	     * updatedFields lists the attributes the push changed.
	     */
	    public void onComplete(List<String> updatedFields, RaveException raveException);
	}

    /**
     * Get the backing RaveUser object for the current user.
     * 
     * @return the current user
     */
    public RaveUserImpl getCurrent();

    /**
     * Re-fetches the user and updates the local cached copy.
     * 
     * @param notifyOnComplete
     */
    public void updateCurrent(RaveCompletionListener notifyOnComplete);

    /**
     * Push version of updated user object local to server.
     * 
     * @param updateListener
     */
    public void pushCurrent(RaveUserUpdateListener updateListener);

    /**
     * Make changes to the current user's attributes and push those changes
     * to the server.
     * 
     * @param changes The changes to be made to the current user
     * @param updateListener To be notified once the changes are complete
     * or about any error that may have occurred
     */
    public void pushUserChanges(RaveUserChanges changes,
	    RaveUserUpdateListener updateListener);
    
    /**
     * Backs RaveUsers.pushPasswordChange. The result arrives only through the listener.
     */
    public void pushPasswordChange(String currentPassword, String newPassword, RaveCompletionListener listener);

    /**
     * Uploads a profile picture for the current user.  This
     * profile picture will be accessible via RaveUser.getPictureUrl.
     * 
     * @param uploadSourcePath
     * @param notifyOnComplete
     */
    public void pushProfilePicture(String uploadSourcePath, RaveCompletionListener notifyOnComplete);
    
    /**
     * Fetches a random set of {@link RaveUser} for your application
     * 
     * @param listener The callback that will be notified when the result of the fetch is available
     */
	public void fetchRandomUsersForApplication(RaveUsersListener listener);
	/**
	 * The middle overload takes an app id and leaves contact exclusion and limit to the
	 * implementation.
	 */
	public void fetchRandomUsersForApplication(String appUuid, RaveUsersListener listener);
	/**
     * Gets a list of random users for your application matching the given parameters.
     * 
     * @param appUuid the UUID of the application
     * @param excludeContacts whether or not to exclude users who are in your contact list
     * @param limit the maximum number of results you want
     * @param listener The callback to be notified once the request has completed
     */
	public void fetchRandomUsersForApplication(String appUuid,
			boolean excludeContacts, int limit, RaveUsersListener listener);

    /**
     * 
     * Fetches an access token.
     * 
     * @param listener
     */
    public void fetchAccessToken(AccessTokenListener listener);
	
	/**
	 * Gets a Rave user by their canonical Rave identity id.
	 * 
	 * @param raveId
	 * @return the user
	 */
    public RaveUser getUserById(String raveId);
    
    /**
     * The asynchronous counterpart of getUserById; completion arrives through the listener.
     */
    public void updateUserById(String raveId, RaveCompletionListener updateListener);
    
    /**
     * Gets a list of identities for the user.
     * 
     * @param listener
     */
    public void fetchIdentities(RaveIdentitiesListener listener);

	/**
	 * Gets a list of identities for your application.
	 * 
	 * @param listener
	 */
	public void fetchIdentitiesForApplication(RaveIdentitiesListener listener);
    
    /**
     * Checks an email the same way as checkAccountExists and reports through the same two-boolean
     * listener.
     */
    public void checkThirdPartyAccountExists(String email, RaveAccountExistsListener listener);
    
    public void checkAccountExists(String email, RaveAccountExistsListener listener);
    
    /**
     * Adds an observer that will be made aware of when the current user has
     * changed
     * 
     * @param observer The RaveCurrentUserObserver to be registered
     */
    public void addCurrentUserObserver(RaveCurrentUserObserver observer);
    
    /**
     * Removes the given RaveCurrentUserObserver
     * 
     * @param observer The RaveCurrentUserObserver to be removed
     */
    public void removeCurrentUserObserver(RaveCurrentUserObserver observer);
    
    /**
     * Fetches the user that associated with the given reference.
     * 
     * @param reference
     * @param listener
     */
    public void fetchUser(RaveUserReference reference, RaveUserListener listener);

    /**
     * Submit a report on the given user id.
     * 
     * @param userId The user id to report.
     * @param reason The reason for the report.
     * @param listener The RaveCompletionListener to notify about the result of the report attempt.
     */
    public void reportUser(String userId, String reason, RaveCompletionListener listener);

    /**
     * Submit a report on the given user id.
     * 
     * @param userId The user id to report.
     * @param listener The RaveCompletionListener to notify about the result of the report attempt.
     */
    public void reportUser(final String userId, final RaveCompletionListener listener);
    
    /**
     * Metadata arrives as string keys and values in a HashMap.
     */
    public void fetchCustomMetadata(RaveCustomMetadataListener listener);
    
    /**
     * Takes a HashMap of string keys and values. Completion arrives only through the listener.
     */
    public void setCustomMetadata(final HashMap<String, String> metadata, RaveCompletionListener listener);
    
    @Deprecated
    public void fetchBlockedUsers(RaveUsersListener listener);

    @Deprecated
    public void blockUser(RaveUserReference reference, RaveCompletionListener listener);

    @Deprecated
    public void unblockUser(String userId, RaveCompletionListener listener);

    /**
     * Objects that will signify the attributes on the current user that will
     * need to be changed. To be used with
     * {@link RaveUsersManager#pushUserChanges(co.midalor.sdk.core.RaveUsersManager.RaveUserChanges, co.midalor.sdk.core.RaveUsersManager.RaveUserUpdateListener)}
     */
    public static class RaveUserChanges {
	
	    /**
	     * The fields are public and also have setters, and both write the same state. Any field
	     * not set stays null, and what null means is up to pushUserChanges.
	     */
	    public String username;
	    public String displayName;
	    public String realName;
	    public String email;
	    public Date birthdate;
	    public String gender;

	public void setUsername(String username) {
	    this.username = username;
	}

	public void setDisplayName(String displayName) {
	    this.displayName = displayName;
	}

	public void setRealName(String realName) {
	    this.realName = realName;
	}

	public void setEmail(String email) {
	    this.email = email;
	}

	public void setBirthdate(Date birthdate) {
	    this.birthdate = birthdate;
	}

	public void setGender(String gender) {
	    this.gender = gender;
	}

	/**
	 * Each call returns a new Builder with its own empty RaveUserChanges.
	 */
	public static RaveUserChanges.Builder builder() {
	    return new Builder();
	}

	    /**
	     * The builder that will construct the {@link RaveUserChanges} objects
	     */
	    public static final class Builder {

		    /**
		     * build returns this same instance, not a copy. A with call after build changes the
		     * object already built, and a second build returns the identical object.
		     */
		    private final RaveUserChanges raveUserChanges = new RaveUserChanges();

		    /**
		     * Private, so builder() is the only way to get a Builder.
		     */
		    private Builder() {
		}

		public Builder withUsername(String username) {
			raveUserChanges.setUsername(username);
			return this;
		    }

		public Builder withDisplayName(String displayName) {
			raveUserChanges.setDisplayName(displayName);
			return this;
		    }

		public Builder withRealName(String realName) {
			raveUserChanges.setRealName(realName);
			return this;
		    }

		public Builder withEmail(String email) {
			raveUserChanges.setEmail(email);
			return this;
		    }

		public Builder withBirthdate(Date birthdate) {
			raveUserChanges.setBirthdate(birthdate);
			return this;
		    }

		public Builder withGender(String gender) {
			raveUserChanges.setGender(gender);
			return this;
		    }

		    /**
		     * Build the final {@link RaveUserChanges} object
		     * 
		     * @return The complete {@link RaveUserChanges} object
		     */
		public RaveUserChanges build() {
			return raveUserChanges;
			}
		}
    }
}
