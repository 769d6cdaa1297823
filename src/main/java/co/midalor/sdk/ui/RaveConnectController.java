package co.midalor.sdk.ui;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;

/**
 * Turns a connect plugin's readiness into ConnectState updates for an observer. pluginKeyName must
 * be set before use.
 */
public class RaveConnectController {
    private static final String TAG = "RaveConnectController";

    public enum ConnectState {
         CONNECT_STATE_DISABLED,
         CONNECT_STATE_CONNECTED,
         CONNECT_STATE_CONNECTING,
         CONNECT_STATE_DISCONNECTED,
         CONNECT_STATE_DISCONNECTING
    }

    protected String pluginKeyName;
    protected RaveCompletionListener callback;
    protected RaveConnectStateObserver connectObserver;

    public RaveConnectController() {
        super();
    }

    /**
     * With the no-argument constructor, pluginKeyName stays null until setPluginKeyName is called.
     */
    public RaveConnectController(String name) {
        super();

        this.pluginKeyName = name;
    }

    public RaveConnectController(String name, boolean autoUpdate) {
        super();

        this.pluginKeyName = name;
        // Field initializers run before this line, so this value replaces the default of true.
        this.autoUpdate = autoUpdate;
    }

    /**
     * The observer is notified immediately, so it must be non-null. attemptConnect,
     * attemptDisconnect and updateConnectState also call it without a null check.
     */
    public void setObserver(RaveConnectStateObserver observer) {
        RaveConnectStateObserver oldObserver = this.connectObserver;
        this.connectObserver = observer;

        // check if plugin is valid and enabled. if not, take appropriate action
        if (MidaLor.authenticationManager.getConnectPlugin(this.pluginKeyName) == null) {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISABLED);
            // disabled is never cleared in this class. Afterwards attemptConnect and
            // attemptDisconnect return without notifying.
            this.disabled = true;
            return;
        }

        // initial state: set based on last known state of cached data.
        // no need to check server
        if (MidaLor.authenticationManager.lastKnownReadinessOf(this.pluginKeyName)) {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
        } else {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
        }

        // if applicable, update now.
        // Do not trigger update if we try again to observe on the same object
        // and only if an observer was set
        if (autoUpdate && observer != null && observer != oldObserver) {
            updateConnectState();
        }
    }

    /**
     * These initializers run before any constructor body even though they are declared here.
     */
    protected boolean disabled = false;
    protected boolean autoUpdate = true;

    public void authenticate(final RaveCompletionListener authCallback) {
        // if we are already logged in we need to authenticate
        if (MidaLor.isLoggedInAsGuest() || MidaLor.isPersonalized()) {
            MidaLor.loginWith(this.pluginKeyName, authCallback);
        } else { // otherwise we need to do a connect
            MidaLor.connectTo(this.pluginKeyName, authCallback);
        }
    }

    public void attemptConnect() {
        if (this.disabled)
            return;

        // Do not access server if the data is already cached. Leverage the cache of the authentication
        // manager

        if (!MidaLor.authenticationManager.lastKnownReadinessOf(this.pluginKeyName)) {
            // The observer sees CONNECTING, then CONNECTED or DISCONNECTED from the result. The
            // external callback runs afterwards.
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTING);

            authenticate(new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException exception) {
                    if (exception == null) {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
                    } else {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
                    }

                    // callback is read when the result arrives, so a callback set after the
                    // attempt started still receives it.
                    if (callback != null) {
                        callback.onComplete(exception);
                    }
                }
            });
        } else {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
        }
    }

    public void attemptDisconnect() {
        if (this.disabled)
            return;

        // Do not access server if the data is already cached. Leverage the cache of the authentication
        // manager

        if (MidaLor.authenticationManager.lastKnownReadinessOf(this.pluginKeyName)) {
            // The observer sees DISCONNECTING, then DISCONNECTED on success or CONNECTED again on
            // failure.
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTING);

            MidaLor.authenticationManager.disconnectFrom(this.pluginKeyName, new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException exception) {
                    if (exception != null) {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
                    } else {
                        connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
                    }

                    if (callback != null) {
                        callback.onComplete(exception);
                    }
                }
            });
        } else {
            connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
        }
    }

    public void updateConnectState() {
        // remember the last cached state
        final boolean wasReady = MidaLor.isPluginReady(this.pluginKeyName);
        MidaLor.checkReadinessOf(this.pluginKeyName, (isReady, exception) -> {

            // On error the observer is not notified and keeps its previous state.
            if (exception != null) {
                return;
            }

            if (wasReady != isReady) {
                if (isReady) {
                    connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_CONNECTED);
                } else {
                    connectObserver.onConnectStateChanged(ConnectState.CONNECT_STATE_DISCONNECTED);
                }
            }
        });
    }

    public void setPluginKeyName(String pluginKeyName) {
        this.pluginKeyName = pluginKeyName;
    }


    public void setCallback(RaveCompletionListener callback) {
        this.callback = callback;
    }


    public interface RaveConnectStateObserver {
        public void onConnectStateChanged(ConnectState state);
    }
}
