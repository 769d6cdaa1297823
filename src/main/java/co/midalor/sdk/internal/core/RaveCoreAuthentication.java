/*
 * Internal authentication contract that the contacts code reaches by casting the authentication
 * manager. It covers token acquisition, session and user identity, login-status events, account
 * merging, merge-conflict lookup and device registration, mostly reporting through completion
 * listeners.
 */
package co.midalor.sdk.internal.core;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;

public interface RaveCoreAuthentication {

	/**
	 * The contacts manager treats a null exception in the listener as success and then turns on
	 * friend sync.
	 */
	public abstract void acquireToken(RaveConnectPlugin provider, @NonNull RaveCompletionListener listener);

	public abstract void didNetworkChange(RaveCompletionListener listener);
	
	public abstract void invalidSID(RaveCompletionListener listener);

	public abstract void onStart();

	public abstract String getSessionID();

	public abstract boolean isLoggedIn();

	public abstract boolean isAnonymous();

    RaveMetaUser getMetaUser();

    RavePluginPersistenceManager getPluginPersistenceManager();

	public abstract void initVolatileRaveId();

	public abstract String getVolatileRaveId();

	public abstract void setLoginSystemRunListener(
			RaveCompletionListener listener);

	public abstract void onUserUpdated(User user,
			RaveCompletionListener listener);

	public abstract void fireLoginStatusUpdated(
			RaveLoginStatusListener.RaveLoginStatus status);

	public abstract void mergeAccountWith(String provider,
			RaveCompletionListener listener);

	public void registerDeviceId(String deviceId, RaveCompletionListener listener);
	
	RaveMergePolicy getMergePolicy();

	void fetchConflictUserInfo(RaveConnectPlugin plugin, RaveConflictUserInfoListener listener);

	/**
	 * Receives the conflicting merge user, or an exception when the lookup fails.
	 */
	interface RaveConflictUserInfoListener {
		void onComplete(RaveMergeUser mergeUser, RaveException e);

	}
}
