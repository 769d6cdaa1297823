/*
 * Caches login tokens in memory, grouped by a group name, and mirrors every change into one
 * SharedPreferences store, while a second store holds typed per-plugin values under "plugin:key"
 * names. setContext opens both stores once. For the token store it first moves entries out of an
 * older plain store and then loads every stored group into memory. cacheToken and cacheTokenGroup
 * write to memory and storage together, and the clear methods reset both. Methods that touch
 * either store need a non-null context to have been given first, because both store fields stay
 * null until then.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import co.midalor.sdk.internal.util.PreferencesUtil;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manages persistence of the plugin token cache and plugin data
 */
public class RavePluginPersistenceManager {

    private static final String TAG = RavePluginPersistenceManager.class.getSimpleName();

    private static final String SHARED_PREFERENCES_TOKENS = "RaveLoginManager.Tokens";
    private static final String SHARED_PREFERENCES_TOKENS_SECURE = "RaveLoginManager.Tokens.Secure";

    private static final String SHARED_PREFERENCES_PLUGIN_DATA = "RavePlugin.Data";

    // SharedPreferences key constants
    private static final String SHARED_PREF_KEY_TOKEN_CACHE = "co.midalor.sdk.tokencache";
    /**
     * Set by the first setContext call with a non-null context. Token values are stored under
     * their id alone, without the group, so the same id in two groups shares one stored value.
     */
    private SharedPreferences tokenPrefs;
    private SharedPreferences dataPrefs;
    
    /**
     * This in-memory map mirrors the stored layout. Each value sits under
     * "co.midalor.sdk.tokencache.<id>", and each group's id set sits under
     * "co.midalor.sdk.tokencache:<group>".
     */
    private final Map<String, Map<String, String>> tokenGroups; // token group name => (token id => token value)

    public RavePluginPersistenceManager(Context context) {
        tokenGroups = new HashMap<String, Map<String, String>>();
        // A null context leaves both stores null here, so setContext must later be called with a
        // real one before any store is used.
        setContext(context);
    }

    public void setContext(Context context) {
        // A null context is ignored, and a store that is already open is kept, so a later call
        // with a different context changes nothing.
        if (context != null) {
            if (dataPrefs == null) {
                dataPrefs = context.getSharedPreferences(SHARED_PREFERENCES_PLUGIN_DATA, Context.MODE_PRIVATE);
            }
            if (tokenPrefs == null) {
                tokenPrefs = PreferencesUtil.getEncryptedSharedPreferences(context, SHARED_PREFERENCES_TOKENS_SECURE);
                // Migration runs before loading so that tokens moved from the plain store are part
                // of the in-memory map built next.
                attemptMigrateFromUnsecurePrefs(context);
                loadCachedTokens();
            }
        }
    }

    private void attemptMigrateFromUnsecurePrefs(@NonNull Context context) {
        final String prefMigratedKey = SHARED_PREF_KEY_TOKEN_CACHE + ".migrated";
        SharedPreferences unsecurePrefs = context.getSharedPreferences(SHARED_PREFERENCES_TOKENS, Context.MODE_PRIVATE);
        // The flag lives in the plain store itself, which is cleared below except for this flag,
        // so every later call returns early.
        boolean isMigrated = unsecurePrefs.getBoolean(prefMigratedKey, false);

        if (isMigrated) {
            return;
        }

        RaveLog.d(TAG, "Migrating from unsecure token prefs to encrypted form");

        // Convert comma-delimited group entries into string sets before copying.
        String groupPrefix = SHARED_PREF_KEY_TOKEN_CACHE + ":";
        for (Map.Entry<String, ?> entry: unsecurePrefs.getAll().entrySet()) {
            String key = entry.getKey();
            // The plain store lists a group's ids as one string. For example, "a, b ,c" splits on
            // commas with any surrounding spaces into {"a","b","c"}, which becomes the string set
            // that loadCachedTokens expects.
            if (key.startsWith(groupPrefix)) {
                String commaDelimitedValueStr = (String) entry.getValue();
                List<String> groupTokenKeys = Arrays.asList(commaDelimitedValueStr.split("\\s*,\\s*"));
                unsecurePrefs.edit().remove(key).putStringSet(key, new HashSet<String>(groupTokenKeys)).apply();
            }
        }

        // This runs only after every group entry has been converted, with the encrypted store as
        // the target.
        PreferencesUtil.copySharedPreferencesData(unsecurePrefs, tokenPrefs);
        // Clearing and setting the flag in one edit leaves the plain store holding only the flag.
        unsecurePrefs.edit().clear().putBoolean(prefMigratedKey, true).apply();
    }

