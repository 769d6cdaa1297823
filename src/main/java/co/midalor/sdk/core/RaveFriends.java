/*
 * Static methods forward to the friend manager in a static field of MidaLor, read on every call,
 * so it must be set before use or the call throws NullPointerException. A request goes out with
 * sendFriendRequest and is listed through fetchSentFriendRequests or fetchReceivedFriendRequests
 * via RaveFriendsRequestListener. It is then settled with acceptFriendRequest, rejectFriendRequest
 * or cancelFriendRequest, each naming the other user by email.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;

/**
 * Deprecated facade over MidaLor.friendsManager that passes every argument on unchanged.
 */
@Deprecated
public class RaveFriends {

    /**
     * Same value as RaveFriendsManager.LIST_KEY_GLOBAL_FRIENDS, but written as a separate literal
     * rather than copied from that constant.
     */
    public static String LIST_KEY_GLOBAL_FRIENDS = "global._friend";

    public static String LIST_KEY_APP_FRIENDS = "app._friend";

    public static RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(String listKey) {
        return MidaLor.friendsManager.friendsListQuery(listKey);
    }

    public static void updateFriendsList(String listKey, RaveCompletionListener callback) {
        MidaLor.friendsManager.updateFriendsList(listKey, callback);
    }

    public static void sendFriendRequest(String listKey, RaveUserReference userRef, RaveCompletionListener callback) {
        MidaLor.friendsManager.sendFriendRequest(listKey, userRef, callback);
    }

    public static void fetchSentFriendRequests(String listKey, RaveFriendsManager.RaveFriendsRequestListener listener) {
        MidaLor.friendsManager.fetchSentFriendRequests(listKey, listener);
    }

    /**
     * targetEmail fills the manager's friendEmail parameter, so the other side is named by email
     * here, while removeFriend takes a raveId.
     */
    public static void cancelFriendRequest(String listKey, String targetEmail, RaveCompletionListener callback) {
        MidaLor.friendsManager.cancelFriendRequest(listKey, targetEmail, callback);
    }

    public static void fetchReceivedFriendRequests(String listKey, RaveFriendsManager.RaveFriendsRequestListener listener) {
        MidaLor.friendsManager.fetchReceivedFriendRequests(listKey, listener);
    }

    public static void acceptFriendRequest(String listKey, String targetEmail, RaveCompletionListener callback) {
        MidaLor.friendsManager.acceptFriendRequest(listKey, targetEmail, callback);
    }

    public static void rejectFriendRequest(String listKey, String targetEmail, RaveCompletionListener callback) {
        MidaLor.friendsManager.rejectFriendRequest(listKey, targetEmail, callback);
    }

    public static void removeFriend(String listKey, String raveId, RaveCompletionListener callback) {
        MidaLor.friendsManager.removeFriend(listKey, raveId, callback);
    }

    /**
     * This and claimFriendRequestToken are package-private and non-static, unlike the rest: they
     * are callable only inside co.midalor.sdk.core and only on a RaveFriends instance.
     */
    void createFriendRequestTokenForList(String listKey, RaveFriendsManager.RaveFriendTokenListener callback) {
        // The created token is not returned; it arrives in RaveFriendTokenListener.onComplete
        // together with any RaveException.
        MidaLor.friendsManager.createFriendRequestTokenForList(listKey, callback);
    }

    void claimFriendRequestToken(String token, RaveCompletionListener callback) {
        MidaLor.friendsManager.claimFriendRequestToken(token, callback);
    }

    /**
     * pluginKeyName fills the manager's parameter named appId, unchanged.
     */
    public static void startFriendSyncFor(String pluginKeyName, RaveCompletionListener callback) {
        MidaLor.friendsManager.startFriendSyncFor(pluginKeyName, callback);
    }

    public static void stopFriendSyncFor(String pluginKeyName) {
        MidaLor.friendsManager.stopFriendSyncFor(pluginKeyName);
    }

}
