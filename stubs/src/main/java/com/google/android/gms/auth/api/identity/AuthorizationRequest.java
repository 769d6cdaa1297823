// Stand-in for Google Play services: a request for OAuth scopes, optionally with offline access.
package com.google.android.gms.auth.api.identity;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public final class AuthorizationRequest {

	private final String serverClientId;

	private AuthorizationRequest(Builder builder) {
		this.serverClientId = builder.serverClientId;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * True when offline access was asked for, so the result carries a server auth code.
	 */
	public boolean isOfflineAccessRequested() {
		return serverClientId != null;
	}

	public static final class Builder {

		private String serverClientId;

		/**
		 * The stand-in's account has granted every scope, so scopes are not kept.
		 */
		public Builder setRequestedScopes(List<Scope> requestedScopes) {
			return this;
		}

		public Builder requestOfflineAccess(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public AuthorizationRequest build() {
			return new AuthorizationRequest(this);
		}
	}
}
