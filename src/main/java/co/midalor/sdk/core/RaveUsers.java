package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * 
 * Static methods for dealing with the current user and the list of other users.
 * 
 *
 */
public class RaveUsers {

	/**
	 * 
	 * Returns the current Rave user (guest, anonymous, personalized or logged
	 * in).
	 * 
	 * @return the current Rave user.
	 */
	public static RaveUser getCurrent() {
		// The manager returns RaveUserImpl, and that type is widened to RaveUser here.
		return MidaLor.usersManager.getCurrent();
	}
	
	/**
	 * Refreshes the current user profile from the server.
	 * 
	 * @param updateListener
	 */
	public static void updateCurrent(RaveCompletionListener updateListener) {
		MidaLor.usersManager.updateCurrent(updateListener);
	}

	/**
	 * Push updated version of current user to server.
	 * 
	 * @param updateListener
	 */
	public static void pushCurrent(RaveUsersManager.RaveUserUpdateListener updateListener) {
		// Sends the current user object as it stands. Use pushUserChanges to send only chosen
		// attributes.
		MidaLor.usersManager.pushCurrent(updateListener);
	}

    /**
     * Make changes to the current user's attributes and push those changes
     * to the server.
     * 
     * @param changes The changes to be made to the current user
     * @param updateListener To be notified once the changes are complete
     * or about any error that may have occurred
     */
	public static void pushUserChanges(RaveUsersManager.RaveUserChanges changes, RaveUsersManager.RaveUserUpdateListener updateListener) {
		MidaLor.usersManager.pushUserChanges(changes, updateListener);
	}
	
    /**
     * Change the current user's password.
     * 
     * @param currentPassword The current password for the user
     * @param newPassword The new desired password for the user
     * @param listener The listener to be notified of the result of the action
     */
	public static void pushPasswordChange(String currentPassword, String newPassword, RaveCompletionListener listener) {
		// Both passwords are passed to the manager unchanged.
		MidaLor.usersManager.pushPasswordChange(currentPassword, newPassword, listener);
	}

    /**
     * Uploads a profile picture for the current user.  This
     * profile picture will be accessible via RaveUser.getPictureUrl.
     * 
     * @param uploadSourcePath file path of the the image source on the device.
     * @param notifyOnComplete
     */
    public static void pushProfilePicture(String uploadSourcePath, RaveCompletionListener notifyOnComplete) {
	MidaLor.usersManager.pushProfilePicture(uploadSourcePath, notifyOnComplete);
    }

	/**
	 * Gets a list of random users for your application.
	 * 
	 * @param listener
	 */
	public static void fetchRandomUsersForApplication(RaveUsersManager.RaveUsersListener listener) {
		// The shortest of three overloads. Any default app id, contact exclusion or limit is
		// decided by the manager.
		MidaLor.usersManager.fetchRandomUsersForApplication(listener);
	}

	/**
	 * Gets a list of random users for your application.
	 * 
	 * @param appUuid
	 * @param listener
	 */
	public static void fetchRandomUsersForApplication(String appUuid, RaveUsersManager.RaveUsersListener listener) {
		// Names the application explicitly and leaves contact exclusion and limit to the manager.
		MidaLor.usersManager.fetchRandomUsersForApplication(appUuid, listener);
	}

	/**
	 * Gets a list of random users for your application.
	 * 
	 * @param appUuid
	 * @param excludeContacts
	 * @param limit
	 * @param listener
	 */
	public static void fetchRandomUsersForApplication(String appUuid, boolean excludeContacts, int limit, RaveUsersManager.RaveUsersListener listener) {
		// limit caps the number of results. excludeContacts leaves out users in the caller's
		// contacts.
		MidaLor.usersManager.fetchRandomUsersForApplication(appUuid, excludeContacts, limit, listener);
	}

	/**
	 * 
	 * Fetches an access token.
	 * 
	 * @param listener
	 */
	public static void fetchAccessToken(AccessTokenListener listener) {
		// AccessTokenListener is used without qualification and resolves within this package.
		MidaLor.usersManager.fetchAccessToken(listener);
	}

