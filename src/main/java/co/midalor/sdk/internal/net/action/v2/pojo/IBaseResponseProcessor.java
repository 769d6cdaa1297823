package co.midalor.sdk.internal.net.action.v2.pojo;

/**
 * Base of every response processor. Besides this error callback, a processor has one public method
 * per action, named after the action's simple class name, taking the action's response entity
 * (and optionally the result Bundle).
 */
public interface IBaseResponseProcessor {

	/**
	 * Called when an action ends in an error.
	 *
	 * @param error the error the backend or the transport reported
	 */
	public void Error(ErrorEntity error);
}
