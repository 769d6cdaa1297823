/*
 * Relays configuration-sync broadcasts to registered listeners. After register subscribes it to
 * four sync actions, a done broadcast passes the config manager's current application
 * configuration to every listener and a fail broadcast passes the error code and message. Start
 * and stop broadcasts are only logged. Separately, enableAppConfigNotifierInstance switches this
 * receiver component on or off in the package manager.
 */
package co.midalor.sdk.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveApplicationConfiguration;
import co.midalor.util.compat.RaveCompat;
import co.midalor.util.logger.RaveLog;

import java.util.LinkedHashSet;
import java.util.Set;

public class AppConfigNotifier extends BroadcastReceiver implements IAppConfigNotifier {
    private static final String TAG = "AppConfigNotifier";

    /**
     * Listeners are notified in the order they were added, and adding the same listener twice
     * keeps a single entry.
     */
    private Set<AppConfigNotifierListener> mListeners = new LinkedHashSet<AppConfigNotifierListener>();

    public AppConfigNotifier(Context context) {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        RaveLog.i(TAG, "Broadcast Received " + intent.getAction());
        String action = intent.getAction();
        if ("CONFIG_ALARM_SERVICE_SYNC_DONE".equals(action)) { // Config sync complete, broadcast to all listeners
            RaveLog.i(TAG, "Configuration sync complete:");
            RaveApplicationConfiguration appConfig = MidaLor.getManager().getConfigManager().getApplicationConfig();

            // Broadcast to all listeners
            RaveLog.i(TAG, "send update to:" + mListeners);
            // The loops iterate the live set, so a listener that adds or removes listeners during
            // its callback makes the loop throw ConcurrentModificationException.
            for (AppConfigNotifierListener l : mListeners) {
                l.onUpdateApplicationConfig(appConfig);
            }
        } else if ("CONFIG_ALARM_SERVICE_SYNC_FAIL".equals(action)) {
            RaveLog.i(TAG, "Configuration sync failed");
            String errorMessage = intent.getStringExtra("CONFIG_ALARM_SERVICE_ERROR_MESSAGE");
            // A missing error code arrives as 0 and a missing message as null.
            int errorCode = intent.getIntExtra("CONFIG_ALARM_SERVICE_ERROR_CODE", 0);

            // Broadcast to all listeners
            for (AppConfigNotifierListener l : mListeners) {
                l.configSyncFail(errorCode, errorMessage);
            }

        } else if ("CONFIG_ALARM_SERVICE_SYNC_START".equals(action)) {
            RaveLog.i(TAG, "Configuration sync starting");
        } else if ("CONFIG_ALARM_SERVICE_SYNC_STOP".equals(action)) {
            RaveLog.i(TAG, "Configuration sync stopped");
        }
    }

    @Override
    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not currently registered
        // with the context, so each call must pair with an earlier register.
        context.unregisterReceiver(this);
    }

    @Override
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONFIG_ALARM_SERVICE_SYNC_DONE");
        intentFilter.addAction("CONFIG_ALARM_SERVICE_SYNC_FAIL");
        intentFilter.addAction("CONFIG_ALARM_SERVICE_SYNC_START");
        intentFilter.addAction("CONFIG_ALARM_SERVICE_SYNC_STOP");
        RaveCompat.registerReceiver(context, this, intentFilter);
    }

    @Override
    public void addAppConfigNotifierListener(AppConfigNotifierListener listener) {
        RaveLog.i(TAG, "addAppConfigNotifierListener:" + listener);
        mListeners.add(listener);
    }

    @Override
    public void removeAppConfigNotifierListener(AppConfigNotifierListener listener) {
        RaveLog.i(TAG, "removeAppConfigNotifierListener:" + listener);
        mListeners.remove(listener);
    }

    @Override
    public void enableAppConfigNotifierInstance(Context context, boolean isEnable) {
        ComponentName receiver = new ComponentName(context, AppConfigNotifier.class);

        // Only an explicit enabled or disabled state is switched; the default state, which follows
        // the manifest, and any other state are left as they are.
        int status = context.getPackageManager().getComponentEnabledSetting(receiver);

        if (status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED && !isEnable) {
            RaveLog.d(TAG, "receiver is enabled");
            // DONT_KILL_APP keeps the running process alive while the component state changes; the
            // log text reports the state before the change.
            context.getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } else if (status == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && isEnable) {
            RaveLog.d(TAG, "receiver is disabled");
            context.getPackageManager().setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

}
