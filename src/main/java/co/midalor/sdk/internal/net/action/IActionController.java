package co.midalor.sdk.internal.net.action;

import android.content.Intent;

import co.midalor.sdk.internal.net.controllers.AbsApiController;

/**
 * Hands out action ids and sends the actions of the API controllers to the service that runs
 * them.
 */
public interface IActionController {

	/**
	 * @return a new id for an action that is sent at once
	 */
	public int getActionId();

	/**
	 * @return the receiver told of every action result after the controller has processed it
	 */
	public AbsApiController.Receiver getReceiver();

	/**
	 * Sends an action.
	 *
	 * @param actionId the action id
	 * @param intent holds the action and its parameters as extras
	 * @param delay milliseconds to wait before running it
	 */
	public void sendAction(int actionId, Intent intent, long delay);
}
