package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Manager behind RaveContacts. The get... methods read the local cache; the update... and add...
 * methods ask the server and report through their listener.
 */
public interface RaveContactsManager {

    /**
     * Which external contacts fetchExternalFrom and fetchExternalFromAll hand back, measured
     * against the contacts that use this application.
     */
    public static enum RaveContactsFilter {
        INCLUDE_ALL, EXCLUDE_USING_APP, INCLUDE_ONLY_USING_APP
    }

    public static interface RaveContactsListener {

        /**
         * contacts is null when exception is set.
         */
        public void onComplete(List<RaveContact> contacts, RaveException exception);
    }

    RaveContact getContactByRaveId(String raveId);

    List<RaveContact> getAll();

    void updateAll(RaveCompletionListener listener);

    List<RaveContact> getAllUsingApplication(String applicationId);

    void updateAllUsingApplication(String applicationId, RaveCompletionListener listener);

    List<RaveContact> getAllUsingThisApplication();

    void updateAllUsingThisApplication(RaveCompletionListener listener);

    void addContactsByUsername(List<String> usernames, RaveCompletionListener listener);

    List<RaveContact> getFacebook();

    void updateFacebook(RaveCompletionListener listener);

    void deleteContact(String raveId, RaveCompletionListener listener);

    void inviteToAppVia(String source, List<RaveContact> contacts, String inviteHeader, RaveCompletionListener listener);

    void addPhoneBookContactsByEmail(List<String> emails, RaveCompletionListener listener);

    void fetchExternalFrom(String pluginKeyName, RaveContactsFilter filter, RaveContactsListener listener);

    void fetchExternalFromAll(RaveContactsFilter filter, RaveContactsListener listener);

    void startFriendSyncFor(String pluginKeyName, RaveCompletionListener listener);

    void stopFriendSyncFor(String pluginKeyName);

    boolean isFriendSyncEnabled(String pluginKeyName);

    /**
     * Builds a contact that is not backed by the cache, e.g. one found through a plugin.
     */
    RaveContact createContactInstance(String source, String externalId, String displayName, String pictureURL);
}
