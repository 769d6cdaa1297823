// Stand-in for AndroidX Credential Manager (androidx.credentials): the callback of an asynchronous request.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {

	void onResult(R result);

	void onError(E e);
}
