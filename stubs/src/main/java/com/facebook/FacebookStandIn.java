// Stand-in for the Facebook Android SDK: the account a run signs in, its friends, and the main-looper hand-off of callbacks.
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds what a run has set up for the Facebook stand-ins: the account that logs in, its friends,
 * the failure a login gives when no account is set, and the deferred app link of the install.
 * Logins, share dialogs and Graph requests are answered from here; nothing goes to the network.
 */
public final class FacebookStandIn {

	private static final long DATA_ACCESS_MILLIS = 90L * 24 * 60 * 60 * 1000;

	private static String accountName;
	private static String accountId;
	private static String accountToken;
	private static final List<String[]> friends = new ArrayList<>();
	private static String loginErrorMessage;
	private static Uri deferredAppLinkUri;

	private FacebookStandIn() {
	}

	/**
	 * Sets the account that the next logins sign in. A null token leaves no account set, so
	 * logins and share dialogs cancel (or fail with the login error, if one is set).
	 */
	public static synchronized void setSignedInAccount(String name, String id, String token) {
		accountName = name;
		accountId = id;
		accountToken = token;
	}

	/**
	 * Adds a friend of the account; friends requests list them in the order they were added.
	 */
	public static synchronized void addFriend(String id, String name) {
		friends.add(new String[] { id, name });
	}

	/**
	 * With no account set, logins fail with a FacebookException carrying this message instead of
	 * cancelling. Null goes back to cancelling.
	 */
	public static synchronized void setLoginError(String message) {
		loginErrorMessage = message;
	}

	/**
	 * The target of the deferred app link the next fetch hands out once, as the link an install
	 * came through.
	 */
	public static synchronized void setDeferredAppLinkUri(Uri targetUri) {
		deferredAppLinkUri = targetUri;
	}

	/**
	 * Forgets the account, friends, login error and app link, and the SDK's current access token,
	 * token trackers and login callback, as a fresh process has none.
	 */
	public static void reset() {
		synchronized (FacebookStandIn.class) {
			accountName = null;
			accountId = null;
			accountToken = null;
			friends.clear();
			loginErrorMessage = null;
			deferredAppLinkUri = null;
		}
		AccessToken.removeTrackers();
		com.facebook.login.LoginManager.getInstance().registerCallback(null, null);
		AccessToken.setCurrentAccessToken(null);
	}

	// ---- used by the other stand-ins ----

	public static synchronized boolean hasAccount() {
		return accountToken != null;
	}

	/**
	 * A fresh access token for the set account, or null when none is set.
	 */
	public static synchronized AccessToken newAccessToken(Collection<String> permissions) {
		if (accountToken == null) {
			return null;
		}
		Date now = new Date();
		return new AccessToken(accountToken, FacebookSdk.getApplicationId(), accountId, permissions,
				null, null, null, null, now, new Date(now.getTime() + DATA_ACCESS_MILLIS));
	}

	/**
	 * The failure a login or share gives with no account set: a FacebookException when a login
	 * error is set, otherwise null (a cancel).
	 */
	public static synchronized FacebookException failure() {
		return (loginErrorMessage == null) ? null : new FacebookException(loginErrorMessage);
	}

	/**
	 * True when the token is the set account's token.
	 */
	public static synchronized boolean isAccountToken(AccessToken token) {
		return (token != null) && (accountToken != null) && accountToken.equals(token.getToken());
	}

	/**
	 * The account's friends as the Graph API lists them: objects with "id" and "name".
	 */
	public static synchronized JSONArray friendsJson() {
		JSONArray array = new JSONArray();
		try {
			for (String[] friend : friends) {
				array.put(new JSONObject().put("id", friend[0]).put("name", friend[1]));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return array;
	}

	/**
	 * Returns the deferred app link target and clears it, so it is handed out once.
	 */
	public static synchronized Uri takeDeferredAppLinkUri() {
		Uri uri = deferredAppLinkUri;
		deferredAppLinkUri = null;
		return uri;
	}

	/**
	 * Runs the callback later on the main looper, where the SDK delivers its results.
	 */
	public static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
