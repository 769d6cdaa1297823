/*
 * Keeps the current user's string keys in step between a local greenDAO table and the server's
 * save_keys endpoints, and reports key state to one observer. Read calls first make sure a local
 * key exists. In offline mode they answer from the table; otherwise they queue a Volley request
 * whose handler reconciles the server's selected, rejected and unresolved lists with the local
 * selection and rewrites the table to match. notifyState passes changes to the observer and drops
 * repeats, and a change of the user's raveId starts a refresh. Completion listeners are called
 * through callSafely overloads, which log errors thrown by a listener rather than letting them
 * propagate.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveAppDataKeyUserPair;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveUsers;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.dao.AppDataKey;
import co.midalor.sdk.internal.dao.AppDataKeyDao;
import co.midalor.sdk.internal.net.RaveServerGateway;
import co.midalor.sdk.ui.util.RaveUtils;
import co.midalor.util.logger.RaveLog;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance registers itself as a current-user observer when it is built, and holds the
 * observer plus the last state delivered to it.
 */
@SuppressWarnings("unused")
public class RaveAppDataKeysManagerImpl extends RaveCoreSupport implements RaveAppDataKeysManager, RaveCoreAppDataKeys, RaveUsersManager.RaveCurrentUserObserver {

    private static final String TAG = "RaveAppDataKeysManager";
    /**
     * Only one observer at a time; while it is null, updateStatus completes its listener without
     * contacting the server.
     */
    private RaveAppDataKeysStateObserver stateObserver;
    /**
     * These hold the values last passed to the observer, so notifyState can skip a state identical
     * to the previous one; setStateObserver resets them to null.
     */
    private String lastNotifiedSelectedKey;
    private List<String> lastNotifiedUnresolvedKeys;

    public RaveAppDataKeysManagerImpl(Context context) {
        super(context);
        // Registering here means userChanged runs whenever the current user changes, starting from
        // construction.
        RaveUsers.addCurrentUserObserver(this);
    }

    @Override
    public void userChanged(Collection<String> changedKeys) {
        // Only a changed raveId, meaning a different user, triggers a refresh; other user fields
        // leave key state alone.
        if (changedKeys.contains("raveId"))
            updateStatus(null);
    }

    @Override
    public void setStateObserver(RaveAppDataKeysStateObserver observer) {
        // Clearing the remembered state for a new observer makes its first notifyState deliver
        // even when the state equals what the previous observer saw.
        if (observer != stateObserver) {
            this.stateObserver = observer;
            lastNotifiedSelectedKey = null;
            lastNotifiedUnresolvedKeys = null;
        }
        // The refresh reads the DAO and queues a request through MidaLor, so it only starts once
        // the SDK reports it is initialized; passing null just detaches the observer.
        if (observer != null && MidaLor.isInitialized()) {
            updateStatus(null);
        }
    }

    @Override
    public void clearCache() {
        // Every row is removed, whatever its flags. The next insureKey call then finds an empty
        // table and stores a newly generated selected key.
        getDAO().deleteAll();
    }

    @Override
    public String getLastSelectedKey() {
        // Reads the last-selected flag, not the selected one; saveAllUsedKeys can keep this flag
        // while no key is selected, so this may return a key when loadSelectedKey returns null.
        return loadLastSelectedKey();
    }

    private void notifyState(String selectedKey, List<String> unresolvedKeys) {
        // Both the selected key and the unresolved list must match the previous notification for
        // delivery to be skipped. The caller has already checked that stateObserver is non-null.
        if (RaveUtils.equals(selectedKey, lastNotifiedSelectedKey) && RaveUtils.equals(unresolvedKeys, lastNotifiedUnresolvedKeys))
            return;
        lastNotifiedSelectedKey = selectedKey;
        lastNotifiedUnresolvedKeys = unresolvedKeys;
        stateObserver.appDataKeyStateChanged(selectedKey, unresolvedKeys);
    }

