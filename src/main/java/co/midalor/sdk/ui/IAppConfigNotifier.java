package co.midalor.sdk.ui;

import android.content.Context;

/**
 * Forwards configuration sync results to AppConfigNotifierListeners.
 */
public interface IAppConfigNotifier {

    /**
     * Start receiving the configuration sync broadcasts.
     */
    void register(Context context);

    /**
     * Stop receiving the configuration sync broadcasts.
     */
    void unregister(Context context);

    void addAppConfigNotifierListener(AppConfigNotifierListener listener);

    void removeAppConfigNotifierListener(AppConfigNotifierListener listener);

    /**
     * Enable or disable the notifier's manifest component.
     */
    void enableAppConfigNotifierInstance(Context context, boolean isEnable);
}