	/**
	 * Gets a Rave user by their canonical Rave identity id.
	 * 
	 * @param raveId
	 * @return the user
	 */
	public static RaveUser getUserById(String raveId) {
		// Returns synchronously. Use updateUserById to refresh that user from the server through a
		// listener.
		return MidaLor.usersManager.getUserById(raveId);
	}

	/**
	 * Updates a Rave user by their canonical Rave identity id.
	 * 
	 * @param raveId
	 * @param updateListener
	 */
	public static void updateUserById(String raveId, RaveCompletionListener updateListener) {
		MidaLor.usersManager.updateUserById(raveId, updateListener);
	}

    /**
     * Gets a list of identities for the user.
     * 
     * @param listener
     */
	public static void fetchIdentities(RaveUsersManager.RaveIdentitiesListener listener) {
		MidaLor.usersManager.fetchIdentities(listener);
	}

    /**
     * Gets a list of identities for your application.
     * 
     * @param listener
     */
    public static void fetchIdentitiesForApplication(RaveUsersManager.RaveIdentitiesListener listener) {
    	MidaLor.usersManager.fetchIdentitiesForApplication(listener);
    }

	/**
	 * Same listener type as checkAccountExists; both report the Rave and third-party results as
	 * two booleans.
	 */
	public static void checkThirdPartyAccountExists(String email, RaveUsersManager.RaveAccountExistsListener listener) {
		MidaLor.usersManager.checkThirdPartyAccountExists(email, listener);
	}

	public static void checkAccountExists(String email, RaveUsersManager.RaveAccountExistsListener listener) {
		MidaLor.usersManager.checkAccountExists(email, listener);
	}

	/**
	 * Adds an observer that will be made aware of when the current user has
	 * changed
	 * 
	 * @param observer The RaveCurrentUserObserver to be registered
	 */
	public static void addCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
		// Observers receive the names of changed fields through userChanged. Remove an observer
		// with the same instance.
		MidaLor.usersManager.addCurrentUserObserver(observer);
	}

	/**
	 * Removes the given RaveCurrentUserObserver
	 * 
	 * @param observer The RaveCurrentUserObserver to be removed
	 */
	public static void removeCurrentUserObserver(RaveUsersManager.RaveCurrentUserObserver observer) {
		MidaLor.usersManager.removeCurrentUserObserver(observer);
	}

	/**
	 * Fetches the user that associated with the given reference.
	 * 
	 * @param reference
	 * @param listener
	 */
	public static void fetchUser(RaveUserReference reference, RaveUsersManager.RaveUserListener listener) {
		MidaLor.usersManager.fetchUser(reference, listener);
	}

	/**
	 * Still forwarded to the manager despite the deprecation, as are blockUser and unblockUser.
	 */
	@Deprecated
	public static void fetchBlockedUsers(RaveUsersManager.RaveUsersListener listener) {
		MidaLor.usersManager.fetchBlockedUsers(listener);
	}

	@Deprecated
	public static void blockUser(RaveUserReference reference, RaveCompletionListener listener) {
		MidaLor.usersManager.blockUser(reference, listener);
	}

	@Deprecated
	public static void unblockUser(String userId, RaveCompletionListener listener) {
	    MidaLor.usersManager.unblockUser(userId, listener);
	}

    /**
     * Submit a report on the given user id.
     * 
     * @param userId The user id to report.
     * @param reason The reason for the report.
     * @param listener The RaveCompletionListener to notify about the result of the report attempt.
     */
    public static void reportUser(String userId, String reason, RaveCompletionListener listener) {
        // Overload with a reason; the other overload omits it.
        MidaLor.usersManager.reportUser(userId, reason, listener);
    }

    /**
     * Submit a report on the given user id.
     * 
     * @param userId The user id to report.
     * @param listener The RaveCompletionListener to notify about the result of the report attempt.
     */
    public static void reportUser(String userId, RaveCompletionListener listener) {
        MidaLor.usersManager.reportUser(userId, listener);
    }
}
