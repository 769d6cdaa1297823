/*
 * Runs a periodic config-bundle metadata fetch on a one-thread scheduler and reports each phase
 * through broadcast intents: SYNC_START on start, SYNC_DONE or SYNC_FAIL after each fetch,
 * SYNC_STOP on stop. The process-wide instance from getInstance must receive the mediator and
 * config manager through initService before startAlarmService, which otherwise throws. Restarting
 * cancels the earlier periodic task and replaces a shut-down scheduler, so start and stop may
 * alternate.
 */
package co.midalor.sdk.internal.service;

import android.content.Context;
import android.content.Intent;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.RaveConfigManager;
import co.midalor.sdk.internal.RaveSessionMediator;
import co.midalor.util.logger.RaveLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ConfigAlarmServiceController {
	private static final String TAG = ConfigAlarmServiceController.class.getSimpleName();
    private static ConfigAlarmServiceController instance;

    public static final int DEF_ERROR_CODE = 0;

    public static final String CONFIG_ALARM_CONFIG_UPDATE_ACTION = "CONFIG_ALARM_CONFIG_UPDATE_ACTION";
    public static final String CONFIG_ALARM_APP_UPDATE_ACTION = "CONFIG_ALARM_APP_UPDATE_ACTION";
    public static final String CONFIG_ALARM_SERVICE_ERROR_CODE = "CONFIG_ALARM_SERVICE_ERROR_CODE";
    public static final String CONFIG_ALARM_SERVICE_ERROR_MESSAGE = "CONFIG_ALARM_SERVICE_ERROR_MESSAGE";
    public static final String CONFIG_ALARM_SERVICE_SYNC_DONE = "CONFIG_ALARM_SERVICE_SYNC_DONE";
    public static final String CONFIG_ALARM_SERVICE_SYNC_FAIL = "CONFIG_ALARM_SERVICE_SYNC_FAIL";
    public static final String CONFIG_ALARM_SERVICE_SYNC_START = "CONFIG_ALARM_SERVICE_SYNC_START";
    public static final String CONFIG_ALARM_SERVICE_SYNC_STOP = "CONFIG_ALARM_SERVICE_SYNC_STOP";
    public static final String CONFIG_ALARM_SERVICE_SYNC_RESULT = "CONFIG_ALARM_SERVICE_SYNC_RESULT";

    private RaveSessionMediator mMediator;
    private RaveConfigManager mConfigManager;
    /**
     * One thread, created with the instance. After shutdown the field is replaced by a new
     * executor on the next start.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /** The periodic fetch of the last start; a new start (after a re-initialization) replaces it. */
    private ScheduledFuture<?> task;

    /**
     * Lazily creates the single instance, synchronized so concurrent first calls share one object.
     */
    public static synchronized ConfigAlarmServiceController getInstance() {
        if (instance == null) {
            instance = new ConfigAlarmServiceController();
        }
        return instance;
    }

    public void initService(RaveSessionMediator mediator, RaveConfigManager configManager) {
        mMediator = mediator;
        mConfigManager = configManager;
    }

    public void startAlarmService(Context context) throws Exception {
    	RaveLog.i(TAG, "startAlarmService at " + System.currentTimeMillis());
        // Calling before initService throws a checked Exception and schedules nothing.
        if (mMediator == null) {
            throw new Exception("ConfigAlarmServiceController not initialized");
        }
        RaveLog.i(TAG, "startAlarmService at " + System.currentTimeMillis());
		// cancel(false) lets a fetch already running finish but stops later runs of the old task,
		// so a restart does not leave the previous schedule running alongside the new one.
		if (task != null) {
			task.cancel(false);
		}
		if (this.scheduler.isShutdown()) {
			this.scheduler = Executors.newScheduledThreadPool(1);
		}
		// The first run is immediate, then one every ConfigUpdateInterval seconds, so 3600 fetches
		// at once and hourly after; the interval must be positive, as scheduleAtFixedRate rejects
		// zero or less with IllegalArgumentException.
		task = this.scheduler.scheduleAtFixedRate(new SchedulerTask(context), 0, RaveSettings.getAsInteger(RaveSettings.General.ConfigUpdateInterval),
				TimeUnit.SECONDS);
        RaveLog.i(TAG, "update interval:" + RaveSettings.get(RaveSettings.General.ConfigUpdateInterval));

        Intent intent = new Intent(CONFIG_ALARM_SERVICE_SYNC_START);
		context.sendBroadcast(intent);
    }

    public void stopAlarmService(final Context context) throws Exception {
    	RaveLog.i(TAG, "stopAlarmService at " + System.currentTimeMillis());
		// A second stop without a start in between throws; shutdown lets a running fetch finish
		// and, by the executor's default policy, drops the pending periodic runs.
		if (this.scheduler == null || this.scheduler.isShutdown()) {
			throw new Exception("Service is already terminated");
		}

		this.scheduler.shutdown();

		Intent intent = new Intent(CONFIG_ALARM_SERVICE_SYNC_STOP);
		context.sendBroadcast(intent);
    }
    
    private class SchedulerTask implements Runnable {
		private final Context mContext;
		
		public SchedulerTask(Context context) {
			this.mContext = context;
		}
		
		private void postError(Exception exp) {
			// The message is the class name, a colon and the message, so an IllegalStateException
			// with message busy becomes IllegalStateException:busy, sent with DEF_ERROR_CODE.
			postError(DEF_ERROR_CODE, "" + exp.getClass().getSimpleName() + ":" + exp.getMessage());
		}

		private void postError(int errorCode, String message) {
			mContext.sendBroadcast(new Intent(CONFIG_ALARM_SERVICE_SYNC_FAIL)
					.putExtra(CONFIG_ALARM_SERVICE_ERROR_MESSAGE, message)
					.putExtra(CONFIG_ALARM_SERVICE_ERROR_CODE, errorCode));
		}
		
		@Override
		public void run() {

			RaveLog.i(TAG, "run at " + System.currentTimeMillis());

			// An exception escaping run would make scheduleAtFixedRate suppress every later run,
			// so it is caught and broadcast as a failure instead.
			try {
				// The result comes through the callback, which may run after run returns, and a
				// reported error's code and message go into the SYNC_FAIL broadcast.
				mConfigManager.fetchConfigBundleMetadata(exception -> {
					if (exception != null) {
						RaveLog.i(TAG, "error code:" + exception.getErrorCode() +" message:" + exception.getMessage());
						postError(exception.getErrorCode(), exception.getMessage());
					} else {
						Intent updateIntent = new Intent(CONFIG_ALARM_SERVICE_SYNC_DONE);
						mContext.sendBroadcast(updateIntent);
					}
				});
			} catch (Exception e) {
				RaveLog.e(TAG, null, e);
				postError(e);
			}
		}
    }

}
