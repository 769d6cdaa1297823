// Stand-in for Google Play services (Google+): the Google+ account API.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

	Account() {
	}

	/**
	 * The stand-in keeps no default account on the device: every connection signs in the account
	 * set on GoogleStandIn, so there is nothing to clear.
	 */
	public void clearDefaultAccount(GoogleApiClient client) {
	}
}
