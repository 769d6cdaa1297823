package co.midalor.sdk;

/**
 * An authentication was asked for while the current user is already authenticated. Unchecked:
 * loginWith throws it synchronously without declaring it.
 */
public class RaveAlreadyAuthenticatedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RaveAlreadyAuthenticatedException() {
		super("Already authenticated");
	}
}
