// Stand-in for AndroidX Credential Manager (androidx.credentials): a kind of credential a request asks for.
package androidx.credentials;

import android.content.Context;

import androidx.credentials.exceptions.GetCredentialException;

/**
 * Each option stands for its provider: the stand-in Credential Manager asks it for the credential.
 */
public abstract class CredentialOption {

	/**
	 * Stand-in only: the credential the option's provider gives for the signed-in account.
	 *
	 * @throws GetCredentialException when the provider has no credential to give
	 */
	public abstract Credential provideCredential(Context context) throws GetCredentialException;
}
