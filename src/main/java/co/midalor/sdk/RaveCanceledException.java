package co.midalor.sdk;

/**
 * The user or the SDK canceled the operation.
 */
public class RaveCanceledException extends RaveException {

	private static final long serialVersionUID = 1L;

	public RaveCanceledException(String message) {
		super(message);
	}
}
