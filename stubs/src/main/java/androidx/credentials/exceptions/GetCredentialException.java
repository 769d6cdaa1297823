// Stand-in for AndroidX Credential Manager (androidx.credentials): a failed credential request.
package androidx.credentials.exceptions;

/**
 * The type names the kind of failure; the stand-in keeps only the message.
 */
public class GetCredentialException extends Exception {

	public static final String TYPE_NO_CREDENTIAL = "android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL";

	public GetCredentialException(String type, CharSequence errorMessage) {
		super((errorMessage == null) ? null : errorMessage.toString());
	}
}
