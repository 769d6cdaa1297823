// Stand-in for the Facebook Android SDK: tells a subclass when the current access token changes.
package com.facebook;

/**
 * Starts tracking when constructed; changes reach onCurrentAccessTokenChanged on the main looper.
 */
public abstract class AccessTokenTracker {

	private boolean tracking;

	public AccessTokenTracker() {
		startTracking();
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		tracking = true;
		AccessToken.addTracker(this);
	}

	public boolean isTracking() {
		return tracking;
	}

	void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		if (tracking) {
			onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
