package co.midalor.sdk;

/**
 * Called once an operation has finished: exception is null on success.
 */
public interface RaveCompletionListener {
	void onComplete(RaveException exception);
}
