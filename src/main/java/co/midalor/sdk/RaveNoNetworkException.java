package co.midalor.sdk;

/**
 * The operation needed the network and none was available.
 */
public class RaveNoNetworkException extends RaveException {

	private static final long serialVersionUID = 1L;

	public RaveNoNetworkException(String message) {
		super(ERROR_CODE_NO_NETWORK, message);
	}
}