    public Map<String, Map<String, String>> getTokenGroupsBackup() {
        // Only the outer map is copied, so the group maps inside are the same objects the live
        // cache keeps using.
        return new HashMap<String, Map<String, String>>(tokenGroups);
    }

    /**
     * Changes memory only; storage keeps whatever it held.
     */
    public void restoreTokenGroupsFromBackup(Map<String, Map<String, String>> backup) {
        tokenGroups.clear();
        tokenGroups.putAll(backup);
    }

    public void clear() {
        tokenPrefs.edit().clear().apply();
        tokenGroups.clear();
    }

    public void clearExcept(String groupKey) {
        // Storage is wiped first, and then the kept group is written back from memory. Because
        // apply updates the store's in-memory view at once, the reload below sees just that group.
        // If the group is not cached, nothing is written back and every token is gone.
        tokenPrefs.edit().clear().apply();

        // Write group back out and then read it back in.
        // All other groups will not be read in.
        cacheTokenGroup(groupKey, tokenGroups.get(groupKey));
        tokenGroups.clear();
        loadCachedTokens();
    }

    /**
     * Loads the cached tokens into the in-memory map. Keys are token group names. Values are
     * maps of token id to tokens.
     */
    protected void loadCachedTokens() {
        // Only keys with the ':' prefix name groups. For example, "co.midalor.sdk.tokencache:main"
        // gives group "main", and its ids are resolved through the '.' value keys. An id with no
        // stored value maps to null. A stored group replaces the one in memory, while groups
        // absent from storage stay.
        Map<String, ?> allPrefs = tokenPrefs.getAll();

        String groupPrefix = SHARED_PREF_KEY_TOKEN_CACHE + ":";
        for (String key: allPrefs.keySet()) {
            if (key.startsWith(groupPrefix)) {
                String groupKeyName = key.substring(groupPrefix.length());
                Set<String> groupTokenKeys = tokenPrefs.getStringSet(key, Collections.<String>emptySet());
                Map<String,String> tokenGroup = new HashMap<String,String>();
                for (String tokenKey: groupTokenKeys) {
                    String token = tokenPrefs.getString(SHARED_PREF_KEY_TOKEN_CACHE + "." + tokenKey, null);
                    tokenGroup.put(tokenKey, token);
                }
                tokenGroups.put(groupKeyName, tokenGroup);
            }
        }
    }

    /**
     * Caches a token in an in-memory map (used during this session) and in shared preferences (used
     * to persist tokens from one session to another).
     * @param groupKey the name of the token group
     * @param id id of the token
     * @param token the token value to cache
     */
    public void cacheToken(String groupKey, String id, String token) {
        RaveLog.d(TAG, "Caching " + groupKey + " token " + id);
        // The group is created on first use, so callers need not register groups beforehand.
        Map<String,String> tokenGroup = tokenGroups.get(groupKey);
        if (tokenGroup == null) {
            tokenGroup = new HashMap<String, String>();
            tokenGroups.put(groupKey, tokenGroup);
        }
        tokenGroup.put(id, token);

        // Store the updated set in SharedPreferences.
        Set<String> keys = tokenGroup.keySet();
        // The value and the group's whole id set go into one edit, so storage lists an id whenever
        // it holds that id's value.
        tokenPrefs.edit()
                .putString(SHARED_PREF_KEY_TOKEN_CACHE + "." + id, token)
                .putStringSet(SHARED_PREF_KEY_TOKEN_CACHE + ":" + groupKey, keys)
                .apply();
    }

    private void cacheTokenGroup(String groupKey, Map<String,String> tokens) {
        if (tokens == null) {
            return;
        }

        SharedPreferences.Editor editor = tokenPrefs.edit();
        for (String tokenKey: tokens.keySet()) {
            editor.putString(SHARED_PREF_KEY_TOKEN_CACHE + "." + tokenKey, tokens.get(tokenKey));
        }
        editor.putStringSet(SHARED_PREF_KEY_TOKEN_CACHE + ":" + groupKey, tokens.keySet());
        editor.apply();
    }

