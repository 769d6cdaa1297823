package co.midalor.sdk.internal.net.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.SparseArray;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.IScheduledTaskManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.ITimeoutProvider;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Method;

/**
 * This is the basic class for every platform-specific controllers. It contains the general logic, it launches actions against the platform, acting as a
 * proxy, and receives the result data, matching it with the appropriate callback inside the result processor.
 * 
 * 
 * @param <O>
 *            The result processor interface
 */
public abstract class AbsApiController<O extends IBaseResponseProcessor>
		extends ResultReceiver implements IApiController, IOperationManager, IScheduledTaskManager {

	/**
 * A receiver that is notified of every action result
 */
	public static interface Receiver {
		/**
 * Called when a new item is received
 * @param resultCode
 * @param resultData
 */
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	private static final String TAG = AbsApiController.class.getSimpleName();

	/**
 * The default action ID
 */
	public static final int DEFAULT_ACTION_ID = -1;

	/**
 * Indicates that the submitted action has already been queued for execution
 */
	public static final int ACTION_ALREADY_QUEUED = -2;

	/**
 * The asynchronous operation callback set up by the client
 */
	protected IOperationCallback mOperationCallback;

	/**
 * Holds a reference to the client operation callback while an asynchronous action is being executed against a controller. This allows us to deliver any
 * results via the publishResult() method of the callback.
 */
	protected IOperationCallback mCompletionCallback;

	/**
 * Used to synchronize access to the mCompletionCallback field
 */
	protected Object mCompletionLock = new Object();

	/**
	 * Maps callback ids from initAction to the client callback that was set when each action was
	 * sent. A later setOperationCallback therefore does not redirect results of actions already in
	 * flight. An entry is removed once the result of its action has been received.
	 */
	private SparseArray<IOperationCallback> mActionCallbackMap = new SparseArray<IOperationCallback>();

	private IActionController mActionController;

	private Receiver mReceiver;

	private O mResponseProcessor;
	private final String PATH_SEGMENT;

	/**
 * the constructor requires an handler and an action controller to be configured
 * 
 * @param handler
 * @param actionController
 */
	protected AbsApiController(Handler handler, IActionController actionController, String pathSegment) {
		// ResultReceiver delivers onReceiveResult on this handler's thread.
		super(handler);
		this.mActionController = actionController;
		// The receiver is fetched once. Every result is forwarded to it after processing, whatever
		// the outcome.
		this.mReceiver = actionController.getReceiver();
		PATH_SEGMENT = pathSegment;
	}

	/**
 * Set the result processor object for the API call
 * <p>
 * 
 * @param resultProcessor
 *            the result processor
 */
	public void setResultProcessor(O resultProcessor) {
		this.mResponseProcessor = resultProcessor;
	}

	protected int getActionId() {
		if (this.mActionController != null) {
			return this.mActionController.getActionId();
		}

		return DEFAULT_ACTION_ID;
	}

	/**
	 * Static, so callback ids are shared by all controllers. Pre-increment makes the first id 1.
	 */
	private static int callbackId = 0;

	protected int initAction(IAction<?> action) {
		return initAction(action, 0, false);
	}

	protected int initAction(IAction<?> action, long delay) {
		return initAction(action, delay, false);
	}

	protected int initAction(IAction<?> action, boolean ignoreControllerPathSegment) {
		return initAction(action, 0, ignoreControllerPathSegment);
	}

	/**
	 * Returns the action id, or ACTION_ALREADY_QUEUED (-2) when that id is already scheduled. In
	 * that case nothing is sent.
	 */
	protected int initAction(IAction<?> action, long delay, boolean ignoreControllerPathSegment) {
		if (mOperationCallback != null) {
			mActionCallbackMap.put(++callbackId, mOperationCallback);
			action.setCallbackHash(callbackId);
		}
		int actionId;
		// A delayed action takes its id from the subclass, so a repeat of the same scheduled
		// action can be recognised. An immediate action gets a new id from the action controller.
		if (delay > 0) {
			actionId = getScheduledActionId(action);
		} else {
			actionId = mActionController.getActionId();
		}

		if (GGServiceManager.getInstance().isActionScheduled(actionId)) {
			RaveLog.d(TAG, "Action is already queued, returning");
			return ACTION_ALREADY_QUEUED;
		}

		final Intent intent = new Intent();
		// These extra keys must match the ones the service and onReceiveResult read. Passing this
		// receiver is how results come back to onReceiveResult.
		intent.putExtra("ACTION_PARAM", action);
		intent.putExtra("RECEIVER_PARAM", this);
		// When the path segment is ignored, no API_PATH_PARAM extra is added at all.
		if (!ignoreControllerPathSegment) {
			intent.putExtra("API_PATH_PARAM", getApiControllerPathSegment());
		}
		// Any authentication manager that is not a RaveCoreAuthentication throws
		// ClassCastException here, before the action is sent.
		intent.putExtra("SID_PARAM", ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID());
		setActionTimeout(action, intent);

		this.mActionController.sendAction(actionId, intent, delay);

		return actionId;
	}

	/**
	 * A timeout from the action wins over the global NetworkTimeout setting. If that provider
	 * returns null, no TIMEOUT extra is added and the global setting is not consulted.
	 */
	private static void setActionTimeout(IAction action, Intent intent) {
		Integer timeout = null;
		if (action instanceof ITimeoutProvider) {
			timeout = ((ITimeoutProvider) action).getTimeout();
		} else {
			timeout = RaveSettings.getAsInteger(RaveSettings.General.NetworkTimeout);
		}

		if (timeout != null) {
			intent.putExtra("TIMEOUT", timeout);
		}
	}

	@Override
	public void terminate() {
	}

	@SuppressWarnings("unchecked")
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		final IAction<?> action = (IAction<?>) resultData.getSerializable("ACTION_PARAM");
		if ((this.mResponseProcessor != null) && (action != null)) {
			final Object requestResult = resultData.getSerializable("RESULT_PARAM");
			if (requestResult != null) {
				final String actionName = action.getClass().getSimpleName();
				RaveLog.d(TAG, "actionName:" + actionName);

				try {
					Method method = null;

					// handles methods that receive a Bundle as a second parameter
					boolean hasBundleParam = false;
					// Check if error
					if (requestResult.getClass().equals(action.getErrorClass())) {
						resultData.putSerializable("RESULT_STATUS_PARAM", IAction.ActionStatus.FAIL);

						// Picks a public method named "Error" whose first parameter accepts the
						// error class. If several match, the last one in getMethods order wins,
						// and that order is unspecified.
						Method[] methods = this.mResponseProcessor.getClass().getMethods();
						for (Method found : methods) {
							if ("Error".equals(found.getName()) && found.getParameterTypes()[0].isAssignableFrom(action.getErrorClass())) {
								method = found;
							}
						}

					} else {
						resultData.putSerializable("RESULT_STATUS_PARAM", IAction.ActionStatus.SUCCESS);
						try {
							// The success handler must be a public method named after the action's
							// simple class name. It takes exactly the return class, or the return
							// class and a Bundle. If neither exists, the exception is logged below
							// and no handler runs.
							method = this.mResponseProcessor.getClass().getMethod(actionName, action.getReturnClass());
						} catch (NoSuchMethodException e) {
							method = this.mResponseProcessor.getClass().getMethod(actionName, action.getReturnClass(), Bundle.class);
							hasBundleParam = true;
						}
					}

					final int callbackHash = action.getCallbackHash();
					IOperationCallback callback = this.mActionCallbackMap.get(callbackHash);
					if (method != null) {
						if (callback != null) {
							// While the handler runs, mCompletionCallback points at this action's
							// callback. This makes publishOperationResult and publishError inside
							// the handler reach the client that sent the action.
							synchronized (mCompletionLock) {
								this.mCompletionCallback = callback;
								try {
									if (hasBundleParam) {
										method.invoke(this.mResponseProcessor, requestResult, resultData);
									} else {
										method.invoke(this.mResponseProcessor, requestResult);
									}
								} finally {
									this.mCompletionCallback = null;
									this.mActionCallbackMap.remove(callbackHash);
								}
							}
						} else {
							// With no per-action callback, publishOperationResult falls back to
							// mOperationCallback, and publishError delivers nothing.
							RaveLog.d(TAG, "Invoking method " + method.getName() +
									" with response processor " + this.mResponseProcessor.getClass().getName());
							if (hasBundleParam) {
								method.invoke(this.mResponseProcessor, requestResult, resultData);
							} else {
								method.invoke(this.mResponseProcessor, requestResult);
							}
						}
					}

				} catch (Exception e) {
					RaveLog.e(TAG, "There was an error processing action " + actionName + ": " + e.getMessage(), e);
				}
			}
		}
		if (action != null) {
			this.mActionCallbackMap.remove(action.getCallbackHash());
		}
		// Runs even when the action, processor or result is missing, or when dispatch failed.
		if (this.mReceiver != null) {
			this.mReceiver.onReceiveResult(resultCode, resultData);
		}

	}

	@Override
	public String getApiControllerPathSegment() {
		return PATH_SEGMENT;
	}

	@Override
	public void setOperationCallback(IOperationCallback operationCallback) {
		this.mOperationCallback = operationCallback;
	}

	/**
	 * Prefers the per-action callback while a processor method runs, otherwise the current client
	 * callback. Exceptions thrown by the callback are logged and not rethrown.
	 */
	@Override
	public void publishOperationResult(int actionId, Object result) {
		if (mCompletionCallback != null) {
			try {
				mCompletionCallback.publishResult(actionId, result);
			} catch (Throwable t) {
				RaveLog.e(TAG, "An error occurred inside the publishResult() callback of " + mCompletionCallback.getClass().getName(), t);
			}
		} else if (mOperationCallback != null) {
			try {
				mOperationCallback.publishResult(actionId, result);
			} catch (Throwable t) {
				RaveLog.e(TAG, "An error occurred inside the publishResult() callback of " + mOperationCallback.getClass().getName(), t);
			}
		}
	}

	/**
	 * Delivers only while a processor method runs for an action with a registered callback. At any
	 * other time the error is dropped.
	 */
	@Override
	public void publishError(int actionId, String error) {
		if (mCompletionCallback != null) {
			try {
				mCompletionCallback.error(actionId, error);
			} catch (Throwable t) {
				RaveLog.e(TAG, "An error occurred inside the error() callback of " + mCompletionCallback.getClass().getName(), t);
			}
		}
	}

}
