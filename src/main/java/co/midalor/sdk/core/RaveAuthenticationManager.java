package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.login.RaveLoginStatusListener;

import java.util.Collection;

/**
 * Contract behind the RaveAuthentication facade. Most operations return void and report through
 * the listener or callback passed in; the policies set here shape connect, disconnect, token and
 * merge handling.
 */
public interface RaveAuthenticationManager {

    public static interface RaveInvalidTokenResolutionCallback {
        public void finishTokenRefresh(boolean success, Exception error);
    }

    /**
     * The policy is handed a RaveInvalidTokenResolutionCallback and reports the outcome of its
     * refresh through finishTokenRefresh, with a success flag and an Exception.
     */
    public static interface RaveInvalidTokenPolicy {
        public void onInvalidToken(String pluginKeyName, RaveInvalidTokenResolutionCallback callback);
    }


    public static interface RaveDisconnectResolutionCallback {
        public void finishDisconnectHandling(boolean success, Exception error);
    }

    /**
     * This has the same shape as the invalid-token policy: the disconnect policy reports back
     * through finishDisconnectHandling on the callback it is handed.
     */
    public static interface RaveDisconnectPolicy {
        public void onDisconnect(String pluginKeyName, RaveDisconnectResolutionCallback callback);
    }

    /**
     * Plugin readiness listener interface
     */
    public static interface RaveReadinessListener {
        public void onComplete(boolean ready, RaveException exception);
    }

    public static interface RaveConflictResolutionCallback {
        public void conflictHandlingComplete(Exception error);
    }

    /**
     * Conflict strategy interface
     */
    public static interface RaveConflictResolutionPolicy {

        /**
         * Conflict type enumeration
         */
        public enum ConflictType {
            PluginAccountAlreadyAssociatedWithRaveAccount,
            PluginAccountAlreadyInUse,
        }

        /**
         * This receives the plugin key, which ConflictType occurred and the underlying
         * RaveException, and reports back through conflictHandlingComplete on the callback it is
         * handed.
         */
        public void onConnectConflict(String pluginKeyName, RaveConflictResolutionPolicy.ConflictType type, RaveException err, RaveConflictResolutionCallback callback);
    }

    /**
     * Connect to plugin flow completion handler
     */
    public static interface RaveConnectStateListener {
        /**
         * Both fetchConnectStateOf and fetchThirdPartyInfo report through this listener, with an
         * email alongside the success flag and exception.
         */
        public void onComplete(boolean success, String email, RaveException exception);
    }

    /**
     * Cross App Login states
     */
    public enum RaveCALState {
        STATE_NONE, STATE_NO_PERMISSION, STATE_ENABLED, STATE_OPTED_OUT;

        /**
         * The mapping is written out rather than using values()[i]. 1 gives STATE_NO_PERMISSION, 2
         * gives STATE_ENABLED and 3 gives STATE_OPTED_OUT. Every other int, including 0 and
         * negatives, gives STATE_NONE, so an unknown code never throws. Reordering the constants
         * does not change this mapping.
         */
        public static RaveCALState getState(int i) {
            if (i == 1)
                return STATE_NO_PERMISSION;
            else if (i == 2)
                return STATE_ENABLED;
            else if (i == 3)
                return STATE_OPTED_OUT;
            else
                return STATE_NONE;
        }
    }

    /**
     * shouldImportToken decides per plugin key; performPostImportAction is the follow-up step,
     * with its own completion callback.
     */
    public static interface RaveTokenImportPolicy {
        public boolean shouldImportToken(String pluginKeyName);

        public void performPostImportAction(String pluginKeyName, RaveCompletionListener callback);
    }

    /**
     * These are typed loosely as Collection<?> and Object, so callers cast to the plugin type.
     */
    public Collection<?> getConnectPlugins();

    public Object getConnectPlugin(String pluginKeyName);

    public void registerConnectPlugin(String className);

    public void registerConnectPlugin(RaveConnectPlugin connectPlugin);

    /**
     * Log into Rave as a guest
     *
     * @param callback completion listener
     */
    public void loginAsGuest(String pin, RaveCompletionListener callback);

