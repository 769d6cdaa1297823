package co.midalor.sdk.internal;

/**
 * Something that runs asynchronous operations and reports their outcome to the callback a client
 * has set.
 */
public interface IOperationManager {

	/**
	 * Receives the outcome of an operation.
	 */
	public static interface IOperationCallback {
		/**
		 * @param operationCode the operation id
		 * @param result the operation's result
		 */
		public void publishResult(int operationCode, Object result);

		/**
		 * @param operationCode the operation id, or the error code
		 * @param errorMessage the error message
		 */
		public void error(int operationCode, String errorMessage);
	}

	/**
	 * Sets the callback that receives the outcome of the operations started after this call.
	 */
	public void setOperationCallback(IOperationCallback operationCallback);

	/**
	 * Passes an operation's result to the callback.
	 */
	public void publishOperationResult(int actionId, Object result);

	/**
	 * Passes an operation's error to the callback.
	 */
	public void publishError(int actionId, String error);
}
