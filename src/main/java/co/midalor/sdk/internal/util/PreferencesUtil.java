/*
 * Opens preferences that encrypt both keys and values, falling back to the app's default plain
 * preferences when that fails. It also copies each supported entry from one SharedPreferences into
 * another, which lets stored data move between a plain and an encrypted store.
 */
package co.midalor.sdk.internal.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import co.midalor.util.logger.RaveLog;

import java.util.Map;
import java.util.Set;

/**
 * @hide
 */
public class PreferencesUtil {

    public static final String TAG = PreferencesUtil.class.getSimpleName();

    public static SharedPreferences getEncryptedSharedPreferences(Context context, String preferenceFileName) {
        SharedPreferences preferences = null;
        try {
            // Returns the alias of an AES-256-GCM master key in the Android Keystore, creating the
            // key on first use.
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            preferences = EncryptedSharedPreferences.create(
                    preferenceFileName,
                    masterKeyAlias,
                    context.getApplicationContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (Exception e) {
            RaveLog.i(TAG, "Unable to retrieve encrypted shared preferences");
            RaveLog.i(TAG, "Defaulting to regular shared preferences");
            // This fallback ignores preferenceFileName and returns the app's default preferences,
            // so values written after a failure land in that shared file unencrypted.
            preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }

        return preferences;
    }

    public static void copySharedPreferencesData(SharedPreferences src, SharedPreferences dest) {
        // Entries already in dest stay unless src holds the same key, in which case src's value
        // overwrites them.
        SharedPreferences.Editor editor = dest.edit();
        Map<String, ?> sharedPreferences = src.getAll();
        for (Map.Entry<String, ?> objectEntry : sharedPreferences.entrySet()) {
            String key = objectEntry.getKey();
            Object object = objectEntry.getValue();
            if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Set<?>) {
                // SharedPreferences stores only string sets, so this unchecked cast holds for
                // values that come from getAll.
                Set<String> stringSet = (Set<String>) object;
                editor.putStringSet(key, stringSet);
            }
        }
        // apply updates dest in memory at once and writes to disk in the background.
        editor.apply();
    }
}
