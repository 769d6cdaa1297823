/*
 * Manages the signed-in user's friend lists. It reads cached friends from a local greenDAO table,
 * refreshes that cache from the server, and sends, lists, accepts, rejects and cancels friend
 * requests over REST. Most asynchronous public methods wrap the caller's listener with
 * RaveSafeCallbackExecutor, validate their inputs, and then queue one request through the server
 * gateway. updateFriendsList first runs the friend-sync chain across every connect plugin, then
 * downloads the list and replaces that list key's cached rows. A plugin only syncs when sync is
 * enabled for it and the sync is forced, judged needed by the live contacts decorator, or due by
 * the configured interval.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveFriend;
import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.dao.Friend;
import co.midalor.sdk.internal.dao.FriendDao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RaveFriendsManagerImpl extends RaveCoreRelationshipManager implements RaveFriendsManager, RaveCoreFriends {

    private static final String TAG           = "RaveFriendsManager";
    /**
     * Stays null until setLiveContactsDecorator is called. While it is null, a non-forced Facebook
     * sync falls back to the same date-based check as other plugins.
     */
    private RaveLiveContactsDecorator           liveContactsDecorator;

    public RaveFriendsManagerImpl(Context p_context) {
        super(p_context);
    }


    @Override
    public RaveRelationship.ListQueryBuilder<RaveFriend> friendsListQuery(final String listKey) {
        // ListKey field is always required
        return new BaseRelationshipQueryBuilder<RaveFriend>(){
            @Override
            public List<RaveFriend> get() {
                // The list key condition is always applied, and each later where call adds a
                // further condition combined with AND.
                QueryBuilder<Friend> queryBuilder = getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ListKey.eq(listKey));
                // Any other whereField value leaves this null, so no name filter is added and
                // wherePattern is ignored.
                Property whereProperty = null;
                if(whereField == RaveRelationship.WHERE.DISPLAY_NAME) {
                    whereProperty = FriendDao.Properties.DisplayName;
                }
                else if(whereField == RaveRelationship.WHERE.REAL_NAME) {
                    whereProperty = FriendDao.Properties.Realname;
                }
                else if(whereField == RaveRelationship.WHERE.USERNAME) {
                    whereProperty = FriendDao.Properties.Username;
                }

                if(whereProperty != null) {
                    // like uses SQL LIKE, so the caller's pattern must carry its own wildcards;
                    // for example "jo%" matches "john", while eq("jo") matches only "jo".
                    if(isWhereLike) {
                        queryBuilder = queryBuilder.where(whereProperty.like(wherePattern));
                    }
                    else {
                        queryBuilder = queryBuilder.where(whereProperty.eq(wherePattern));
                    }
                }

                // A null offset or limit is simply not applied.
                if(offset != null) {
                    queryBuilder = queryBuilder.offset(offset);
                }
                if(limit != null) {
                    queryBuilder = queryBuilder.limit(limit);
                }

                // A null or unmatched orderBy adds no ORDER BY, leaving row order up to the
                // database.
                if(orderBy != null) {
                    if(orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME) {
                        queryBuilder = queryBuilder.orderAsc(FriendDao.Properties.DisplayName);
                    }
                    else if(orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME_DESC) {
                        queryBuilder = queryBuilder.orderDesc(FriendDao.Properties.DisplayName);
                    }
                    else if(orderBy == RaveRelationship.ORDER_BY.USERNAME) {
                        queryBuilder = queryBuilder.orderAsc(FriendDao.Properties.Username);
                    }
                    else if(orderBy == RaveRelationship.ORDER_BY.USERNAME_DESC) {
                        queryBuilder = queryBuilder.orderDesc(FriendDao.Properties.Username);
                    }
                    else if(orderBy == RaveRelationship.ORDER_BY.REAL_NAME) {
                        queryBuilder = queryBuilder.orderAsc(FriendDao.Properties.Realname);
                    }
                    else if(orderBy == RaveRelationship.ORDER_BY.REAL_NAME_DESC) {
                        queryBuilder = queryBuilder.orderDesc(FriendDao.Properties.Realname);
                    }
                }

                Query<Friend> query = queryBuilder.build();
                List<Friend> friends = query.list();
                List<RaveFriend> raveFriends = new ArrayList<RaveFriend>();
                for(Friend friend : friends) {
                    RaveFriendImpl raveFriend = new RaveFriendImpl();
                    // Sources are stored as one comma-joined string and are split back into a list
                    // here.
                    raveFriend.setSources(RaveFriendsManagerImpl.parseSourcesFromString(friend.getSources()));
                    raveFriend.setRaveId(friend.getRaveId());
                    raveFriend.setDisplayName(friend.getDisplayName());
                    raveFriend.setUsername(friend.getUsername());
                    raveFriend.setRealName(friend.getRealname());
                    raveFriend.setPictureURL(friend.getPImageUrl());

                    raveFriends.add(raveFriend);
                }
                return raveFriends;
            }
        };
    }

    @Override
    public void updateFriendsList(final String listKey, RaveCompletionListener p_completionListener) {
        final RaveCompletionListener listener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        if(!validateNotNullOrEmpty("listKey", listKey, listener)) { return; }

        // The REST download starts only after the whole plugin sync chain has called back, so it
        // follows any contacts the plugins have just pushed.
        tryFriendsSyncAll(e -> {
            if(e != null) {
                listener.onComplete(e);
            }
            else {
                doUpdateFriendsListREST(listKey, listener);
            }
        });
    }

    private void doUpdateFriendsListREST(String listKey, @NonNull RaveCompletionListener listener) {
        String path = "/me/friends/"+listKey+"/contacts";
        Request.Builder req = getServerGateway().createJSONGETRequest(path);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                listener.onComplete(error);
            }
            else {
                try {
                    // A missing "users" array throws before the delete below, so a malformed
                    // response leaves the existing cached rows untouched.
                    JSONArray userObjects = data.getJSONArray("users");

                    FriendDao dao = getDaoSession().getFriendDao();
                    List<Friend> friends = new ArrayList<Friend>();

                    for(int i = 0; i < userObjects.length(); i++) {
                        JSONObject obj = userObjects.getJSONObject(i);

                        Friend friend = new Friend();

                        friend.setListKey(listKey);
                        friend.setUsername(obj.optString("username"));
                        friend.setDisplayName(obj.optString("display_name"));
                        friend.setRealname(obj.optString("name"));
                        friend.setPImageUrl(obj.optString("profile_image_url"));
                        friend.setSources(sourcesToString(obj.optJSONArray("sources")));
                        // uuid is required via getString and a missing one fails the whole
                        // response. The optString fields above fall back to an empty string
                        // instead.
                        friend.setRaveId(obj.getString("uuid"));

                        friends.add(friend);
                    }

                    // Clear existing list and then add all new ...
                    dao.queryBuilder().where(FriendDao.Properties.ListKey.eq(listKey)).buildDelete().executeDeleteWithoutDetachingEntities();
                    // insertInTx writes all new rows in one transaction. Rows of other list keys
                    // survive because the delete above is scoped to this listKey.
                    dao.insertInTx(friends);
                }
                catch(JSONException e) {
                    listener.onComplete(new RaveException(e));
                    return;
                }

                // Success is reported only after the cache has been replaced, so a
                // friendsListQuery run from this callback sees the new rows.
                listener.onComplete(null);
            }
        });
    }

    @Override
    public void sendFriendRequest(final String listKey, final RaveUserReference reference, final RaveCompletionListener p_completionListener) {
        final RaveCompletionListener completion = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        if(!validateNotNullOrEmpty("listKey", listKey, completion)) { return; }
        if(!validateNotNull("reference", reference, completion)) { return; }

        if(reference.getKey().equals("uuid")) {
            if(!validateRaveId("raveId", reference.getValue(), completion)) { return; }
            sendFriendRequest(listKey, reference.getValue(), completion);
        }
        else {
            RaveUsers.fetchUser(reference, (user, exception) -> {
                if(exception != null) {
                    completion.onComplete(exception);
                }
                else if(user == null) {
                    completion.onComplete(new RaveException("User not found"));
                }
                else {
                    sendFriendRequest(listKey, user.getRaveId(), completion);
                }
            });
        }
    }

    /**
     * Posts the resolved ID as friend_uuid to the list's requests endpoint; every public variant
     * funnels into this method.
     */
    private void sendFriendRequest(String listKey, String raveId, @NonNull RaveCompletionListener listener) {
        String path = "/me/friends/"+listKey+"/requests";
        JSONObject postData = new JSONObject();
        try {
            postData.put("friend_uuid", raveId);
        }
        catch(JSONException e) {
            listener.onComplete(new RaveException(e));
            return;
        }
        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, postData);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                listener.onComplete(error);
            }
            else {
                listener.onComplete(null);
            }
        });
    }

    @Override
    public void fetchSentFriendRequests(String listKey, RaveFriendsManager.RaveFriendsRequestListener completionListener) {
        // wrap adapts the request listener, so a validation failure arrives as onComplete(null,
        // exception).
        if(!validateNotNullOrEmpty("listKey", listKey, wrap(completionListener))) { return; }

        // The type string picks the "sent" or "received" path segment used by fetchFriendRequests.
        fetchFriendRequests(listKey, "sent", completionListener);
    }

    @Override
    public void fetchReceivedFriendRequests(String listKey, RaveFriendsManager.RaveFriendsRequestListener completionListener) {
        if(!validateNotNullOrEmpty("listKey", listKey, wrap(completionListener))) { return; }

        fetchFriendRequests(listKey, "received", completionListener);
    }

    @Override
    public void cancelFriendRequest(String listKey, String raveId, RaveCompletionListener p_completionListener) {
        final RaveCompletionListener completion = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        if(!validateNotNullOrEmpty("listKey", listKey, completion)) { return; }
        if(!validateNotNullOrEmpty("raveId", raveId, completion)) { return; }
        // The presence check runs first, so a null or empty ID is reported by that check before
        // the ID check runs.
        if(!validateRaveId("raveId", raveId, completion)) { return; }

        // Deletes a request this user sent. accept and reject below target the received collection
        // instead, using PUT and DELETE respectively.
        String path = "/me/friends/"+listKey+"/requests/sent/" + raveId;
        Request.Builder req = getServerGateway().createJSONDELETERequest(path, null);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                completion.onComplete(error);
            }
            else {
                completion.onComplete(null);
            }
        });
    }

    @Override
    public void acceptFriendRequest(String listKey, String raveId, RaveCompletionListener p_completionListener) {
        final RaveCompletionListener completion = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        if(!validateNotNullOrEmpty("listKey", listKey, completion)) { return; }
        if(!validateNotNullOrEmpty("raveId", raveId, completion)) { return; }
        if(!validateRaveId("raveId", raveId, completion)) { return; }

        String path = "/me/friends/"+listKey+"/requests/received/" + raveId;
        Request.Builder req = getServerGateway().createJSONPUTRequest(path, null);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                completion.onComplete(error);
            }
            else {
                completion.onComplete(null);
            }
        });
    }

    @Override
    public void rejectFriendRequest(String listKey, String raveId, RaveCompletionListener p_completionListener) {
        final RaveCompletionListener completion = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        if(!validateNotNullOrEmpty("listKey", listKey, completion)) { return; }
        if(!validateNotNullOrEmpty("raveId", raveId, completion)) { return; }
        if(!validateRaveId("raveId", raveId, completion)) { return; }

        String path = "/me/friends/"+listKey+"/requests/received/" + raveId;
        Request.Builder req = getServerGateway().createJSONDELETERequest(path, null);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                completion.onComplete(error);
            }
            else {
                completion.onComplete(null);
            }
        });
    }

    @Override
    public void removeFriend(String listKey, String raveId, RaveCompletionListener p_completionListener) {
        final RaveCompletionListener completion = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        if(!validateNotNullOrEmpty("listKey", listKey, completion)) { return; }
        if(!validateNotNullOrEmpty("raveId", raveId, completion)) { return; }
        if(!validateRaveId("raveId", raveId, completion)) { return; }

        String path = "/me/friends/"+listKey+"/contacts/" + raveId;
        Request.Builder req = getServerGateway().createJSONDELETERequest(path, null);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                completion.onComplete(error);
            }
            else {
                completion.onComplete(null);
            }
        });
    }

    @Override
    public void claimFriendRequestToken(String token, RaveCompletionListener p_completionListener) {
        final RaveCompletionListener completion = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        if(!validateNotNullOrEmpty("token", token, completion)) { return; }

        // No list key is needed; only the token goes into the path.
        String path = "/me/friends/requests/"+token+"/claim";
        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, null);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                completion.onComplete(error);
            }
            else {
                completion.onComplete(null);
            }
        });
    }

    @Override
    public void createFriendRequestTokenForList(String listKey, RaveFriendsManager.RaveFriendTokenListener completionListener) {
        final RaveFriendsManager.RaveFriendTokenListener completion = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, completionListener);

        if(!validateNotNullOrEmpty("listKey", listKey, wrap(completion))) { return; }

        String path = "/me/friends/"+listKey+"/requests/token";
        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, null);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                completion.onComplete(null, error);
            }
            else {
                try {
                    // Catching Exception covers a missing "token" field as well as other failures,
                    // and both are reported as a null token with a RaveException.
                    completion.onComplete(data.getString("token"), null);
                }
                catch(Exception e) {
                    completion.onComplete(null, new RaveException(e));
                }
            }
        });
    }

    /**
     * Joins source names with commas; for example ["a","b"] becomes "a,b", and a null or empty
     * array becomes "". A name containing a comma would come back as two entries after
     * parseSourcesFromString.
     */
    public static String sourcesToString(JSONArray p_Sources) throws JSONException {
        StringBuilder sb = new StringBuilder();
        if(p_Sources != null) {
            for(int idx = 0; idx < p_Sources.length(); idx++) {
                if(idx > 0) {
                    sb.append(",");
                }

                sb.append(p_Sources.getString(idx));
            }
        }

        return sb.toString();
    }

    /**
     * Inverse of sourcesToString. StringTokenizer skips empty tokens, so "a,,b" yields [a, b], and
     * null or "" yields an empty list.
     */
    protected static List<String> parseSourcesFromString(String p_Sources) {
        if(p_Sources == null || "".equals(p_Sources)) {
            return new ArrayList<String>();
        }

        StringTokenizer st = new StringTokenizer(p_Sources, ",");
        ArrayList<String> sources = new ArrayList<String>();
        while(st.hasMoreTokens()) {
            sources.add(st.nextToken());
        }
        return sources;
    }

    private void fetchFriendRequests(String listKey, String requestType, RaveFriendsManager.RaveFriendsRequestListener p_completionListener) {
        final RaveFriendsManager.RaveFriendsRequestListener completionListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        // Repeats the public methods' check, so direct callers of this private method still get
        // the listKey error.
        if(TextUtils.isEmpty(listKey)) {
            completionListener.onComplete(null, new RaveException("listKey is a required field"));
            return;
        }

        String path = "/me/friends/" + listKey + "/requests/" + requestType;
        Request.Builder req = getServerGateway().createJSONGETRequest(path);
        getServerGateway().queueRequest(req, (data, error) -> {
            if(error != null) {
                completionListener.onComplete(null, error);
            }
            else {
                ArrayList<RaveFriendsManager.RaveFriendRequest> friendRequests = new ArrayList<RaveFriendsManager.RaveFriendRequest>();
                try {
                    JSONArray requestObjects = data.getJSONArray("requests");
                    for(int i = 0; i < requestObjects.length(); i++) {
                        JSONObject obj = requestObjects.getJSONObject(i);
                        JSONObject userObj = obj.getJSONObject("user");
                        String timestamp = obj.getString("ts");
                        RaveFriendRequestImpl friendRequest = new RaveFriendRequestImpl();
                        friendRequest.setUsername(userObj.optString("username"));
                        friendRequest.setDisplayName(userObj.optString("display_name"));
                        friendRequest.setRealName(userObj.optString("name"));
                        friendRequest.setPictureURL(userObj.optString("profile_image_url"));
                        friendRequest.setRaveId(userObj.getString("uuid"));
                        friendRequest.setDate(fromServerDate(timestamp));
                        friendRequests.add(friendRequest);
                    }
                }
                catch(JSONException je) {
                    completionListener.onComplete(null, new RaveException(je));
                    return;
                }

                completionListener.onComplete(friendRequests, null);
            }
        });
    }

    /**
     * Lets the shared validate helpers, which report through a plain completion listener, deliver
     * errors to a listener that also expects a result, passing null as the result.
     */
    protected RaveCompletionListener wrap(final RaveFriendsManager.RaveFriendsRequestListener p_completionListener) {
        return exception -> RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener).onComplete(null, exception);
    }

    protected RaveCompletionListener wrap(final RaveFriendsManager.RaveFriendTokenListener p_completionListener) {
        return exception -> RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener).onComplete(null, exception);
    }




    @Override
    public void postContactListSync(String credentialsKey, Map<String, ?> creds, List<String> lists, @NonNull RaveCompletionListener p_listener) {

        RaveCompletionListener listener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_listener);
        if(!validateNotNull("lists", lists, listener)) {return; }

        String path = "/me/contact_lists/sync/external/" + credentialsKey;
        JSONObject postData = new JSONObject();
        // JSONArray copies the list's elements now, so later changes to lists do not affect the
        // request body.
        JSONArray listNameArray = new JSONArray(lists);

        try {
            addDeepJSON(postData, credentialsKey, creds);
            postData.put("list_names", listNameArray);
        }
        catch(JSONException e) {
            listener.onComplete(new RaveException(e));
            return;
        }

        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, postData);
        // The gateway's error is passed straight through, and it is null on success.
        getServerGateway().queueRequest(req, (data, error) -> listener.onComplete(error));
    }

    @Override
    public void startFriendSyncFor(String pluginKeyName, RaveCompletionListener p_completionListener) {
        final RaveCompletionListener completion = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, p_completionListener);

        // A key with no registered plugin is reported as an error instead of starting token
        // acquisition.
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        if (plugin == null) {
            completion.onComplete(new RaveException("No plugin for " + pluginKeyName));
            return;
        }
        ((RaveCoreAuthentication)MidaLor.authenticationManager).acquireToken(plugin, exception -> {
            if(exception == null) {
                plugin.setFriendsSyncEnabled(true);

                tryFriendsSync(pluginKeyName, true, completion);
            }
            else {
                completion.onComplete(exception);
            }
        });
    }

    @Override
    public void stopFriendSyncFor(String pluginKeyName) {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        // Only clears the flag; it does not delete cached friends or call any listener.
        plugin.setFriendsSyncEnabled(false);
    }

    @Override
    public void tryFriendsSync(String pluginKeyName, boolean force, @NonNull RaveCompletionListener listener) {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        if(plugin == null) {
            listener.onComplete(new RaveException("No plugin for "+pluginKeyName));
            return;
        }

        if(isFriendSyncEnabled(pluginKeyName)) {

            boolean doSync = force;
            if(!doSync) {
                // This check is asynchronous; the listener hears once the decorator has decided.
                if(pluginKeyName.equals("Facebook") && liveContactsDecorator != null) {
                    liveContactsDecorator.checkNeedsSync(needsSync -> {
                        if(needsSync) {
                            plugin.syncFriends(listener);
                        }
                        else {
                            listener.onComplete(null);
                        }
                    });
                    // Returning here stops the method falling through to the final
                    // onComplete(null), which would otherwise call the listener a second time
                    // before the decorator answers.
                    return;
                }
                else if(checkShouldSyncContactsByDate(plugin)) {
                    doSync = true;
                }
            }

            if(doSync) {
                plugin.syncFriends(listener);
                return;
            }
        }
        listener.onComplete(null);
    }

    private boolean checkShouldSyncContactsByDate(RaveConnectPlugin plugin) {
        Date lastSync = plugin.getLastFriendsSyncDate();
        // The setting is in seconds. A plugin that has never synced always syncs.
        return lastSync == null || (new Date().getTime() - lastSync.getTime()) / 1000 > RaveSettings.getAsInteger(RaveSettings.General.ContactsUpdateInterval);
    }

    /**
     * Only affects non-forced syncs of the plugin keyed "Facebook".
     */
    public void setLiveContactsDecorator(RaveLiveContactsDecorator decorator) {
        liveContactsDecorator = decorator;
    }


    @Override
    public void tryFriendsSyncAll(@NonNull RaveCompletionListener p_listener) {
        // The plugin collection is cast unchecked to RaveConnectPlugin, so every registered plugin
        // must be of that type.
        Iterator<RaveConnectPlugin> pluginIterator = (Iterator<RaveConnectPlugin>) MidaLor.authenticationManager.getConnectPlugins().iterator();
        // Plugins sync one at a time in iterator order, each starting from the previous one's
        // callback. With no plugins the listener completes at once with null.
        attemptFriendsSyncNextOrDone(pluginIterator, p_listener);
    }

    private void tryFriendsSyncIterator(Iterator<RaveConnectPlugin> pluginIterator, @NonNull RaveCompletionListener listener) {
        // next is only reached after hasNext returned true in attemptFriendsSyncNextOrDone.
        RaveConnectPlugin plugin = pluginIterator.next();
        // The per-plugin exception is dropped, so one plugin's failure neither stops the chain nor
        // reaches the final listener, which always receives null.
        tryFriendsSync(plugin.getKeyName(), false, exception -> attemptFriendsSyncNextOrDone(pluginIterator, listener));
    }

    private void attemptFriendsSyncNextOrDone(Iterator<RaveConnectPlugin> pluginIterator, @NonNull RaveCompletionListener listener) {
        if (pluginIterator.hasNext()) {
            tryFriendsSyncIterator(pluginIterator, listener);
        }
        else {
            listener.onComplete(null);
        }
    }

    @Override
    public boolean isFriendSyncEnabled(String pluginKeyName) {
        RaveConnectPlugin plugin = (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
        if(plugin == null) {
            return false;
        }

        if(plugin.getCurrentToken() == null) {
            return false;
        }

        RaveConnectPlugin.RaveFriendsSyncState state = plugin.getFriendsSyncState();

        if(state == RaveConnectPlugin.RaveFriendsSyncState.ENABLED) {
            // While no user is authenticated, ENABLED returns true whatever the plugin's last
            // known readiness.
            return !MidaLor.isAuthenticated() || plugin.getLastKnownReadiness();
        }
        else if(state == RaveConnectPlugin.RaveFriendsSyncState.DISABLED) {
            return false;
        }
        else {
            List<String> autoSyncPlugins = RaveSettings.getAsList(RaveSettings.General.AutoSyncFriends);
            // A missing AutoSyncFriends setting counts as an empty list, so auto-sync stays off.
            boolean autoSyncEnabled = (autoSyncPlugins != null && autoSyncPlugins.contains(pluginKeyName));
            return plugin.getLastKnownReadiness() && autoSyncEnabled;
        }
    }
}
