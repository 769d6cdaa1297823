package co.midalor.sdk.internal.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveLiveContactsDecorator;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLiveContactsDecorator implements RaveLiveContactsDecorator {
	private static final String TAG = "FacebookLiveContactsDecorator";
    private static final String TOKEN_FACEBOOK_FRIEND_ID_SET = "FacebookLiveContactsDecorator.TOKEN_FACEBOOK_FRIEND_ID_SET";
    private Context context = null;

    public FacebookLiveContactsDecorator(Context context) {
        this.context = context;
    }

    /**
     * Determine if a full FB->Rave contact sync is necessary, and return the result via the callback.
     * If errors prohibit us from determining if a sync is necessary, we assume it is not necessary.
     *
     */
    @Override
    public void checkNeedsSync(final NeedsSyncCallback needsSyncCallback) {
        if (isValidFacebookPlugin()) {
            GraphRequest myFriendsRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray objects, GraphResponse response) {
                            handleNewMyFriendsRequestOnCompleted(objects, response.getError(), needsSyncCallback);
                        }
                    });
            // needsSyncCallback is answered only later, from the request's completion callback.
            myFriendsRequest.executeAsync();
        } else {
            // Without a plugin or current token, the callback is answered at once on the calling
            // thread.
            needsSyncCallback.needsSync(false);
        }
    }

    public void handleNewMyFriendsRequestOnCompleted(JSONArray objects, FacebookRequestError facebookRequestError, NeedsSyncCallback needsSyncCallback) {
        RaveLog.d(TAG, "Objects: " + objects);
        if (facebookRequestError != null) {

            // Get error message, being careful not to allow access to null Exceptions.
            String message = (facebookRequestError != null) ? facebookRequestError.getErrorMessage() : null;

            RaveLog.e(TAG, "Error getting FB friends" + message);
            needsSyncCallback.needsSync(false);

        } else if (facebookCacheIsOutOfDate(objects)) {
            needsSyncCallback.needsSync(true);
        } else {
            needsSyncCallback.needsSync(false);
        }
    }

    public boolean isValidFacebookPlugin() {
        RaveConnectPlugin facebookPlugin = (RaveConnectPlugin)MidaLor.authenticationManager.getConnectPlugin("Facebook");
        // A registered plugin without a current token counts as invalid.
        return (facebookPlugin != null && facebookPlugin.getCurrentToken() != null);
    }

    /**
     * Updates cached friend set, if it differs from that of Facebook. Returns true if cached friend set was updated, false otherwise.
     */
    private boolean facebookCacheIsOutOfDate(JSONArray friends) {
        // A null list counts as up to date, and the cached set is left untouched.
        if (friends == null) {
            RaveLog.w(TAG, "Null list of users from FB when checking for live FB contacts");
            return false;
        }
        HashSet<String> cachedFbFriendIdSet = this.getFbFriendIdSet();
        if (!this.cacheEquals(cachedFbFriendIdSet, friends)) {
            // The cache is replaced before true is returned, so a later check with the same
            // friends reports no sync.
            this.setFbFriendIdSet(friends);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if and only if both the cached and actual friend sets have the same users (where a user is an object that is uniquely identified by their FB id).
     */
    private boolean cacheEquals(HashSet<String> cachedFbFriendIdSet, JSONArray friends) {

        // With no cached set yet (first run), the sets never match, so the friends are cached and
        // a sync is reported.
        if (cachedFbFriendIdSet == null || friends == null) {
            return false;
        }
        // The cached set cannot match if it holds more ids than the raw array has entries.
        if (cachedFbFriendIdSet.size() > friends.length()) {
            return false;
        }
        HashSet<String> fbIdSet = new HashSet<String>();
        for (int i = 0; i < friends.length(); i++) {
            try {
                JSONObject friend = friends.getJSONObject(i);
                fbIdSet.add(friend.getString("id"));
            } catch (JSONException exception) {
                RaveLog.e(TAG, "Error parsing FB user", exception);
            }
        }
        // Checking containsAll both ways makes this a set equality test, so the order of friends
        // in the response does not matter.
        return cachedFbFriendIdSet.containsAll(fbIdSet) && fbIdSet.containsAll(cachedFbFriendIdSet);
    }

    private void setFbFriendIdSet(JSONArray friends) {
        HashSet<String> fbIdSet = new HashSet<String>();
        for (int i = 0; i < friends.length(); i++) {
            try {
                JSONObject friend = friends.getJSONObject(i);
                // Entries without a readable "id" are logged and left out of the stored set.
                fbIdSet.add(friend.getString("id"));
            } catch (JSONException exception) {
                RaveLog.e(TAG, "Error parsing FB user", exception);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously, so the set is stored before the caller is told a sync is
        // needed.
        prefs.edit().putStringSet(TOKEN_FACEBOOK_FRIEND_ID_SET, fbIdSet).commit();
    }

    private HashSet<String> getFbFriendIdSet() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> fbIdSet = prefs.getStringSet(TOKEN_FACEBOOK_FRIEND_ID_SET, null);
        // Need to return a HashSet because SharedPreferences.getStringSet doesn't return one that has mutable size.
        return (fbIdSet != null) ? new HashSet<String>(fbIdSet) : null;
    }
}
