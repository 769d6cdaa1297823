package co.midalor.sdk.internal.core.auth;

import android.content.Context;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveCoreContacts;
import co.midalor.util.logger.RaveLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registry of connect plugins keyed by their key name. Iteration over plugins follows HashMap
 * order, which is unspecified.
 */
public class RaveConnectPluginHost {

    private static final String TAG = "RaveConnectPluginHost";
    private HashMap<String, RaveConnectPlugin> plugins;
    private HashMap<String, String> upgradeTokens;

    public RaveConnectPluginHost() {
        plugins = new HashMap<>();
        upgradeTokens = new HashMap<>();
    }

    /**
     * Used to add supported plugins to the map within the class.
     */
    public void addPlugin(RaveConnectPlugin plugin) {
        // A second plugin with the same key name replaces the first.
        plugins.put(plugin.getKeyName(), plugin);
    }

    /**
     * Allows the developer to retrieve a single plugin object from the HashMap depending on
     * the provided keyName.
     *
     * @param keyName The friendly name used to access the plugin object via the HashMap
     * @return The matching plugin object if the key name was valid.
     */
    public RaveConnectPlugin getPlugin(String keyName) {
        return plugins.get(keyName);
    }

    /**
     * Returns the collection of plugins held in the map.
     * Developers should use this method to iterate through the supported plugins.
     *
     * @return The collection of plugins. Helpful for iteration.
     */
    public Collection<RaveConnectPlugin> getPlugins() {
        // A live view of the map values, not a copy. Adding a plugin while iterating it throws
        // ConcurrentModificationException.
        return plugins.values();
    }

    /**
     * Initializes every plugin and hands it any upgrade token stored for it.
     *
     * @param context The context passed to each plugin's initialization.
     */
    public void initPlugins(Context context) {

        // init all plugins
        for (RaveConnectPlugin plugin : plugins.values()) {
            // Initialize runs first, so any stored upgrade token is handed to an initialized
            // plugin.
            plugin.initialize(context);

            // check for issued upgrade tokens by this plugin
            if (upgradeTokens.containsKey(plugin.getKeyName())) {
                plugin.useTokenForRaveUpgrade(upgradeTokens.get(plugin.getKeyName()));
            }
        }
    }

    /**
     * Adds an upgrade token to be used with the social network denoted by pluginName
     * Plugin will then use the token provided for merging/upgrading to a RAVE account
     *
     * @param pluginName the plugin keyname of the social network on which to be used
     * @param token      the token to be provided back to the social network for merging/upgrading
     */
    public void putUpgradeToken(String pluginName, String token) {
        // Stored even when no plugin has this name yet, so initPlugins can hand it over later. A
        // plugin present now gets it immediately, and may get it again from initPlugins.
        upgradeTokens.put(pluginName, token);

        // check to see if a plugin exists with this name
        RaveConnectPlugin plugin = plugins.get(pluginName);
        if (plugin == null) {
            return;
        }

        // use the plugin's native method
        plugin.useTokenForRaveUpgrade(token);
    }

    /**
     * Iterates through each plugin, updates readiness, and then reports back once all plugins
     * have reported in back.
     *
     * @param completionListener To be implicitly called once we know the ready states of every
     *                           plugin.
     */
    public void updateReadiness(@NonNull RaveCompletionListener completionListener) {

        // Shared by all readiness callbacks, which can complete in any order. The listener fires
        // once, when the count reaches the total.
        final AtomicInteger completedPluginsCount = new AtomicInteger(0);
        int totalPlugins = plugins.size();

        // trivially return
        if (totalPlugins == 0) {
            completionListener.onComplete(null);
            return;
        }

        // smartly iterate all plugins and hold until ready
        for (RaveConnectPlugin plugin : plugins.values()) {

            // check with plugin for readiness
            plugin.checkReadiness((ready, error) -> {

                // Readiness and error are only logged. The listener always gets null, and a plugin
                // that never calls back blocks completion.
                RaveLog.d(TAG, plugin.getDisplayName() + " is " + (ready ? "ready" : "not ready"));

                // keep track of completed plugins
                if (completedPluginsCount.incrementAndGet() == totalPlugins) {
                    completionListener.onComplete(null);
                }
            });
        }
    }

    /**
     * Initiates a friend sync with all plugins to find contacts on each social domain
     *
     * @param logIn passed on to the friends sync of each plugin
     */
    public void syncFriends(boolean logIn) {
        // synced friends requests will be handled inside contacts manager
        for (RaveConnectPlugin plugin : plugins.values()) {
            ((RaveCoreContacts) MidaLor.contactsManager).tryFriendsSync(plugin.getKeyName(), logIn, null);
        }
    }

    /**
     * Logs out of each of the plugins in turn.  Never logs out of RAVE itself
     */
    public void logOut() {
        // logout of all plugins
        for (RaveConnectPlugin plugin : plugins.values()) {
            // Plugins are logged out in HashMap order. The RAVE session itself is not touched.
            plugin.logOut();
        }
    }
}