    /**
     * Retrieves a cached token.
     * @param groupKey the token group to search through
     * @param id the id of the token
     * @return the token or null if no token is found
     */
    public String getCachedToken(String groupKey, String id) {
        // With no group given, groups are searched in HashMap order, which is unspecified. If an
        // id sits in several groups, any one of their values may come back.
        if (groupKey == null) {
            for (String gk: tokenGroups.keySet()) {
                Map<String,String> tokenGroup = tokenGroups.get(gk);
                if (tokenGroup.containsKey(id)) {
                    return tokenGroup.get(id);
                }
            }
            return null;
        } else {
            Map<String, String> tokens = tokenGroups.get(groupKey);
            // Storage is read only when the whole group is missing from memory. A known group that
            // lacks the id returns null without this fallback.
            if (tokens == null) {
                // The token may be stored without a group entry; add it to the group.
                String token = tokenPrefs.getString(
                        SHARED_PREF_KEY_TOKEN_CACHE + "." + id, null);
                if (token != null) {
                    RaveLog.d(TAG, "Migrating token cache for " + id);
                    cacheToken(groupKey, id, token);
                }
                return token;
            } else {
                return tokens.get(id);
            }
        }
    }

    public void savePluginData(String pluginKeyName, String dataKey, String dataValue) {
        dataPrefs.edit().putString(getPluginDataKey(pluginKeyName, dataKey), dataValue).apply();
    }

    public void savePluginData(String pluginKeyName, String dataKey, int dataValue) {
        dataPrefs.edit().putInt(getPluginDataKey(pluginKeyName, dataKey), dataValue).apply();
    }

    public void savePluginData(String pluginKeyName, String dataKey, long dataValue) {
        dataPrefs.edit().putLong(getPluginDataKey(pluginKeyName, dataKey), dataValue).apply();
    }

    public void savePluginData(String pluginKeyName, String dataKey, boolean dataValue) {
        dataPrefs.edit().putBoolean(getPluginDataKey(pluginKeyName, dataKey), dataValue).apply();
    }

    public void savePluginData(String pluginKeyName, String dataKey, float dataValue) {
        dataPrefs.edit().putFloat(getPluginDataKey(pluginKeyName, dataKey), dataValue).apply();
    }

    /**
     * SharedPreferences throws ClassCastException when a key is read with a different type than it
     * was saved with, so each key must keep one type across the save and get overloads.
     */
    public String getPluginDataString(String pluginKeyName, String dataKey, String defaultValue) {
        return dataPrefs.getString(getPluginDataKey(pluginKeyName, dataKey), defaultValue);
    }

    public int getPluginDataInt(String pluginKeyName, String dataKey, int defaultValue) {
        return dataPrefs.getInt(getPluginDataKey(pluginKeyName, dataKey), defaultValue);
    }

    public long getPluginDataLong(String pluginKeyName, String dataKey, long defaultValue) {
        return dataPrefs.getLong(getPluginDataKey(pluginKeyName, dataKey), defaultValue);
    }

    public boolean getPluginDataBoolean(String pluginKeyName, String dataKey, boolean defaultValue) {
        return dataPrefs.getBoolean(getPluginDataKey(pluginKeyName, dataKey), defaultValue);
    }

    public float getPluginDataFloat(String pluginKeyName, String dataKey, float defaultValue) {
        return dataPrefs.getFloat(getPluginDataKey(pluginKeyName, dataKey), defaultValue);
    }

    public void removePluginData(String pluginKeyName, String dataKey) {
        dataPrefs.edit().remove(getPluginDataKey(pluginKeyName, dataKey)).apply();
    }

    public boolean containsPluginData(String pluginKeyName, String dataKey) {
        return dataPrefs.contains(getPluginDataKey(pluginKeyName, dataKey));
    }

    /**
     * The token store is separate and is not affected.
     */
    public void clearAllPluginData() {
        dataPrefs.edit().clear().apply();
    }

    public void clearPluginData(String pluginKeyName) {
        Map<String, ?> allData = dataPrefs.getAll();
        ArrayList<String> deletions = new ArrayList<String>();
        // The colon keeps plugin "ab" from matching the keys of plugin "abc". Removals are
        // gathered first and then applied in one edit.
        String prefix = pluginKeyName + ":";
        for (String key: allData.keySet()) {
            if (key.startsWith(prefix)) {
                deletions.add(key);
            }
        }
        SharedPreferences.Editor editor = dataPrefs.edit();
        for (String key: deletions) {
            editor.remove(key);
        }
        editor.apply();
    }

    private String getPluginDataKey(String pluginKeyName, String dataKey) {
        // For example, plugin "auth" and key "token" give "auth:token", the form that
        // clearPluginData matches by prefix.
        return pluginKeyName + ":" + dataKey;
    }
}
