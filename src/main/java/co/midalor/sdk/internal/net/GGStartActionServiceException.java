package co.midalor.sdk.internal.net;

/**
 * Thrown when an action cannot be started: the request holds no action, or no service runs.
 */
public class GGStartActionServiceException extends Exception {
	private static final long serialVersionUID = 1942557212343390766L;

	public GGStartActionServiceException() {
		super("Unable to start action");
	}

	public GGStartActionServiceException(String message) {
		super(message);
	}
}
