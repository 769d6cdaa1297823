// Stand-in for AndroidX Credential Manager (androidx.credentials): the credential a request got.
package androidx.credentials;

public final class GetCredentialResponse {

	private final Credential credential;

	public GetCredentialResponse(Credential credential) {
		this.credential = credential;
	}

	public Credential getCredential() {
		return credential;
	}
}
