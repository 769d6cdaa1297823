// Stand-in for the Google ID library (googleid): a Google ID token credential.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {

	public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
			"com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

	static final String BUNDLE_KEY_ID = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID";
	static final String BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";
	static final String BUNDLE_KEY_DISPLAY_NAME = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_DISPLAY_NAME";

	private final String idToken;

	/**
	 * The id is the account's e-mail.
	 */
	GoogleIdTokenCredential(String id, String idToken, String displayName) {
		super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, toBundle(id, idToken, displayName));
		this.idToken = idToken;
	}

	/**
	 * Reads the credential back from a Google ID token credential's data.
	 */
	public static GoogleIdTokenCredential createFrom(Bundle data) {
		// In this stub, missing keys just give null fields. The Google ID library's createFrom
		// instead throws GoogleIdTokenParsingException on malformed data.
		return new GoogleIdTokenCredential(data.getString(BUNDLE_KEY_ID), data.getString(BUNDLE_KEY_ID_TOKEN),
				data.getString(BUNDLE_KEY_DISPLAY_NAME));
	}

	public String getIdToken() {
		return idToken;
	}

	private static Bundle toBundle(String id, String idToken, String displayName) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_ID, id);
		bundle.putString(BUNDLE_KEY_ID_TOKEN, idToken);
		bundle.putString(BUNDLE_KEY_DISPLAY_NAME, displayName);
		return bundle;
	}
}
