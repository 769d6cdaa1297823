package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * App data keys of the current user: the key selected for this application's saved data, keys
 * the user rejected, and keys left unresolved after a conflict between devices.
 */
public interface RaveAppDataKeysManager {

    public static interface RaveAppDataKeysStateListener {

        /**
         * On an error all three values are null.
         */
        public void onComplete(String selectedKey, ArrayList<String> rejectedKeys, List<String> unresolvedKeys, Exception exception);
    }

    /**
     * Told whenever the selected key or the unresolved keys change.
     */
    public static interface RaveAppDataKeysStateObserver {

        public void appDataKeyStateChanged(String selectedKey, List<String> unresolvedKeys);
    }

    public static interface AppDataKeyListListener {

        public void onComplete(List<String> keys, Exception exception);
    }

    public static interface AppDataKeyListener {

        public void onComplete(String key, Exception exception);
    }

    public static interface AppDataKeySetListener {

        public void onComplete(List<RaveAppDataKeyUserPair> keys, Exception exception);
    }

    void setStateObserver(RaveAppDataKeysStateObserver observer);

    /**
     * Clears the locally stored keys.
     */
    void clearCache();

    String getLastSelectedKey();

    void fetchCurrentState(RaveAppDataKeysStateListener listener);

    void fetchUnresolved(AppDataKeyListListener listener);

    void fetchSelected(AppDataKeyListener listener);

    void fetchAvailable(AppDataKeyListListener listener);

    void selectKey(String key, RaveCompletionListener listener);

    void deactivateKey(String key, RaveCompletionListener listener);

    void fetchUserKey(String raveId, AppDataKeyListener listener);

    void fetchUserKeySet(List<String> raveIds, AppDataKeySetListener listener);

    void fetchUserKeySetForContacts(AppDataKeySetListener listener);
}
