package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

import java.util.List;

/**
 * Facade over MidaLor.contactsManager. Each call reads that field at call time, so it must be
 * set first; arguments are passed on unchecked.
 */
public class RaveContacts {

    final protected static String TAG = RaveContacts.class.getSimpleName();


    public RaveContacts() {
        super();
    }

    /**
     * Returns a reference to the contact according to the given raveID
     *
     * @param raveId a string that represents the RaveId of the contact of interest.
     * @return returns a reference to the contact according to the given raveId
     */
    public RaveContact getContactByRaveId(String raveId) {
        // This is the only instance method here, so it needs a RaveContacts object built with the
        // public constructor above.
        return MidaLor.contactsManager.getContactByRaveId(raveId);
    }

    /**
     * @return a list of RaveContact objects
     */

    public static List<RaveContact> getAll() {
        return MidaLor.contactsManager.getAll();
    }

    /**
     * Updates the contacts from the server
     */
    public static void updateAll(RaveCompletionListener callback) {
        MidaLor.contactsManager.updateAll(callback);
    }

    /**
     * Deletes a single RaveContact
     */
    public static void deleteContact(String raveId, RaveCompletionListener callback) {
        MidaLor.contactsManager.deleteContact(raveId, callback);
    }

    /**
     * @return a list of RaveContact objects restricted to those using this same Rave App
     */

    public static List<RaveContact> getAllUsingThisApplication() {
        return MidaLor.contactsManager.getAllUsingThisApplication();
    }

    /**
     * @return a list of RaveContact objects restricted to those using the given application id
     */

    public static List<RaveContact> getAllUsingApplication(String appId) {
        return MidaLor.contactsManager.getAllUsingApplication(appId);
    }

    /**
     * Updates the contacts using the given application id
     */

    public static void updateAllUsingApplication(String appId, RaveCompletionListener callback) {
        MidaLor.contactsManager.updateAllUsingApplication(appId, callback);
    }

    /**
     * Updates the contacts using this same Rave App
     */

    public static void updateAllUsingThisApplication(RaveCompletionListener callback) {
        MidaLor.contactsManager.updateAllUsingThisApplication(callback);
    }

    /**
     * Get a list of facebook contacts.
     */

    public static List<RaveContact> getFacebook() {
        return MidaLor.contactsManager.getFacebook();
    }

    /**
     * Updates the facebook contacts.
     */

    public static void updateFacebook(RaveCompletionListener callback) {
        MidaLor.contactsManager.updateFacebook(callback);
    }

    /**
     * @param source provider to invite through
     * @param destinationIds contacts to invite
     * @param message invitation message
     * @param callback the result callback
     */

    public static void inviteToAppVia(String source, List<RaveContact> destinationIds, String message, RaveCompletionListener callback) {
        // destinationIds takes RaveContact objects, while deleteContact and getContactByRaveId
        // take raveId strings.
        MidaLor.contactsManager.inviteToAppVia(source, destinationIds, message, callback);
    }

    /**
     * Adds phone book contacts by their email addresses.
     */
    public static void addPhoneBookContactsByEmail(List<String> emails, RaveCompletionListener callback) {
        MidaLor.contactsManager.addPhoneBookContactsByEmail(emails, callback);
    }

    /**
     * This operation adds rave contacts by their rave username.
     */
    public static void addRaveContactsByUsername(List<String> usernames, RaveCompletionListener callback) {
        // This reaches the same manager method as addContactsByUsername, so the two names behave
        // alike and change together.
        MidaLor.contactsManager.addContactsByUsername(usernames, callback);
    }

    /**
     * This operation adds rave contacts by their rave username.
     * Same as "addRaveContactsByUsername".
     */
    public static void addContactsByUsername(List<String> usernames, RaveCompletionListener callback) {
        MidaLor.contactsManager.addContactsByUsername(usernames, callback);
    }

    /**
     * Fetches external contacts from the given connected provider.
     */
    public static void fetchExternalFrom(String providerName, RaveContactsManager.RaveContactsFilter options, RaveContactsManager.RaveContactsListener callback) {
        // Results come back through a RaveContactsListener rather than a RaveCompletionListener.
        MidaLor.contactsManager.fetchExternalFrom(providerName, options, callback);
    }

    /**
     * Fetches external contacts from all connected providers.
     */
    public static void fetchExternalFromAll(RaveContactsManager.RaveContactsFilter options, RaveContactsManager.RaveContactsListener callback) {
        MidaLor.contactsManager.fetchExternalFromAll(options, callback);
    }

    /**
     * Friend sync here goes through contactsManager; RaveFriends.startFriendSyncFor and
     * stopFriendSyncFor use friendsManager instead.
     */
    public static void startFriendSyncFor(String pluginKeyName, RaveCompletionListener callback) {
        MidaLor.contactsManager.startFriendSyncFor(pluginKeyName, callback);
    }

    public static void stopFriendSyncFor(String pluginKeyName) {
        MidaLor.contactsManager.stopFriendSyncFor(pluginKeyName);
    }

    public static boolean isFriendSyncEnabled(String pluginKeyName) {
        return MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName);
    }

}
