package co.midalor.sdk;

/**
 * A connect plugin can't work as it is set up (a service it needs is missing or out of date).
 */
public class RavePluginConfigurationException extends RaveException {

	private static final long serialVersionUID = 1L;

	public RavePluginConfigurationException(String message) {
		super(message);
	}
}
