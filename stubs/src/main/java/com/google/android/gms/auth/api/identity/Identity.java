// Stand-in for Google Play services: entry point of the Identity APIs.
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {

	private Identity() {
	}

	public static AuthorizationClient getAuthorizationClient(Context context) {
		return new AuthorizationClient();
	}
}
