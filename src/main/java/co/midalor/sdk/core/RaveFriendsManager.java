/*
 * Contract behind the RaveFriends facade: list queries and updates, friend requests handled by
 * email, request tokens, and plugin friend sync. Asynchronous results arrive through
 * RaveCompletionListener or one of the two nested listeners, whose onComplete receives the result
 * alongside a RaveException.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;

import java.util.Date;
import java.util.List;

@Deprecated
public interface RaveFriendsManager {

    /**
     * This interface is an extension of RaveUser that includes a 'date'
     */
    public interface RaveFriendRequest extends RaveUser {

        /**
         * Adds a date to the RaveUser data; this is the element type in the request lists that
         * RaveFriendsRequestListener receives.
         */
        Date getDate();
    }

    public interface RaveFriendsRequestListener {

        /**
         * Called by both fetchSentFriendRequests and fetchReceivedFriendRequests, so the same
         * listener type serves both directions.
         */
        public void onComplete(List<RaveFriendRequest> userList, RaveException exception);
    }

    public interface RaveFriendTokenListener {

        public void onComplete(String friendRequestToken, RaveException exception);
    }

    /**
     * Same literals as the non-final fields of the same names in RaveFriends.
     */
    public final static String LIST_KEY_GLOBAL_FRIENDS = "global._friend";

    public final static String LIST_KEY_APP_FRIENDS = "app._friend";

    public RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(String appId);

    public void updateFriendsList(String appId, RaveCompletionListener raveCompletionListener);

    public void sendFriendRequest(String appId, RaveUserReference userRef, RaveCompletionListener raveCompletionListener);

    public void fetchSentFriendRequests(String appId, RaveFriendsRequestListener listener);

    void cancelFriendRequest(String appId, String friendEmail, RaveCompletionListener raveCompletionListener);

    public void fetchReceivedFriendRequests(String appId, RaveFriendsRequestListener listener);

    void acceptFriendRequest(String appId, String friendEmail, RaveCompletionListener raveCompletionListener);

    void rejectFriendRequest(String appId, String friendEmail, RaveCompletionListener raveCompletionListener);

    /**
     * Though this parameter is named friendEmail, RaveFriends.removeFriend passes a raveId into
     * it.
     */
    public void removeFriend(String appId, String friendEmail, RaveCompletionListener raveCompletionListener);

    void createFriendRequestTokenForList(String appId, RaveFriendTokenListener listener);

    void claimFriendRequestToken(String token, RaveCompletionListener raveCompletionListener);

    void startFriendSyncFor(String appId, RaveCompletionListener raveCompletionListener);

    void stopFriendSyncFor(String appId);

    boolean isFriendSyncEnabled(String appId);
}
