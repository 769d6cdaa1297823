package co.midalor.sdk.internal.net;

import android.content.Context;
import android.content.Intent;

import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.util.logger.RaveLog;

/**
 * Process-wide holder of the service that runs actions. initialize starts a new service (stopping
 * the one before it); actions, server registrations and scheduled-action queries go to that
 * service.
 */
public class GGServiceManager {
	private static final String TAG = GGServiceManager.class.getSimpleName();

	private static final GGServiceManager sInstance = new GGServiceManager();

	private IService mService;

	private GGServiceManager() {
	}

	public static GGServiceManager getInstance() {
		return sInstance;
	}

	/**
	 * Starts the service that runs actions on a background thread. A service started before is
	 * stopped first, with any actions still waiting in it.
	 *
	 * @param ctx the application context
	 */
	public synchronized void initialize(Context ctx) {
		if (mService != null) {
			mService.onStop();
		}
		mService = new GGService(ctx, false);
	}

	/**
	 * Registers the server that actions of the given type are sent to.
	 *
	 * @return false if there is no service or the server could not be registered
	 */
	public synchronized boolean registerServerByType(ServerType type, AbsServer server) {
		if (mService == null) {
			RaveLog.e(TAG, "Service not initialized - cannot register server " + type);
			return false;
		}
		return mService.registerServerByType(type, server);
	}

	/**
	 * Runs the action in the Intent after the given delay.
	 *
	 * @throws GGStartActionServiceException if there is no service or the Intent holds no action
	 */
	public void startAction(int actionId, Intent intent, long delay) throws GGStartActionServiceException {
		IService service = mService;
		if (service == null) {
			throw new GGStartActionServiceException("Service not initialized");
		}
		service.onStartAction(actionId, intent, delay);
	}

	/**
	 * @return true if an action with the given id waits to run
	 */
	public boolean isActionScheduled(int actionId) {
		IService service = mService;
		return service != null && service.isScheduled(actionId);
	}

	/**
	 * Drops the waiting actions scheduled under the given id.
	 */
	public void removeScheduledAction(int actionId) {
		IService service = mService;
		if (service != null) {
			service.removeScheduledAction(actionId);
		}
	}
}
