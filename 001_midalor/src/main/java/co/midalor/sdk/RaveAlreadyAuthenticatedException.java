package co.midalor.sdk;

/**
 * An authentication was asked for while the current user is already authenticated.
 */
public class RaveAlreadyAuthenticatedException extends RaveException {

	private static final long serialVersionUID = 1L;

	public RaveAlreadyAuthenticatedException() {
		super("Already authenticated");
	}
}
