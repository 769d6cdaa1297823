// Stand-in for AndroidX Credential Manager (androidx.credentials): gets a credential from the request's options.
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.exceptions.GetCredentialException;

import java.util.concurrent.Executor;

/**
 * No account selector is shown: the first option whose provider has a credential answers (the
 * Google ID option gives the account set on GoogleStandIn). The answer is handed to the executor
 * from the main looper.
 */
public class CredentialManager {

	public static final Companion Companion = new Companion();

	public static final class Companion {

		private Companion() {
		}

		public CredentialManager create(Context context) {
			return new CredentialManager();
		}
	}

	private CredentialManager() {
	}

	public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
			Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if ((cancellationSignal != null) && cancellationSignal.isCanceled()) {
				return;
			}
			GetCredentialException failure = new GetCredentialException(
					GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available");
			for (CredentialOption option : request.getCredentialOptions()) {
				try {
					GetCredentialResponse response = new GetCredentialResponse(option.provideCredential(context));
					executor.execute(() -> callback.onResult(response));
					return;
				} catch (GetCredentialException e) {
					failure = e;
				}
			}
			GetCredentialException error = failure;
			executor.execute(() -> callback.onError(error));
		});
	}
}
