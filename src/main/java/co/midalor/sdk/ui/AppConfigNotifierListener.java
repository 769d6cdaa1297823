package co.midalor.sdk.ui;

import co.midalor.sdk.internal.RaveApplicationConfiguration;

/**
 * Told by AppConfigNotifier when a configuration sync ends.
 */
public interface AppConfigNotifierListener {

    /**
     * The configuration sync completed.
     *
     * @param appConfig The application configuration now held by the config manager.
     */
    void onUpdateApplicationConfig(RaveApplicationConfiguration appConfig);

    /**
     * The configuration sync failed.
     *
     * @param errorCode The error code, 0 when none was given.
     * @param errorMessage The error message, may be null.
     */
    void configSyncFail(int errorCode, String errorMessage);
}
