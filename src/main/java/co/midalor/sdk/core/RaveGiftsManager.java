/*
 * Declares the gift operations of the current user: the catalogue of gift types, the gifts and
 * gift requests received, and sending, requesting and answering them. The get... methods answer
 * from the local cache, which the update... methods refresh. Most other calls report through a
 * listener: the per-user outcome of sends and requests, the results grouped by plugin for
 * contacts, and both share requests and gift results for the combined gift-and-share calls.
 * Several operations come in parallel forms that take an id, a key or an object for the same
 * thing.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.List;

/**
 * Gifts and gift requests of the current user. The get... methods read the local cache; the rest
 * talk to the server and report through their listener.
 */
public interface RaveGiftsManager {

    /**
     * The ids a gift was sent to through one plugin's external contacts.
     */
    public static class RaveContactGiftResult {
        private final String pluginKeyName;
        /**
         * Stored exactly as passed, so the getter returns the caller's own list and later changes
         * to it remain visible.
         */
        private final List<String> externalIds;

        public RaveContactGiftResult(String pluginKeyName, List<String> externalIds) {
            this.pluginKeyName = pluginKeyName;
            this.externalIds = externalIds;
        }

        public String getPluginKeyName() {
            return pluginKeyName;
        }

        public List<String> getExternalIds() {
            return externalIds;
        }
    }

    /**
     * Used by both the send and the request calls to users.
     */
    public static interface RaveGiftResultListener {

        /**
         * failed and errors are parallel lists: errors.get(i) says why failed.get(i) failed.
         */
        public void onComplete(List<String> succeeded, List<String> failed, List<String> errors, RaveException exception);
    }

    public static interface RaveContactsGiftResultListener {

        public void onComplete(List<RaveContactGiftResult> giftResults, RaveException exception);
    }

    /**
     * Both lists come from the one call that sends to contacts and shares with them.
     */
    public static interface RaveGiftAndShareResultListener {

        public void onComplete(List<RaveSharingManager.RaveShareRequest> requests, List<RaveContactGiftResult> giftResults, RaveException exception);
    }

    public static interface RaveGiftKeyListener {

        public void onComplete(String giftKey, RaveException exception);
    }

    public static interface RaveGiftContentListener {

        /**
         * requestId names the share install the key belongs to.
         */
        public void onComplete(String giftKey, String requestId, RaveException exception);
    }

    /**
     * The three lookups read the cached types, so they are current only after updateGiftTypes has
     * reported.
     */
    List<RaveGiftType> getGiftTypes();

    RaveGiftType getGiftTypeByName(String name);

    RaveGiftType getGiftTypeByKey(String key);

    void updateGiftTypes(RaveCompletionListener listener);

    List<RaveGift> getGifts();

    void updateGifts(RaveCompletionListener listener);

    /**
     * Finds a gift only if updateGifts has already brought it into the cache.
     */
    RaveGift getGiftById(String giftId);

    RaveGiftRequest getGiftRequestById(String giftRequestId);

    /**
     * The three send forms differ only in how the type and the users are named: type id and user
     * ids, type key and user ids, or a RaveGiftType and RaveUser objects.
     */
    void sendGiftToUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener);

    void sendGiftWithKeyToUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener);

    void sendGiftToUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener);

    /**
     * Accepting and rejecting each take either the cached gift object or only its id.
     */
    void acceptGift(RaveGift gift, RaveCompletionListener listener);

    void acceptGiftById(String giftId, RaveCompletionListener listener);

    void rejectGift(RaveGift gift, RaveCompletionListener listener);

    void rejectGiftById(String giftId, RaveCompletionListener listener);

    List<RaveGiftRequest> getGiftRequests();

    void updateGiftRequests(RaveCompletionListener listener);

    /**
     * Mirrors the three send forms, naming the type by id, by key or by object.
     */
    void requestGiftFromUsersById(String giftTypeId, List<String> userIds, RaveGiftResultListener listener);

    void requestGiftWithKeyFromUsers(String giftTypeKey, List<String> userIds, RaveGiftResultListener listener);

    void requestGiftFromUsers(RaveGiftType giftType, List<RaveUser> users, RaveGiftResultListener listener);

    void grantGiftRequest(RaveGiftRequest giftRequest, RaveCompletionListener listener);

    void grantGiftRequestById(String requestId, RaveCompletionListener listener);

    void ignoreGiftRequest(RaveGiftRequest giftRequest, RaveCompletionListener listener);

    void ignoreGiftRequestById(String requestId, RaveCompletionListener listener);

    /**
     * Results come back per plugin as RaveContactGiftResult entries.
     */
    void sendGiftWithKeyToContacts(String giftTypeKey, List<RaveContact> contacts, RaveContactsGiftResultListener listener);

    void sendGiftWithKeyToContactsAndShare(String giftTypeKey, List<RaveContact> contacts, String subject, String message, RaveGiftAndShareResultListener listener);

    /**
     * Unlike the method above, this one names the plugin whose share is used.
     */
    void sendGiftWithKeyToContactsAndShareVia(String pluginKeyName, String giftTypeKey, List<RaveContact> contacts, String subject, String message, RaveGiftAndShareResultListener listener);

    /**
     * Adds a gift of the given type to share requests that were made earlier.
     */
    void attachGiftWithKey(String giftTypeKey, List<RaveSharingManager.RaveShareRequest> shareRequests, RaveCompletionListener listener);

    /**
     * The fetch and detach forms take the same external id and source and report the same gift
     * key.
     */
    void fetchGiftKeyForExternalId(String externalId, String source, RaveGiftKeyListener listener);

    void detachGiftKeyForExternalId(String externalId, String source, RaveGiftKeyListener listener);

    void fetchGiftContentForShareInstall(String source, RaveGiftContentListener listener);
}
