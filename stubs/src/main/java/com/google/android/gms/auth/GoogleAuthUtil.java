// Stand-in for Google Play services: account ids and OAuth tokens of the account the run set up.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.GoogleStandIn;

import java.io.IOException;

/**
 * Answers at once (the real calls block, so callers run them off the main thread). Only the
 * account set on GoogleStandIn, named by its e-mail, is known; the stand-in grants it every scope.
 */
public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
		if (!GoogleStandIn.isAccount(accountName)) {
			throw new GoogleAuthException("BadUsername");
		}
		return GoogleStandIn.getId();
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (!GoogleStandIn.isAccount(accountName)) {
			throw new GoogleAuthException("BadUsername");
		}
		return GoogleStandIn.getToken();
	}
}
