/*
 * Keeps local copies of a user's following and follower lists in step with the server, and lets
 * callers follow, unfollow and query them. The two update methods first run the friends manager's
 * full sync. They then GET the list from the server and replace the stored rows for that list key
 * and type with the fetched users. The query builders read those stored rows back through the DAO
 * session. Follow and unfollow send POST and DELETE requests through the server gateway, and
 * phonebook import posts emails to follower-type lists. Every outcome reaches the caller through a
 * completion listener.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveFollower;
import co.midalor.sdk.core.RaveFollowersManager;
import co.midalor.sdk.core.RaveRelationship;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.dao.Follower;
import co.midalor.sdk.internal.dao.FollowerDao;
import co.midalor.util.logger.RaveLog;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RaveFollowersManagerImpl extends RaveCoreRelationshipManager
    implements RaveFollowersManager, RaveCoreFollowers {
    private static final String TAG = "RaveFollowersManager";

    /**
     * These strings are written into each stored Follower row's type column, so following and
     * follower entries under the same list key stay apart; TYPE_FOLLOWING also serves as the URL
     * segment in updateList.
     */
    private static final String TYPE_FOLLOWING = "following";
    private static final String TYPE_FOLLOWER = "follower";

    public RaveFollowersManagerImpl(Context context) {
        super(context);
    }

    // RaveFollowersManager methods

    @Override
    public void updateFollowingList(String listKey, RaveCompletionListener listener) {
        // Every later completion call goes through this wrapper rather than the caller's listener,
        // including the ones made from asynchronous callbacks.
        final RaveCompletionListener safeListener =
            RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        if (!validateNotNullOrEmpty("listKey", listKey, safeListener)) {
            return;
        }
        ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSyncAll(exception -> {
            if (exception != null) {
                safeListener.onComplete(exception);
                return;
            }
            updateList(TYPE_FOLLOWING, listKey, safeListener);
        });
    }

    @Override
    public RaveRelationship.ListQueryBuilder<RaveFollower> followingListQuery(String listKey) {
        // Reads only rows already stored locally, so results reflect the last successful
        // updateFollowingList for this key.
        return createListQuery(listKey, TYPE_FOLLOWING);
    }

    @Override
    public void updateFollowersList(String listKey, RaveCompletionListener listener) {
        final RaveCompletionListener safeListener =
            RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        if (!validateNotNullOrEmpty("listKey", listKey, safeListener)) {
            return;
        }
        ((RaveCoreFriends) MidaLor.friendsManager).tryFriendsSyncAll(exception -> {
            if (exception != null) {
                safeListener.onComplete(exception);
                return;
            }
            updateList(TYPE_FOLLOWER, listKey, safeListener);
        });
    }

    @Override
    public RaveRelationship.ListQueryBuilder<RaveFollower> followersListQuery(String listKey) {
        // Reads only the locally stored follower rows for this key, as filled by
        // updateFollowersList.
        return createListQuery(listKey, TYPE_FOLLOWER);
    }

    @Override
    public void followUser(
        String listKey, RaveUserReference reference, RaveCompletionListener listener) {
        final RaveCompletionListener safeListener =
            RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        if (!validateNotNullOrEmpty("listKey", listKey, safeListener)) {
            return;
        }
        if (!validateNotNull("reference", reference, safeListener)) {
            return;
        }
        // A reference keyed by uuid already carries the Rave ID, so it is validated and used
        // directly. Any other key needs a server lookup to resolve the ID first.
        if (reference.getKey().equals("uuid")) {
            if (!validateRaveId("raveId", reference.getValue(), safeListener)) {
                return;
            }
            followUser(listKey, reference.getValue(), safeListener);
        } else {
            // The lookup is asynchronous. A null user with no error is reported as its own "User
            // not found" failure, so the private followUser never receives a null ID from this
            // branch.
            RaveUsers.fetchUser(reference, (user, exception) -> {
                if (exception != null) {
                    safeListener.onComplete(exception);
                    return;
                }
                if (user == null) {
                    safeListener.onComplete(new RaveException("User not found"));
                    return;
                }
                followUser(listKey, user.getRaveId(), safeListener);
            });
        }
    }

    @Override
    public void unfollowUser(String listKey, String raveId, RaveCompletionListener listener) {
        final RaveCompletionListener safeListener =
            RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        if (!validateNotNullOrEmpty("listKey", listKey, safeListener)) {
            return;
        }
        // The empty check runs before validateRaveId, so a null or empty ID is reported by that
        // check.
        if (!validateNotNullOrEmpty("raveId", raveId, safeListener)) {
            return;
        }
        if (!validateRaveId("raveId", raveId, safeListener)) {
            return;
        }

        // For example, list key "fans" gives /me/following/fans/contacts/ followed by the ID.
        String path = "/me/following/" + listKey + "/contacts/" + raveId;

        final Request.Builder req = getServerGateway().createJSONDELETERequest(path, null);
        // Only the error decides the outcome; response data is ignored. No stored rows change
        // here, so queries still show the user until the list is updated again.
        getServerGateway().queueRequest(req,
            (data, error) -> {
                if (error != null) {
                    safeListener.onComplete(error);
                    return;
                }
                safeListener.onComplete(null);
            });
    }

    /**
     * Build a query for the specified listKey and user type (follower/following)
     *
     * @param listKey
     * @param type
     * @return query builder
     */
    public RaveRelationship.ListQueryBuilder<RaveFollower> createListQuery(final String listKey, final String type) {
        // The builder captures listKey and type. The filter, paging and ordering fields set on it
        // are read only when get() runs, and each get() runs a fresh database query.
        return new BaseRelationshipQueryBuilder<RaveFollower>() {
            @Override
            public List<RaveFollower> get() {

                // Both conditions must match, so follower and following rows stored under one list
                // key never mix in a result.
                QueryBuilder<Follower> queryBuilder = RaveFollowersManagerImpl.this.getDaoSession()
                    .getFollowerDao()
                    .queryBuilder()
                    .where(FollowerDao.Properties.ListKey.eq(listKey),
                        FollowerDao.Properties.Type.eq(type));

                // A whereField other than these three leaves whereProperty null, and no name
                // filter is added.
                Property whereProperty = null;
                if(whereField == RaveRelationship.WHERE.DISPLAY_NAME) {
                    whereProperty = FollowerDao.Properties.DisplayName;
                } else if(whereField == RaveRelationship.WHERE.REAL_NAME) {
                    whereProperty = FollowerDao.Properties.Realname;
                } else if(whereField == RaveRelationship.WHERE.USERNAME) {
                    whereProperty = FollowerDao.Properties.Username;
                }

                if (whereProperty != null) {
                    // The like branch uses SQL LIKE, so wherePattern may carry % and _ wildcards;
                    // the other branch needs an exact match.
                    if (isWhereLike) {
                        queryBuilder = queryBuilder.where(whereProperty.like(wherePattern));
                    } else {
                        queryBuilder = queryBuilder.where(whereProperty.eq(wherePattern));
                    }
                }

                // A null offset or limit adds no bound, so all matching rows are returned.
                if(offset != null) {
                    queryBuilder = queryBuilder.offset(offset);
                }
                if(limit != null) {
                    queryBuilder = queryBuilder.limit(limit);
                }

                // An ORDER_BY value not listed here adds no ordering, leaving rows in the
                // database's own order.
                if(orderBy != null) {
                    if(orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME) {
                        queryBuilder = queryBuilder.orderAsc(FollowerDao.Properties.DisplayName);
                    } else if (orderBy == RaveRelationship.ORDER_BY.DISPLAY_NAME_DESC) {
                        queryBuilder = queryBuilder.orderDesc(FollowerDao.Properties.DisplayName);
                    } else if (orderBy == RaveRelationship.ORDER_BY.USERNAME) {
                        queryBuilder = queryBuilder.orderAsc(FollowerDao.Properties.Username);
                    } else if (orderBy == RaveRelationship.ORDER_BY.USERNAME_DESC) {
                        queryBuilder = queryBuilder.orderDesc(FollowerDao.Properties.Username);
                    } else if (orderBy == RaveRelationship.ORDER_BY.REAL_NAME) {
                        queryBuilder = queryBuilder.orderAsc(FollowerDao.Properties.Realname);
                    } else if (orderBy == RaveRelationship.ORDER_BY.REAL_NAME_DESC) {
                        queryBuilder = queryBuilder.orderDesc(FollowerDao.Properties.Realname);
                    }
                }

                Query<Follower> query = queryBuilder.build();

                // Each stored row is copied into a new RaveFollowerImpl. Sources are kept as one
                // string in the row and parsed back into a collection here.
                List<Follower> followers = query.list();
                List<RaveFollower> raveFriends = new ArrayList<>();
                for (Follower follower : followers) {
                    RaveFollowerImpl raveFollower = new RaveFollowerImpl();
                    raveFollower.setSources(RaveCoreRelationshipManager.parseSourcesFromString(follower.getSources()));
                    raveFollower.setRaveId(follower.getRaveId());
                    raveFollower.setDisplayName(follower.getDisplayName());
                    raveFollower.setUsername(follower.getUsername());
                    raveFollower.setRealName(follower.getRealname());
                    raveFollower.setPictureURL(follower.getPImageUrl());
                    raveFriends.add(raveFollower);
                }

                return raveFriends;
            }
        };
    }


    /**
     * Posts a body with a one-element followed_uuids array, such as {"followed_uuids":["<id>"]}.
     * The server can answer without an error and still return warnings, so those are checked
     * before success is reported.
     */
    private void followUser(
        String listKey, String raveId, @NonNull final RaveCompletionListener listener) {
        String path = "/me/following/" + listKey;
        JSONObject postData = new JSONObject();
        try {
            postData.put("followed_uuids", new JSONArray(Arrays.asList(raveId)));
        } catch (JSONException e) {
            listener.onComplete(new RaveException(e));
            return;
        }
        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, postData);
        getServerGateway().queueRequest(req,
            (data, error) -> {
                if (error != null) {
                    listener.onComplete(error);
                    return;
                }

                try {
                    // With no warnings object, or an empty one, the follow counts as a success.
                    JSONObject failed = data.optJSONObject("warnings");

                    if (failed != null && failed.length() > 0) {
                        // warnings are keyed by numeric error code
                        String failureCodeString = (String) failed.keys().next();
                        int failureCode = Integer.valueOf(failureCodeString);
                        JSONObject failObject = failed.getJSONObject(failureCodeString);
                        String failMessage = failObject.getString("message");

                        JSONArray array = failObject.getJSONArray("");
                        //uuid of failed record
                        String uuid = array.getString(0);
                        // The warning becomes a failure only when it names the ID sent in this
                        // request; otherwise the call still completes successfully.
                        if (uuid.equals(raveId)) {
                            listener.onComplete(new RaveException(failureCode, failMessage));
                            return;
                        }
                    }
                } catch (JSONException e1) {
                    listener.onComplete(new RaveException(e1));
                    return;
                }
                listener.onComplete(null);
            });
    }

    /**
     * Replaces the stored list for one (listKey, type) pair with the server's copy. The path
     * segment is "following" or "followers": for example, type follower with key "fans" gives
     * /me/followers/fans/contacts.
     */
    private void updateList(
        String type, String listKey, @NonNull final RaveCompletionListener listener) {
        String typePath = TYPE_FOLLOWING;
        if (TYPE_FOLLOWER.equals(type)) {
            typePath = "followers";
        }
        String path = "/me/" + typePath + "/" + listKey + "/contacts";
        Request.Builder req = getServerGateway().createJSONGETRequest(path);
        getServerGateway().queueRequest(req,
            (data, error) -> {
                if (error != null) {
                    listener.onComplete(error);
                    return;
                }

                try {
                    // A missing users array, or a user without a uuid, throws JSONException during
                    // this loop. That is before the delete below, so the previously stored rows
                    // are left in place.
                    JSONArray userObjects = data.getJSONArray("users");
                    FollowerDao dao = getDaoSession().getFollowerDao();
                    List<Follower> followers = new ArrayList<Follower>();
                    for (int i = 0; i < userObjects.length(); i++) {
                        JSONObject obj = userObjects.getJSONObject(i);
                        Follower follower = new Follower();
                        follower.setListKey(listKey);
                        follower.setType(type);
                        // optString returns an empty string for absent fields, so these columns
                        // hold "" rather than null when the server omits them.
                        follower.setUsername(obj.optString("username"));
                        follower.setDisplayName(obj.optString("display_name"));
                        follower.setRealname(obj.optString("name"));
                        follower.setPImageUrl(obj.optString("profile_image_url"));
                        // The sources array is flattened to one string here;
                        // parseSourcesFromString in the query builder turns it back into a
                        // collection.
                        follower.setSources(RaveFriendsManagerImpl.sourcesToString(obj.optJSONArray("sources")));
                        follower.setRaveId(obj.getString("uuid"));
                        followers.add(follower);
                        // TODO If any required fields are missing, should error be returned?
                    }
                    // The old rows for this key and type are removed before the new ones are
                    // inserted, so users dropped on the server disappear locally. The delete is a
                    // separate statement; only the insert runs in a transaction.
                    dao.queryBuilder()
                        .where(FollowerDao.Properties.ListKey.eq(listKey),
                            FollowerDao.Properties.Type.eq(type))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                    dao.insertInTx(followers);
                } catch (JSONException e) {
                    listener.onComplete(new RaveException(e));
                    return;
                }
                listener.onComplete(null);
            });
    }

    /**
     * Imports lists of emails, which must be associated with one or more lists that are configured
     * to support friend sharing.
     *
     * @param emails          list of emails to import
     * @param lists           Must be one or more followers type lists
     * @param listener        callback when the import is complete
     */
    @Override
    public void postPhonebookContactsByEmail(
        List<String> emails, List<String> lists, @NonNull final RaveCompletionListener listener) {
        if (!validateNotNull("lists", lists, listener)) {
            return;
        }

        // Any list named app._friend or global._friend rejects the whole call with code 1011
        // before any request is built.
        for (String list : lists) {
            if (list.equals("app._friend") || list.equals("global._friend")) {
                listener.onComplete(new RaveException(1011,
                    list + ": followers type list required"));
                return;
            }
        }

        String path = "/me/contact_lists/sync/external/phonebook";
        JSONObject postData = new JSONObject();
        JSONArray listNameArray = new JSONArray(lists);
        List<String> filteredEmails = new ArrayList<String>();
        String mEmailRegexValidation = "";
        Pattern emailCheck = Pattern.compile(mEmailRegexValidation, Pattern.CASE_INSENSITIVE);

        // Addresses that fail the pattern are only logged and left out of the request; the
        // listener is not told about them.
        for (String email : emails) {
            if (emailCheck.matcher(email).matches()) {
                filteredEmails.add(email);
            } else {
                RaveLog.d(TAG, "Invalid email address - not importing: " + email);
            }
        }

        // The server receives list_names and emails, each as a JSON array of strings.
        JSONArray emailsArray = new JSONArray(filteredEmails);
        try {
            postData.put("list_names", listNameArray);
            postData.put("emails", emailsArray);
        } catch (JSONException e) {
            listener.onComplete(new RaveException(e));
        }

        final Request.Builder req = getServerGateway().createJSONPOSTRequest(path, postData);
        getServerGateway().queueRequest(req,
            (data, error) -> {
                if (error != null) {
                    listener.onComplete(error);
                    return;
                }

                try {
                    // Unlike followUser, each warning code here maps to an array of failure
                    // objects. Every entry is logged with its list name, and the call still
                    // completes successfully.
                    JSONObject failed = data.optJSONObject("warnings");

                    if (failed != null && failed.length() > 0) {
                        Iterator<String> keysIterator = failed.keys();
                        while (keysIterator.hasNext()) {
                            String failureCodeString = keysIterator.next();
                            int failureCode = Integer.valueOf(failureCodeString);
                            JSONArray failureObjects = failed.getJSONArray(failureCodeString);
                            for (int i = 0; i < failureObjects.length(); i++) {
                                JSONObject failObject = failureObjects.getJSONObject(i);
                                String failMessage = failObject.getString("message");
                                String listName = failObject.optString("list_name");

                                // Log the errors, but don't hard fail
                                RaveLog.e(TAG,
                                    "Phonebook Sync Error - " + failMessage + ", list_key: "
                                        + listName);
                            }
                        }
                    }
                } catch (JSONException e1) {
                    // Malformed warning content, such as an entry without a message, fails the
                    // callback even though the request itself succeeded.
                    listener.onComplete(new RaveException(e1));
                    return;
                }
                listener.onComplete(null);
            });
    }
}
