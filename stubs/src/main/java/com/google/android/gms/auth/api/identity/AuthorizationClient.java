// Stand-in for Google Play services: the authorization client, which authorizes the account the run set up.
package com.google.android.gms.auth.api.identity;

import android.content.Intent;

import com.google.android.gms.GoogleStandIn;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * The account set on GoogleStandIn has granted every scope, so an authorization succeeds at once
 * (no consent screen, no resolution). Its access token is the account's token, and so is the
 * server auth code when offline access was asked for. With no account set it fails with
 * SIGN_IN_REQUIRED.
 */
public class AuthorizationClient {

	private static final int SIGN_IN_REQUIRED = 4;
	private static final int CANCELED = 16;

	AuthorizationClient() {
	}

	public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
		if (!GoogleStandIn.hasAccount()) {
			return Task.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "No signed-in Google account")));
		}
		String token = GoogleStandIn.getToken();
		return Task.forResult(new AuthorizationResult(token, request.isOfflineAccessRequested() ? token : null, null));
	}

	/**
	 * The result of a consent screen: a null intent is a cancel; otherwise the signed-in account's
	 * grant, with the account's token as server auth code.
	 */
	public AuthorizationResult getAuthorizationResultFromIntent(Intent intent) throws ApiException {
		if (intent == null) {
			throw new ApiException(new Status(CANCELED, "Authorization canceled"));
		}
		if (!GoogleStandIn.hasAccount()) {
			throw new ApiException(new Status(SIGN_IN_REQUIRED, "No signed-in Google account"));
		}
		String token = GoogleStandIn.getToken();
		return new AuthorizationResult(token, token, null);
	}
}
