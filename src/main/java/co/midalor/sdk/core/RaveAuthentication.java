package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;

import java.util.Collection;

/**
 * Static access to the {@link RaveAuthenticationManager} held by {@link MidaLor}.
 */
public class RaveAuthentication {

    /**
     * Every method here reads MidaLor.authenticationManager at call time, so that field must be
     * set before the first call; while it is null, each call throws NullPointerException.
     */
    public static Collection<?> getConnectPlugins() {
        return MidaLor.authenticationManager.getConnectPlugins();
    }

    /**
     * This returns Object and getConnectPlugins returns Collection<?>, so callers cast to the
     * plugin type they expect.
     */
    public static Object getConnectPlugin(String pluginKeyName) {
        return MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
    }

    /**
     * A plugin can be registered by class name as a String, or as an already built instance with
     * the overload below; both reach the manager unchanged.
     */
    public static void registerConnectPlugin(String className) {
        MidaLor.authenticationManager.registerConnectPlugin(className);
    }

    public static void registerConnectPlugin(RaveConnectPlugin connectPlugin) {
        MidaLor.authenticationManager.registerConnectPlugin(connectPlugin);
    }


    /**
     * Log into Rave as a guest
     *
     * @param callback method to call when login completes
     */
    public static void loginAsGuest(String pin, RaveCompletionListener callback) {
        // The pin and callback reach the manager unchanged, null included; this class checks no
        // argument.
        MidaLor.authenticationManager.loginAsGuest(pin, callback);
    }

    public static void loginWith(String pluginKeyName, RaveCompletionListener callback) {
        MidaLor.authenticationManager.loginWith(pluginKeyName, callback);
    }


    public static void connectTo(String pluginKeyName, RaveCompletionListener callback) {
        MidaLor.authenticationManager.connectTo(pluginKeyName, callback);
    }


    /**
     * This overload passes a conflict policy for this one call; the two-argument connectTo passes
     * none.
     */
    public static void connectTo(String pluginKeyName, RaveAuthenticationManager.RaveConflictResolutionPolicy policy, RaveCompletionListener callback) {
        MidaLor.authenticationManager.connectTo(pluginKeyName, policy, callback);
    }


    public static void forceConnectTo(String pluginKeyName, RaveCompletionListener callback) {
        MidaLor.authenticationManager.forceConnectTo(pluginKeyName, callback);
    }

    public static void disconnectFrom(String pluginKeyName, RaveCompletionListener callback) {
        MidaLor.authenticationManager.disconnectFrom(pluginKeyName, callback);
    }

    /**
     * This returns a boolean at once; checkReadinessOf below reports through a listener instead.
     */
    public static boolean lastKnownReadinessOf(String pluginKeyName) {
        return MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName);
    }

    public static void checkReadinessOf(String pluginKeyName, RaveAuthenticationManager.RaveReadinessListener listener) {
        MidaLor.authenticationManager.checkReadinessOf(pluginKeyName, listener);
    }

    public static String getCurrentTokenFrom(String pluginKeyName, RaveConnectPlugin.RaveTokenType tokenType) {
        return MidaLor.authenticationManager.getCurrentTokenFrom(pluginKeyName, tokenType);
    }

    public static String getCurrentTokenFrom(String pluginKeyName) {
        return MidaLor.authenticationManager.getCurrentTokenFrom(pluginKeyName);
    }

    public static void useTokenForRaveUpgradeWith(String pluginKeyName, String token) {
        MidaLor.authenticationManager.useTokenForRaveUpgradeWith(pluginKeyName, token);
    }

    public static void logOut(RaveCompletionListener callback) {
        MidaLor.authenticationManager.logOut(callback);
    }

    public static void fetchConnectStateOf(String pluginKeyName, RaveAuthenticationManager.RaveConnectStateListener callback) {
        MidaLor.authenticationManager.fetchConnectStateOf(pluginKeyName, callback);
    }

    public static void fetchThirdPartyInfo(String pluginKeyName, RaveAuthenticationManager.RaveConnectStateListener callback) {
        MidaLor.authenticationManager.fetchThirdPartyInfo(pluginKeyName, callback);
    }

    /**
     * This sets the policy used when no per-plugin policy has been given through
     * setConflictResolutionPolicyFor.
     */
    public static void setDefaultConflictResolutionPolicy(RaveAuthenticationManager.RaveConflictResolutionPolicy policy) {
        MidaLor.authenticationManager.setDefaultConflictResolutionPolicy(policy);
    }

    public static void setConflictResolutionPolicyFor(String pluginKeyName, RaveAuthenticationManager.RaveConflictResolutionPolicy policy) {
        MidaLor.authenticationManager.setConflictResolutionPolicyFor(pluginKeyName, policy);
    }

    /**
     * Check if another application has already logged into MidaLor and is sharing access to MidaLor accounts.
     *
     * @param callback method to call when completes
     */
    public static void checkCrossAppLogin(RaveCompletionListener callback) {
        MidaLor.authenticationManager.checkCrossAppLogin(callback);
    }

    /**
     * Check if CAL is permitted, enabled or disabled.
     *
     * @return current state
     */
    public static RaveAuthenticationManager.RaveCALState getCALState() {
        return MidaLor.authenticationManager.getCALState();
    }

    /**
     * Opts this application in or out of cross app login (CAL).
     *
     * @param optOut true to opt out of CAL.
     */
    public static void setCALOptOut(boolean optOut) {
        MidaLor.authenticationManager.setCALOptOut(optOut);
    }
}
