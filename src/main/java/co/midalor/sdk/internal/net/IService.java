package co.midalor.sdk.internal.net;

import android.content.Intent;

import co.midalor.sdk.internal.net.servers.AbsServer;

/**
 * Runs actions against the registered servers and sends each result to the ResultReceiver the
 * action's Intent carries.
 */
interface IService {

	/**
	 * Registers the server that actions of the given type are sent to.
	 *
	 * @return false if the server could not be registered
	 */
	public boolean registerServerByType(ServerType type, AbsServer server);

	/**
	 * Runs the action in the Intent after the given delay.
	 *
	 * @param requestId the action id, also the id of a scheduled action
	 * @param intent holds the action and its parameters as extras
	 * @param delay milliseconds to wait
	 * @throws GGStartActionServiceException if the Intent holds no action
	 */
	public void onStartAction(int requestId, Intent intent, long delay) throws GGStartActionServiceException;

	/**
	 * Drops the actions scheduled under the given id that have not run yet.
	 */
	public void removeScheduledAction(int requestId);

	/**
	 * @return true if an action with the given id waits to run
	 */
	public boolean isScheduled(int requestId);

	/**
	 * Stops the service; actions still waiting are dropped.
	 */
	public void onStop();
}