    @Override
    public void updateStatus(final RaveCompletionListener listener) {
        // Without an observer there is nothing to notify, so the listener completes with no error
        // and no request is made.
        if (stateObserver == null) {
            callSafely(TAG, listener, null);
            return;
        }
        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException raveException) {
                // The listener hears first. After a non-network error the state arrives as nulls,
                // and the observer is then given a null key and a null list.
                callSafely(TAG, listener, raveException);
                // Checked again because the observer may have been removed while the request was
                // in flight.
                if (stateObserver != null)
                    notifyState(selectedKey, unresolvedKeys);
            }
        });
    }

    /**
     * When the table has no rows, a random UUID with its four hyphens removed (32 hex characters)
     * is stored as selected and last selected. The reconciliation in fetchCurrentState can then
     * report it to the server.
     */
    private void insureKey() {
        if (loadAllAvailableKeys().isEmpty() && loadSelectedKey() == null) {
            saveSelectedKey(UUID.randomUUID().toString().replace("-", ""));
        }
    }

    @Override
    public void fetchCurrentState(final RaveAppDataKeysManager.RaveAppDataKeysStateListener listener) {
        insureKey();
        // Offline mode answers from the table and reports the last-selected key in the selected
        // position.
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadLastSelectedKey(), loadRejectedKeys(), loadUnresolvedKeys(), null);
            return;
        }
        String path = "/me/application/save_keys";

        JsonObjectRequest req = getServerGateway().createJSONGETRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject jsonObject, RaveException raveException) {

                if (raveException != null) {
                    // A missing network is reported as success with the cached rows, here using
                    // the currently selected key. Any other error yields null for all three
                    // values.
                    if (raveException instanceof RaveNoNetworkException) {
                        callSafely(TAG, listener, loadSelectedKey(), loadRejectedKeys(), loadUnresolvedKeys(), null);
                    } else {
                        callSafely(TAG, listener, null, null, null, raveException);
                    }
                    return;
                }
                try {
                    // A JSON null means the server has no selection. A missing "rejected" or
                    // "unresolved" array throws and is reported as an error in the catch below.
                    String remoteSelection = jsonObject.isNull("selected") ? null : jsonObject.getString("selected");
                    ArrayList<String> rejected = toStringArrayList(jsonObject.getJSONArray("rejected"));
                    ArrayList<String> unresolved = toStringArrayList(jsonObject.getJSONArray("unresolved"));
                    final String localSelection = loadSelectedKey();
                    // Four cases follow, keyed on the two selections: no local key adopts the
                    // server state; no remote key depends on which list holds the local key; equal
                    // keys are confirmed; different keys both become unresolved.
                    if (localSelection == null) {
                        // we started from scratch either as a new user or reinstall.
                        saveAllUsedKeys(remoteSelection, rejected, unresolved);
                        callSafely(TAG, listener, remoteSelection, rejected, unresolved, null);
                    } else if (remoteSelection == null) {
                        // The server already lists the local key as unresolved, so the local
                        // selection is dropped; saveAllUsedKeys still keeps its last-selected
                        // marker.
                        if (unresolved.contains(localSelection)) {
                            saveAllUsedKeys(null, rejected, unresolved);
                            callSafely(TAG, listener, null, rejected, unresolved, null);
                        } else if (rejected.contains(localSelection)) {
                            // revert this back to remote.
                            selectKey(localSelection, null);
                            // selectKey only queues its PUT, so the key is taken off the rejected
                            // list locally and stored as selected right away, before the server
                            // answers.
                            rejected.remove(localSelection);
                            saveAllUsedKeys(localSelection, rejected, unresolved);
                            callSafely(TAG, listener, null, rejected, unresolved, null);
                        } else {
                            // local selection unknown to the server and not rejected:
                            // create it remotely and select it there.
                            createKey(localSelection, new RaveCompletionListener() {
                                @Override
                                public void onComplete(RaveException e) {
                                    // Selection is requested once the create call finishes; the
                                    // create result is not inspected, so this runs after a failure
                                    // as well.
                                    selectKey(localSelection, null);
                                }
                            });
                            // Runs immediately, before either request completes, so the table
                            // already holds localSelection as the selected row.
                            saveAllUsedKeys(localSelection, rejected, unresolved);
                            callSafely(TAG, listener, null, rejected, unresolved, null);
                        }
                    } else if (localSelection.equals(remoteSelection)) {
                        // Both sides agree, so the server lists are stored with the shared key
                        // selected.
                        saveAllUsedKeys(remoteSelection, rejected, unresolved);
                        callSafely(TAG, listener, remoteSelection, rejected, unresolved, null);
                    } else {
                        // both local and remote selections exist but differ.
                        unresolved.add(localSelection);
                        // Example: local "a", remote "b" and unresolved [] give [a, b]. The server
                        // is asked to mark both unresolved, the table keeps no selection, and the
                        // listener gets null with [a, b].
                        unresolved.add(remoteSelection);
                        unresolveKeys(null, unresolved);
                        saveAllUsedKeys(null, rejected, unresolved);
                        callSafely(TAG, listener, null, rejected, unresolved, null);
                    }
                } catch (JSONException e) {
                    // A malformed response is wrapped in a RaveException with no state values.
                    callSafely(TAG, listener, null, null, null, new RaveException(e));
                }
            }
        });
        // The request runs asynchronously, so this method returns before any listener is called.
        getServerGateway().queueRequest(req);
    }

    @Override
    public void fetchUnresolved(final RaveAppDataKeysManager.AppDataKeyListListener listener) {
        // Offline mode returns the cached unresolved rows without calling insureKey.
        if (MidaLor.isOfflineMode()) {
            callSafely(TAG, listener, loadUnresolvedKeys(), null);
            return;
        }

        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException raveException) {
                if (raveException instanceof RaveNoNetworkException) {
                    callSafely(TAG, listener, loadUnresolvedKeys(), null);
                } else {
                    // On success this is the list after reconciliation, which in the
                    // conflicting-selection case includes the two keys just added.
                    callSafely(TAG, listener, unresolvedKeys, raveException);
                }
            }
        });
    }

    @Override
    public void fetchSelected(final AppDataKeyListener listener) {
        insureKey();
        if (MidaLor.isOfflineMode()) {
            // Offline mode, like fetchCurrentState, reports the last-selected key rather than the
            // selected one.
            callSafely(TAG, listener, loadLastSelectedKey(), null);
            return;
        }
        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException raveException) {
                if (raveException instanceof RaveNoNetworkException) {
                    callSafely(TAG, listener, loadSelectedKey(), null);
                } else {
                    // This is the reconciled value, which is null in every branch where the server
                    // has no selection, even when a local key was just stored as selected.
                    callSafely(TAG, listener, selectedKey, raveException);
                }
            }
        });

    }

    @Override
    public void fetchAvailable(final RaveAppDataKeysManager.AppDataKeyListListener listener) {
        insureKey();
        if (MidaLor.isOfflineMode()) {
            // Every row counts as available whatever its flags, so selected, rejected and
            // unresolved keys are all returned.
            callSafely(TAG, listener, loadAllAvailableKeys(), null);
            return;
        }
        String path = "/me/application/save_keys/available";
        JsonObjectRequest req = getServerGateway().createJSONGETRequest(path, null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject jsonObject, RaveException raveException) {
                if (raveException != null) {
                    // A missing network falls back to the cached rows and reports no error.
                    if (raveException instanceof RaveNoNetworkException) {
                        callSafely(TAG, listener, loadAllAvailableKeys(), null);
                    } else {
                        callSafely(TAG, listener, null, raveException);
                    }

                    return;
                }
                try {
                    ArrayList<String> result = toStringArrayList(jsonObject.getJSONArray("uuids"));
                    // The server's uuids replace the table's key set, and the same list goes to
                    // the listener.
                    saveAllAvailableKeys(result);
                    callSafely(TAG, listener, result, null);
                } catch (JSONException e) {
                    callSafely(TAG, listener, null, new RaveException(e));
                }
            }
        });
        getServerGateway().queueRequest(req);
    }


    /**
     * Asks the server, by POST, to create the given key. The request is only sent when the key is
     * non-null and passes validateRaveId, and the local table is not changed.
     */
    private void createKey(final String key, final RaveCompletionListener listener) {
        if (!validateNotNull("key", key, listener))
            return;
        if (!validateRaveId("key", key, listener))
            return;

        String path = "/me/application/save_keys";
        JSONObject postData = new JSONObject();
        try {
            postData.put("uuid", key);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }

        JsonObjectRequest req = getServerGateway().createJSONPOSTRequest(path, postData, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject jsonObject, RaveException raveException) {
                callSafely(TAG, listener, raveException);
            }
        });
        getServerGateway().queueRequest(req);

    }

    /**
     * Asks the server, by PUT, to mark the key as selected. Only a successful response writes it
     * locally, where saveSelectedKey makes it the single selected row.
     */
    @Override
    public void selectKey(final String key, final RaveCompletionListener listener) {
        if (!validateNotNull("key", key, listener))
            return;
        if (!validateRaveId("key", key, listener))
            return;

        String path = "/me/application/save_keys/%s";
        JSONObject putData = new JSONObject();
        try {
            putData.put("selected", true);
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }

        // The key is placed into the URL with String.format; it has passed both validations above
        // before it gets here.
        JsonObjectRequest req = getServerGateway().createJSONPUTRequest(String.format(path, key), putData, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject jsonObject, RaveException raveException) {
                if (raveException == null) {
                    saveSelectedKey(key);
                }
                callSafely(TAG, listener, raveException);
            }
        });
        getServerGateway().queueRequest(req);
    }

    /**
     * Asks the server, by DELETE, to remove the key. On success every local row for that key is
     * removed, whatever its flags.
     */
    @Override
    public void deactivateKey(final String key, final RaveCompletionListener listener) {
        if (!validateNotNull("key", key, listener))
            return;
        if (!validateRaveId("key", key, listener))
            return;

        String path = "/me/application/save_keys/%s";
        JsonObjectRequest req = getServerGateway().createJSONDELETERequest(String.format(path, key), null, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject jsonObject, RaveException raveException) {
                if (raveException == null) {
                    deleteKey(key);
                }
                callSafely(TAG, listener, raveException);
            }
        });
        getServerGateway().queueRequest(req);
    }

    /**
     * A null or empty list completes the listener without sending a request.
     */
    @Override
    public void unresolveKeys(final RaveCompletionListener listener, List<String> keys) {
        // this method is called internally with a null listener.
        // (callSafely should(tm) accept null as listener)
        if (keys == null || keys.size() < 1) {
            callSafely(TAG, listener, null);
            return;
        }

        // Sends the whole list as one array under "app_data_keys".
        JSONObject putData = new JSONObject();
        try {
            putData.put("app_data_keys", new JSONArray(keys));
        } catch (JSONException e) {
            callSafely(TAG, listener, new RaveException(e));
            return;
        }
        JsonObjectRequest req = getServerGateway().createJSONPUTRequest("/me/application/save_keys/unresolve", putData, new RaveServerGateway.RaveServerJSONResponseHandler() {
            @Override
            public void onResponse(JSONObject jsonObject, RaveException raveException) {
                // The table is not touched here; fetchCurrentState stores the unresolved list
                // itself through saveAllUsedKeys.
                callSafely(TAG, listener, raveException);
            }
        });
        getServerGateway().queueRequest(req);

    }


    /**
     * Fetches the key of any user by raveId; the id must be non-null and pass validateRaveId
     * before a request is made.
     */
    @Override
    public void fetchUserKey(String raveId, final AppDataKeyListener listener) {
        if (!validateNotNull("raveId", raveId, listener))
            return;
        if (!validateRaveId("raveId", raveId, listener))
            return;

        String path = "/users/%s/save_key";

        JsonObjectRequest req = getServerGateway().createJSONGETRequest(String.format(path, raveId), null, new RaveServerGateway.RaveServerJSONResponseHandler() {

            @Override
            public void onResponse(JSONObject jsonObject, RaveException raveException) {
                if (raveException != null) {
                    callSafely(TAG, listener, null, raveException);
                } else {
                    try {
                        // A response without "uuid" throws, and the catch below turns that into an
                        // error with a null key.
                        callSafely(TAG, listener, jsonObject.getString("uuid"), raveException);
                    } catch (Exception e) {
                        callSafely(TAG, listener, null, new RaveException(e));
                    }
                }
            }
        });

        getServerGateway().queueRequest(req);

    }

    @Override
    public void fetchUserKeySet(List<String> raveIds, final AppDataKeySetListener listener) {
        // Only the list itself is null-checked; its ids are not validated, and an empty list still
        // sends a request with an empty array.
        if (!validateNotNull("raveIds", raveIds, listener))
            return;

        JSONObject payload = new JSONObject();

        JSONArray raveIdJsonArray = new JSONArray();

        // Ids are copied in list order.
        for (String raveId : raveIds) {
            raveIdJsonArray.put(raveId);
        }

        try {
            payload.put("user_uuids", raveIdJsonArray);
            String path = "/application/users/save_keys";

            JsonObjectRequest req = getServerGateway().createJSONPOSTRequest(path, payload, new RaveServerGateway.RaveServerJSONResponseHandler() {
                @Override
                public void onResponse(JSONObject jsonObject, RaveException raveException) {
                    if (raveException != null) {
                        callSafely(TAG, listener, null, raveException);
                    } else {
                        try {
                            List<RaveAppDataKeyUserPair> pairs = new ArrayList<>();

                            JSONArray jsonArray = jsonObject.getJSONArray("key_sets");
                            // Each element of key_sets becomes one pair of user id and key, in
                            // server order. A single element missing a field aborts the whole
                            // result into an error.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject currentObject = jsonArray.getJSONObject(i);
                                pairs.add(new RaveAppDataKeyUserPair(currentObject.getString("user_uuid"), currentObject.getString("app_data_key_uuid")));
                            }

                            callSafely(TAG, listener, pairs, raveException);
                        } catch (Exception e) {
                            callSafely(TAG, listener, null, new RaveException(e));
                        }

                    }
                }
            });

            getServerGateway().queueRequest(req);
        } catch (JSONException e) {
            // Reports a failure to build the payload through the same listener.
            callSafely(TAG, listener, null, new RaveException(e));
        }
    }

    @Override
    public void fetchUserKeySetForContacts(final AppDataKeySetListener listener) {
        // Ids are gathered in contact order from every contact, and duplicates are kept.
        List<String> raveIds = new ArrayList<>();

        List<RaveContact> contacts = MidaLor.contactsManager.getAll();
        for (RaveContact contact : contacts) {
            raveIds.add(contact.getUser().getRaveId());
        }

        fetchUserKeySet(raveIds, listener);
    }

    /**
     * Each callSafely overload works the same way: a null listener is ignored, and any Throwable
     * from the listener is logged under the given tag instead of escaping into the caller or the
     * response handler.
     */
    @Override
    protected void callSafely(String TAG, AppDataKeySetListener listener, List<RaveAppDataKeyUserPair> keys, RaveException e) {
        if (listener != null) {
            try {
                listener.onComplete(keys, e);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener" + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Overload for the four-value state callback that fetchCurrentState uses.
     */
    private void callSafely(String TAG, RaveAppDataKeysStateListener listener, String selectedKey, List<String> rejectedKeys, List<String> unresolvedKeys, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(selectedKey, rejectedKeys, unresolvedKeys, exception);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Overload for callbacks that take a list of keys.
     */
    private void callSafely(String TAG, AppDataKeyListListener listener, List<String> keys, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(keys, exception);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Overload for callbacks that take a single key.
     */
    @Override
    protected void callSafely(String TAG, AppDataKeyListener listener, String key, RaveException exception) {
        if (listener != null) {
            try {
                listener.onComplete(key, exception);
            } catch (Throwable t) {
                RaveLog.e(TAG, "Error calling onComplete for listener " + listener.getClass().getName(), t);
            }
        }
    }

    /**
     * Keeps the JSON array order. An element that fails to convert throws, and the caller's catch
     * reports the error.
     */
    protected ArrayList<String> toStringArrayList(JSONArray arr) throws JSONException {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            result.add(arr.getString(i));
        }
        return result;
    }


    /**
     * The DAO is looked up through MidaLor on every call, so it only works after the SDK has set
     * up its DAO session.
     */
    private AppDataKeyDao getDAO() {
        return MidaLor.getManager().getMediator().getDaoSession().getAppDataKeyDao();
    }

    /**
     * Replaces the flagged rows with a server state. All selected, rejected and unresolved rows
     * are removed, then any row whose key is in the new lists, and each key is inserted again with
     * one flag. Unflagged rows whose keys are not listed are kept.
     */
    private void saveAllUsedKeys(String selected, List<String> rejected, List<String> unresolved) {
        // Read before the deletions because the selected row usually carries the last-selected
        // flag and is removed below. It is only needed when no new selection will set that flag.
        String lastSelected = selected == null ? loadLastSelectedKey() : null;
        // delete all old keys before we add new ones.
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Selected.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Rejected.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Unresolved.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();

        ArrayList<String> all = new ArrayList<>();
        all.add(selected);
        all.addAll(rejected);
        all.addAll(unresolved);

        // delete all keys that are among the used.
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.in(all)).buildDelete().executeDeleteWithoutDetachingEntities();

        // insert the new keys
        if (selected != null) {
            // the selected key becomes the only last selected one.
            getDAO().queryBuilder().where(AppDataKeyDao.Properties.LastSelected.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
            // A new selection is also marked last selected, so getLastSelectedKey follows the
            // newest server selection.
            AppDataKey key = new AppDataKey();
            key.setKey(selected);
            key.setSelected(true);
            key.setLastSelected(true);
            getDAO().insert(key);
        }
        if (rejected != null) {
            for (String key : rejected) {
                AppDataKey dataKey = new AppDataKey();
                dataKey.setKey(key);
                dataKey.setRejected(true);
                getDAO().insert(dataKey);
            }
        }
        if (unresolved != null) {
            for (String key : unresolved) {
                AppDataKey dataKey = new AppDataKey();
                dataKey.setKey(key);
                dataKey.setUnresolved(true);
                getDAO().insert(dataKey);
            }
        }
        // Example: a table with "a" selected and server lists of unresolved [a] give lastSelected
        // "a". The row is rebuilt as unresolved, no last-selected row remains, so the flag is set
        // on that row and getLastSelectedKey still returns "a".
        if (lastSelected != null && loadLastSelectedKey() == null) {
            List<AppDataKey> rows = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.eq(lastSelected)).limit(1).build().list();
            AppDataKey row = (rows == null || rows.isEmpty()) ? new AppDataKey() : rows.get(0);
            row.setKey(lastSelected);
            row.setLastSelected(true);
            getDAO().insertOrReplace(row);
        }
    }

    /**
     * A null list leaves the table unchanged.
     */
    private void saveAllAvailableKeys(ArrayList<String> available) {
        if (available == null)
            return;
        // clean out all keys that are not in given.
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.notIn(available)).buildDelete().executeDeleteWithoutDetachingEntities();

        // Rows that survive the delete keep their flags. Only keys new to the table are inserted,
        // without flags. Example: rows {a selected, b rejected, c} and available [a, d] leave a
        // selected, delete b and c, and add d.
        List<AppDataKey> existing = getDAO().queryBuilder().build().list();
        HashSet<String> existingKeys = new HashSet<>();
        for (AppDataKey dataKey : existing) {
            existingKeys.add(dataKey.getKey());
        }

        for (String key : available) {
            if (!existingKeys.contains(key)) {
                AppDataKey dataKey = new AppDataKey();
                dataKey.setKey(key);
                getDAO().insert(dataKey);
            }
        }

    }

    /**
     * Deletes any existing row for this key first, so the key ends up in a single row. Other
     * rows lose their selected flag and, unless the new key is empty, their last-selected flag.
     */
    private void saveSelectedKey(String key) {
        if (key == null)
            return;
        // Remove all rows having matching key
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.eq(key)).buildDelete().executeDeleteWithoutDetachingEntities();
        // All rows carrying either flag are loaded so the previous selection can be cleared before
        // the new row is inserted.
        List<AppDataKey> selectedKeys = getDAO().queryBuilder().whereOr(AppDataKeyDao.Properties.Selected.eq(true), AppDataKeyDao.Properties.LastSelected.eq(true)).build().list();
        if (selectedKeys != null) {
            // We only allow one selection so we unselect prior selection.
            for (AppDataKey selectedKey : selectedKeys) {
                selectedKey.setSelected(false);
                if (key.length() > 0)
                    selectedKey.setLastSelected(false);
                getDAO().update(selectedKey);
            }
        }
        AppDataKey dataKey = new AppDataKey();
        dataKey.setKey(key);
        dataKey.setSelected(true);
        if (dataKey.getKey().length() > 0)
            dataKey.setLastSelected(true);
        getDAO().insert(dataKey);
    }

    /**
     * Removes every row for the key, whatever flags it carries.
     */
    private void deleteKey(String key) {
        if (key == null)
            return;
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.eq(key)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Takes only the first selected row and returns null when there is none.
     */
    private String loadSelectedKey() {
        List<AppDataKey> keys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Selected.eq(true)).limit(1).build().list();
        if (keys != null && keys.size() > 0) {
            return keys.get(0).getKey();
        }
        return null;
    }

    /**
     * Takes only the first last-selected row and returns null when there is none.
     */
    private String loadLastSelectedKey() {
        List<AppDataKey> keys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.LastSelected.eq(true)).limit(1).build().list();
        if (keys != null && keys.size() > 0) {
            return keys.get(0).getKey();
        }
        return null;
    }

    /**
     * The result may be empty but is never null.
     */
    private ArrayList<String> loadRejectedKeys() {
        List<AppDataKey> keys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Rejected.eq(true)).build().list();
        ArrayList<String> result = new ArrayList<String>();
        if (keys != null && keys.size() > 0) {
            for (AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    /**
     * The result may be empty but is never null.
     */
    private ArrayList<String> loadUnresolvedKeys() {
        List<AppDataKey> keys = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Unresolved.eq(true)).build().list();
        ArrayList<String> result = new ArrayList<String>();
        if (keys != null && keys.size() > 0) {
            for (AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    /**
     * Returns one entry per row, so a key stored in more than one row appears more than once.
     */
    private ArrayList<String> loadAllAvailableKeys() {
        List<AppDataKey> keys = getDAO().queryBuilder().build().list();
        ArrayList<String> result = new ArrayList<String>();
        if (keys != null && keys.size() > 0) {
            for (AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

}
