// Stand-in for the Facebook Android SDK: the access token and the SDK's current token (kept in memory).
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A Facebook access token. The current token is held in memory for the run; changing it tells the
 * tracking AccessTokenTrackers on the main looper.
 */
public final class AccessToken {

	private static AccessToken currentAccessToken;
	private static final List<AccessTokenTracker> trackers = new ArrayList<>();

	private final String token;
	private final String applicationId;
	private final String userId;
	private final Date dataAccessExpirationTime;

	/**
	 * Only the token, application id, user id and data access expiration are kept; a null data
	 * access expiration never expires.
	 */
	public AccessToken(String accessToken, String applicationId, String userId,
			Collection<String> permissions, Collection<String> declinedPermissions,
			Collection<String> expiredPermissions, String accessTokenSource, Date expirationTime,
			Date lastRefreshTime, Date dataAccessExpirationTime) {
		this.token = accessToken;
		this.applicationId = applicationId;
		this.userId = userId;
		this.dataAccessExpirationTime = dataAccessExpirationTime;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public static synchronized AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		final AccessToken oldToken;
		final List<AccessTokenTracker> listeners;
		synchronized (AccessToken.class) {
			oldToken = currentAccessToken;
			currentAccessToken = accessToken;
			listeners = new ArrayList<>(trackers);
		}
		if (oldToken != accessToken) {
			for (AccessTokenTracker tracker : listeners) {
				FacebookStandIn.post(() -> tracker.notifyChanged(oldToken, accessToken));
			}
		}
	}

	/**
	 * True while there is a current token whose data access has not expired.
	 */
	public static synchronized boolean isDataAccessActive() {
		return (currentAccessToken != null)
				&& ((currentAccessToken.dataAccessExpirationTime == null)
						|| currentAccessToken.dataAccessExpirationTime.after(new Date()));
	}

	static synchronized void addTracker(AccessTokenTracker tracker) {
		if (!trackers.contains(tracker)) {
			trackers.add(tracker);
		}
	}

	static synchronized void removeTrackers() {
		trackers.clear();
	}
}
