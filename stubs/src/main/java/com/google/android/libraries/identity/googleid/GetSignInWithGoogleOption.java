// Stand-in for the Google ID library (googleid): the "Sign in with Google" option, answered with the GoogleStandIn account.
package com.google.android.libraries.identity.googleid;

import android.content.Context;

import androidx.credentials.Credential;
import androidx.credentials.CredentialOption;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.gms.GoogleStandIn;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the account set on GoogleStandIn as a Google ID token credential. Its ID token is shaped
 * as a JWT: header {"alg":"none"}, a payload holding the account's id as "sub", its e-mail, its
 * name and the server client id as "aud", and in place of a signature the account's token; each
 * part base64url-encoded without padding.
 */
public final class GetSignInWithGoogleOption extends CredentialOption {

	private final String serverClientId;

	private GetSignInWithGoogleOption(String serverClientId) {
		this.serverClientId = serverClientId;
	}

	@Override
	public Credential provideCredential(Context context) throws GetCredentialException {
		if (!GoogleStandIn.hasAccount()) {
			throw new GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account signed in");
		}
		try {
			JSONObject header = new JSONObject().put("alg", "none");
			JSONObject payload = new JSONObject()
					.put("aud", serverClientId)
					.put("sub", GoogleStandIn.getId())
					.put("email", GoogleStandIn.getEmail())
					.put("name", GoogleStandIn.getName());
			String idToken = encode(header.toString()) + "." + encode(payload.toString()) + "."
					+ encode(GoogleStandIn.getToken());
			return new GoogleIdTokenCredential(GoogleStandIn.getEmail(), idToken, GoogleStandIn.getName());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static final class Builder {

		private final String serverClientId;

		public Builder(String serverClientId) {
			this.serverClientId = serverClientId;
		}

		public GetSignInWithGoogleOption build() {
			return new GetSignInWithGoogleOption(serverClientId);
		}
	}
}
