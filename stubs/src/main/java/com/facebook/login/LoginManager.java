// Stand-in for the Facebook Android SDK: login, which signs in the account the run set up on FacebookStandIn.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * No login screen is shown: a login signs in the set account at once, makes its token the
 * current one and calls the registered callback on the main looper. With no account set the
 * callback gets a cancel, or an error when FacebookStandIn has a login error set.
 */
public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	private FacebookCallback<LoginResult> callback;
	private List<String> lastPermissions = new ArrayList<>();

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * Replaces the callback of the next logins; null removes it.
	 */
	public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		synchronized (this) {
			lastPermissions = new ArrayList<>(permissions);
		}
		logIn();
	}

	/**
	 * Logs in again with the permissions of the last login.
	 */
	public void reauthorizeDataAccess(Activity activity) {
		logIn();
	}

	/**
	 * Recovers from a Graph error by logging in again.
	 */
	public void resolveError(Activity activity, GraphResponse response) {
		logIn();
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	private void logIn() {
		final FacebookCallback<LoginResult> target;
		final AccessToken token;
		synchronized (this) {
			target = callback;
			token = FacebookStandIn.newAccessToken(lastPermissions);
		}
		if (token != null) {
			AccessToken.setCurrentAccessToken(token);
		}
		final FacebookException failure = (token == null) ? FacebookStandIn.failure() : null;
		FacebookStandIn.post(() -> {
			if (target == null) {
				return;
			}
			if (token != null) {
				target.onSuccess(new LoginResult(token));
			} else if (failure != null) {
				target.onError(failure);
			} else {
				target.onCancel();
			}
		});
	}
}
