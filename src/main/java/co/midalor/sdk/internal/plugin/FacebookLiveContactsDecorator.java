/*
 * Decides whether the Facebook friend list has changed since it was last seen, by fetching the
 * current user's friends through a Graph request and comparing their ids with a cached set.
 * checkNeedsSync sends the asynchronous request only when the Facebook connect plugin holds a
 * token. It then hands the response array to facebookCacheIsOutOfDate, which compares it through
 * cacheEquals and refreshes the cache through cache. The cache is static, so every instance shares
 * one baseline.
 */
package co.midalor.sdk.internal.plugin;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.internal.core.RaveLiveContactsDecorator;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLiveContactsDecorator implements RaveLiveContactsDecorator {

    private static final String TAG = "FacebookLiveContactsDecorator";
    /**
     * Ids from the last friend list seen; stays null until the first non-null response, and that
     * first response is always reported as out of date.
     */
    private static HashSet<String> cachedFBFriendIds;
    /**
     * Scratch set that each cacheEquals call clears and refills with the ids of the incoming
     * array.
     */
    private static HashSet<String> newFriendIds = new HashSet<>();

    public FacebookLiveContactsDecorator(Context context) {
    }

    @Override
    public void checkNeedsSync(final NeedsSyncCallback callback) {
        if (isValidFacebookPlugin()) {
            GraphRequest.newMyFriendsRequest(
                    AccessToken.getCurrentAccessToken(),
                    (objects, response) -> {
                        // An error is only logged; the callback still runs on whatever array came
                        // back, and a null array makes facebookCacheIsOutOfDate return false.
                        if (response.getError() != null) {
                            RaveLog.e(TAG, "Error getting FB friends" + response.getError().getErrorMessage());
                        }
                        RaveLog.d(TAG, "Objects: " + objects);

                        if (facebookCacheIsOutOfDate(objects)) {
                            callback.needsSync(true);
                        } else {
                            callback.needsSync(false);
                        }
                    }
            ).executeAsync();
        } else {
            callback.needsSync(false);
        }
    }

    public boolean isValidFacebookPlugin() {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(RaveFacebookConnectPlugin.TYPE);
        return (plugin != null && plugin.getCurrentToken() != null);
    }

    public static boolean facebookCacheIsOutOfDate(JSONArray objects) {
        if (objects == null) {
            RaveLog.w(TAG, "Null list of users from FB when checking for live FB contacts");
            return false;
        } else if (cachedFBFriendIds == null) {
            cachedFBFriendIds = new HashSet<>();
            cache(objects);
            return true;
        } else if (objects.length() < cachedFBFriendIds.size()) {
            cache(objects);
            return true;
        } else if (!cacheEquals(objects)) {
            cache(objects);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the cached ids with those in the array. An entry without a string id is logged and
     * skipped, so the cache can end up smaller than the array.
     */
    private static void cache(JSONArray objects) {
        FacebookLiveContactsDecorator.cachedFBFriendIds.clear();

        for (int i = 0; i < objects.length(); i++) {
            try {
                JSONObject obj = objects.getJSONObject(i);
                cachedFBFriendIds.add(obj.getString("id"));
            } catch (JSONException e) {
                RaveLog.e(TAG, "Error parsing FB user", e);
            }
        }

    }

    private static boolean cacheEquals(JSONArray objects) {
        if (cachedFBFriendIds == null && objects == null) {
            return true;
        } else if (cachedFBFriendIds == null || objects == null) {
            return false;
        } else {
            newFriendIds.clear();
            for (int i = 0; i < objects.length(); i++) {
                try {
                    JSONObject obj = objects.getJSONObject(i);
                    FacebookLiveContactsDecorator.newFriendIds.add(obj.getString("id"));
                } catch (JSONException e) {
                    RaveLog.e(TAG, "Error parsing FB user", e);
                }
            }
            // Two-way containment is set equality, so duplicates and order don't matter: cached
            // {a,b} matches new {b,a,a}, but {a,b} does not match {a,b,c}.
            return cachedFBFriendIds.containsAll(newFriendIds) && newFriendIds.containsAll(cachedFBFriendIds);
        }
    }

}
