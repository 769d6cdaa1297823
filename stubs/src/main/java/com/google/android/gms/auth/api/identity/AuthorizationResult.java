// Stand-in for Google Play services: the result of an authorization request.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class AuthorizationResult {

	private final String accessToken;
	private final String serverAuthCode;
	private final PendingIntent pendingIntent;

	public AuthorizationResult(String accessToken, String serverAuthCode, PendingIntent pendingIntent) {
		this.accessToken = accessToken;
		this.serverAuthCode = serverAuthCode;
		this.pendingIntent = pendingIntent;
	}

	/**
	 * True when the user must still grant access through the pending intent.
	 */
	public boolean hasResolution() {
		return pendingIntent != null;
	}

	public PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}
}