    public void loginWith(String pluginKeyName, RaveCompletionListener callback);

    public void connectTo(String pluginKeyName, RaveCompletionListener callback);

    public void connectTo(String pluginKeyName, RaveConflictResolutionPolicy policy, RaveCompletionListener callback);

    public void forceConnectTo(String pluginKeyName, RaveCompletionListener callback);

    public void disconnectFrom(String pluginKeyName, RaveCompletionListener callback);

    /**
     * This returns a boolean directly, while checkReadinessOf reports readiness and any
     * RaveException through a RaveReadinessListener.
     */
    boolean lastKnownReadinessOf(String pluginKeyName);

    void checkReadinessOf(String pluginKeyName, RaveAuthenticationManager.RaveReadinessListener listener);

    /**
     * get the current plugin bearer token for the logged in user
     */
    public String getCurrentTokenFrom(String pluginKeyName, RaveConnectPlugin.RaveTokenType tokenType);

    /**
     * get the app bearer token for the logged in user
     */
    public String getCurrentTokenFrom(String pluginKeyName);

    public void useTokenForRaveUpgradeWith(String pluginKeyName, String token);


    public void logOut(RaveCompletionListener callback);

    void fetchConnectStateOf(String pluginKeyName, RaveConnectStateListener callback);

    void fetchThirdPartyInfo(String pluginKeyName, RaveConnectStateListener callback);

    /**
     * Convenience method to set a default behavior for Connect to conflict (User's account already connected to another)
     */
    void setDefaultConflictResolutionPolicy(RaveConflictResolutionPolicy policy);

    /**
     * Convenience method to get a default behavior for Connect to conflict (User's account already connected to another)
     */
    RaveConflictResolutionPolicy getDefaultConflictResolutionPolicy();

    /**
     * Set a specific conflict resolution policy for a connect plugin, overriding the global setting
     */
    void setConflictResolutionPolicyFor(String pluginKeyName, RaveConflictResolutionPolicy policy);

    /**
     * RaveAuthentication does not forward the email methods or the policy setters that follow.
     */
    public void signInWithEmail(String email, String password, RaveCompletionListener callback);

    public void signUpWithEmail(String email, String password, RaveCompletionListener callback);

    public void sendResetPasswordToEmail(String email, RaveCompletionListener callback);

    public void submitEmailConfirmationCode(String email, String confirm, RaveCompletionListener callback);

    /**
     * Convenience method to set a disconnect policy
     */
    void setDisconnectPolicyFor(String pluginKeyName, RaveDisconnectPolicy policy);

    /**
     * Convenience method to set a default disconnect policy
     */
    void setDefaultDisconnectPolicy(RaveDisconnectPolicy policy);

    /**
     * Convenience method to set an Invalid Token policy
     */
    void setInvalidTokenPolicyFor(String pluginKeyName, RaveInvalidTokenPolicy policy);

    /**
     * Convenience method to set a default Invalid Token policy
     */
    void setDefaultInvalidTokenPolicy(RaveInvalidTokenPolicy policy);

    /**
     * A listener for login events which produces events upon login or logout.
     */
    void setLoginStatusListener(RaveLoginStatusListener listener);

    /**
     * A policy which by default determines whether a bearer token should be allowed to import into Rave.
     */
    void setDefaultTokenImportPolicy(RaveTokenImportPolicy policy);

    /**
     * Convenience method to set a token import policy.
     */
    void setTokenImportPolicyFor(String pluginKeyName, RaveTokenImportPolicy policy);

    /**
     * A policy that determines how to change the merge if there is an incoming merge conflict.
     */
    public void setMergePolicy(RaveMergePolicy mergePolicy);

    /**
     * Check if another application has already logged into MidaLor and is sharing access to MidaLor accounts.
     *
     * @param callback method to call when completes
     */
    public void checkCrossAppLogin(RaveCompletionListener callback);

    /**
     * Check if CAL is permitted, enabled or disabled.
     *
     * @return current state
     */
    public RaveCALState getCALState();

    /**
     * Opts this application in or out of cross app login (CAL).
     *
     * @param optOut true to opt out of CAL.
     */
    public void setCALOptOut(boolean optOut);

}
