/*
 * Keeps the current user's app data keys in a local table of AppDataKey rows, each flagged as
 * selected, last selected, rejected or unresolved, and reconciles that table with the server's
 * save_keys endpoints. fetchCurrentState is the hub: it makes sure a local key exists, reads the
 * server's selected, rejected and unresolved sets, merges them with the local selection, writes
 * the result through saveAllUsedKeys and reports it. fetchSelected, fetchUnresolved and
 * updateStatus build on it, and updateStatus forwards the outcome to a registered observer through
 * notifyState, which drops repeats. Offline mode and no-network errors fall back to the local
 * table, and listeners are wrapped by RaveSafeCallbackExecutor on entry.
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
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.dao.AppDataKey;
import co.midalor.sdk.internal.dao.AppDataKeyDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a current-user observer as well, so a change of user refreshes the key state without any
 * call from the app.
 */
public class RaveAppDataKeysManagerImpl extends RaveCoreSupport implements RaveAppDataKeysManager, RaveCoreAppDataKeys,
        RaveUsersManager.RaveCurrentUserObserver {

    private final static String TAG = "RaveAppDataKeysManager";
    /**
     * Holds the wrapped observer, not the one passed in; while it is null, updateStatus sends no
     * request at all.
     */
    private RaveAppDataKeysManager.RaveAppDataKeysStateObserver stateObserver;
    /**
     * This field and the next hold the last pair handed to the observer, so notifyState can skip a
     * report that matches it.
     */
    private String lastNotifiedSelectedKey;
    private List<String> lastNotifiedUnresolvedKeys;

    public RaveAppDataKeysManagerImpl(Context context) {
        super(context);
        // Registration happens in the constructor, so userChanged can fire from the moment this
        // object exists.
        RaveUsers.addCurrentUserObserver(this);
    }

    @Override
    public void userChanged(Collection<String> changedKeys) {
        // Only a change of the raveId field triggers a refresh; other profile changes leave the
        // key state alone.
        if (changedKeys.contains("raveId")) {
            updateStatus(null);
        }
    }

    @Override
    public void setStateObserver(RaveAppDataKeysStateObserver observer) {
        if (observer != null) {
            stateObserver = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, observer);
            // Clearing the remembered pair keeps values sent to an earlier observer from
            // suppressing the first report to this one.
            lastNotifiedSelectedKey = null;
            lastNotifiedUnresolvedKeys = null;
            // if sdk is initialized, notify the new observer immediately about current state
            if (MidaLor.isInitialized()) {
                // Before initialization nothing is fetched here; the new observer waits for a
                // later updateStatus or a user change.
                updateStatus(null);
            }
        } else {
            stateObserver = null;
        }
    }

    /**
     * Clear out the local key cache.
     */
    @Override
    public void clearCache() {
        // Removes every row, flags included, so the next fetch finds an empty table and insureKey
        // generates a fresh random key.
        getDAO().deleteAll();
    }

    @Override
    public String getLastSelectedKey() {
        // Reads the LastSelected flag, not Selected; saveAllUsedKeys keeps that flag when the
        // selection is cleared, so this can return a key while the current selection is null.
        return loadLastSelectedKey();
    }

    private void notifyState(String selectedKey, List<String> unresolvedKeys) {

        // List equality is element by element and in order, so ["a","b"] after ["b","a"] still
        // counts as a change and is reported; the list reference itself is stored.
        if (!Objects.equals(selectedKey, lastNotifiedSelectedKey) ||
                !Objects.equals(unresolvedKeys, lastNotifiedUnresolvedKeys)) {
            lastNotifiedSelectedKey = selectedKey;
            lastNotifiedUnresolvedKeys = unresolvedKeys;
            stateObserver.appDataKeyStateChanged(selectedKey, unresolvedKeys);
        }
    }

    /**
     * Update the status of the selected and unresolved keys of the current user, updating
     * the last selected key in the process.
     * @param listener RaveCompletionListener
     */
    @Override
    public void updateStatus(final RaveCompletionListener listener) {
        final RaveCompletionListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        // With no observer there is nothing to notify, so the listener completes at once with no
        // error and no request is made.
        if (stateObserver == null) {
            safeListener.onComplete(null);
            return;
        }
        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, ArrayList<String> rejectedKeys, List<String> unresolvedKeys, Exception e) {
                // The caller's listener completes before the observer is told; an error still
                // leads to a notification with whatever values came back, which may be nulls.
                safeListener.onComplete((RaveException) e);
                // even if an error was received, notify state, since it might have changed
                // anyway
                if (stateObserver != null) {
                    notifyState(selectedKey, unresolvedKeys);
                }
            }
        });
    }

    // Generate a local key if none is known yet
    private void insureKey() {
        // A key is generated only when the table has no rows at all and none is selected; a table
        // holding only available keys gets none. The 36-character UUID string loses its four
        // dashes, leaving 32 hex characters.
        if (loadAllAvailableKeys().isEmpty() && loadSelectedKey() == null) {
            saveSelectedKey(UUID.randomUUID().toString().replace("-", ""));
        }
    }

    @Override
    public void fetchCurrentState(final RaveAppDataKeysStateListener listener) {

        final RaveAppDataKeysStateListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        // Ensuring a key first means the offline branch below has a last selected key to report on
        // a first run.
        insureKey();

        if (MidaLor.isOfflineMode()) {
            // Offline mode reports the last selected key, while the no-network branch below
            // reports the current selection; the two differ after a selection was cleared.
            safeListener.onComplete(loadLastSelectedKey(), loadRejectedKeys(), loadUnresolvedKeys(), null);
            return;
        }

        final String path = "/me/application/save_keys";
        Request.Builder req = getServerGateway().createJSONGETRequest(path);
        // The request is asynchronous; all state handling below runs later, in the callback.
        getServerGateway().queueRequest(req, new RaveJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject data, Exception error) {
                if (error != null) {
                    if (error instanceof RaveNoNetworkException) {
                        // A lost connection is not passed on as an error: the listener gets the
                        // locally stored state with a null exception.
                        safeListener.onComplete(loadSelectedKey(),
                                loadRejectedKeys(),
                                loadUnresolvedKeys(), null);
                        return;
                    }

                    // Any other failure reports nulls for all three values along with the error,
                    // and the local table is left as it was.
                    safeListener.onComplete(null, null, null, error);
                    return;
                }

                try {
                    // "selected" may be JSON null, but "rejected" and "unresolved" must be arrays;
                    // a missing one throws and ends up in the catch below.
                    String remoteSelection = data.isNull("selected") ? null : data.getString("selected");
                    ArrayList<String> rejected = toStringArrayList(data.getJSONArray("rejected"));
                    ArrayList<String> unresolved =
                            toStringArrayList(data.getJSONArray("unresolved"));
                    String localSelection = loadSelectedKey();
                    // From here the merge takes one of five cases by comparing the local selection
                    // with the server's: no local key, no remote key with the local one
                    // unresolved, rejected or unknown to the server, equal keys, and different
                    // keys.
                    if (localSelection == null) {
                        // No local key, so just save remote keys
                        saveAllUsedKeys(remoteSelection, rejected, unresolved);
                        safeListener.onComplete(remoteSelection, rejected, unresolved, null);
                        return;
                    }

                    if (remoteSelection == null) {
                        // The server holds the local key as unresolved, so the local selection is
                        // dropped and the user is left to choose among the unresolved keys.
                        if (unresolved.contains(localSelection)) {
                            // Just clear it and notify unresolved keys
                            saveAllUsedKeys(null, rejected, unresolved);
                            safeListener.onComplete(null, rejected, unresolved, null);
                            return;
                        }

                        if (rejected.contains(localSelection)) {
                            // The current key was rejected; select it again
                            selectKey(localSelection, null);
                            rejected.remove(localSelection);
                            saveAllUsedKeys(localSelection, rejected, unresolved);

                            safeListener.onComplete(null, rejected, unresolved, null);
                            return;
                        }
                        // So we don't have the local key on the server yet, save it up
                        createKey(localSelection, new RaveCompletionListener() {
                            @Override
                            public void onComplete(RaveException error) {
                                selectKey(localSelection, null);
                            }
                        });

                        // The local table marks the key as selected at once, without waiting for
                        // the POST or PUT to finish.
                        saveAllUsedKeys(localSelection, rejected, unresolved);
                        safeListener.onComplete(null, rejected, unresolved, null);
                        return;
                    }

                    if (localSelection.equals(remoteSelection)) {
                        // keys are the same. No problem.
                        saveAllUsedKeys(remoteSelection, rejected, unresolved);
                        safeListener.onComplete(remoteSelection, rejected, unresolved, null);
                        return;
                    }
                    // Keys differ: mark both as unresolved and let the client resolve.
                    unresolved.add(localSelection);
                    unresolved.add(remoteSelection);
                    // The PUT is sent with no listener and is not awaited; local storage and the
                    // report happen straight away.
                    unresolveKeys(null, unresolved);
                    // Passing null as the selection clears it locally, while saveAllUsedKeys keeps
                    // the last selected marker.
                    saveAllUsedKeys(null, rejected, unresolved);

                    safeListener.onComplete(null, rejected, unresolved, null);
                } catch (JSONException e) {
                    // Only JSON parsing errors are caught here; the local table may already have
                    // been changed by an earlier step.
                    safeListener.onComplete(null, null, null, new RaveException(e));
                }
            }
        });
    }

    @Override
    public void fetchUnresolved(final AppDataKeyListListener listener) {

        final AppDataKeyListListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        // Offline mode skips fetchCurrentState and with it insureKey, unlike fetchSelected and
        // fetchAvailable.
        if (MidaLor.isOfflineMode()) {
            safeListener.onComplete(loadUnresolvedKeys(), null);
            return;
        }

        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, ArrayList<String> rejectedKeys,
                                   List<String> unresolvedKeys, Exception e) {
                // A no-network exception here makes the result fall back to the locally stored
                // unresolved keys.
                if (e instanceof RaveNoNetworkException) {
                    safeListener.onComplete(loadUnresolvedKeys(), null);
                    return;
                }
                safeListener.onComplete(unresolvedKeys, e);
            }
        });
    }

    @Override
    public void fetchSelected(final AppDataKeyListener listener) {

        final AppDataKeyListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        insureKey();
        if (MidaLor.isOfflineMode()) {
            // As in fetchCurrentState, offline mode reports the last selected key and the
            // no-network branch below the current selection.
            safeListener.onComplete(loadLastSelectedKey(), null);
            return;
        }

        fetchCurrentState(new RaveAppDataKeysStateListener() {
            @Override
            public void onComplete(String selectedKey, ArrayList<String> rejectedKeys,
                                   List<String> unresolvedKeys, Exception e) {
                if (e instanceof RaveNoNetworkException) {
                    safeListener.onComplete(loadSelectedKey(), null);
                    return;
                }
                safeListener.onComplete(selectedKey, e);
            }
        });

    }

    @Override
    public void fetchAvailable(final AppDataKeyListListener listener) {
        final AppDataKeyListListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        insureKey();
        if (MidaLor.isOfflineMode()) {
            safeListener.onComplete(loadAllAvailableKeys(), null);
            return;
        }

        // This endpoint lists every key the user has on the server, apart from which one is
        // selected.
        final String path = "/me/application/save_keys/available";
        Request.Builder req = getServerGateway().createJSONGETRequest(path);
        getServerGateway().queueRequest(req, new RaveJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject data, Exception error) {

                if (error != null) {
                    if (error instanceof RaveNoNetworkException) {
                        // On a lost connection every local row's key is returned, whatever its
                        // flags.
                        safeListener.onComplete(loadAllAvailableKeys(), null);
                        return;
                    }

                    safeListener.onComplete(null, error);
                    return;
                }

                try {
                    // The server's "uuids" array becomes the local set of available keys before
                    // the listener is told.
                    ArrayList<String> available = toStringArrayList(data.getJSONArray("uuids"));
                    saveAllAvailableKeys(available);
                    safeListener.onComplete(available, null);
                } catch (JSONException e) {
                    safeListener.onComplete(null, new RaveException(e));
                }
            }
        });
    }

    private void createKey(String key, final RaveCompletionListener listener) {

        final RaveCompletionListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        // Both validators receive the wrapped listener and return false when the key fails their
        // check, ending the call with no request.
        if (!validateNotNull("key", key, safeListener)) {
            return;
        }

        if (!validateRaveId("key", key, safeListener)) {
            return;
        }

        final String path = "/me/application/save_keys";
        JSONObject postData = new JSONObject();
        try {
            // The POST body carries only the key, as {"uuid": key}.
            postData.put("uuid", key);
        } catch (JSONException e) {
            safeListener.onComplete(new RaveException(e));
            return;
        }

        Request.Builder req = getServerGateway().createJSONPOSTRequest(path, postData);
        getServerGateway().queueRequest(req, new RaveJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject data, Exception error) {
                // Creating a key changes no local row; callers update the table themselves.
                safeListener.onComplete((RaveException) error);
            }
        });
    }

    @Override
    public void selectKey(final String key, final RaveCompletionListener listener) {

        final RaveCompletionListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        if (!validateNotNull("key", key, safeListener)) {
            return;
        }

        if (!validateRaveId("key", key, safeListener)) {
            return;
        }

        // The key goes straight into the URL path; validateRaveId above is the only check on its
        // form.
        final String path = "/me/application/save_keys/%s";
        JSONObject putData = new JSONObject();
        try {
            putData.put("selected", true);
        } catch (JSONException e) {
            safeListener.onComplete(new RaveException(e));
            return;
        }

        Request.Builder req =
                getServerGateway().createJSONPUTRequest(String.format(path, key), putData);
        getServerGateway().queueRequest(req, new RaveJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject data, Exception error) {
                // The local table changes only on success; a failed PUT leaves it as it was and
                // only reports the error.
                if (error == null) {
                    // the selected key is no longer unresolved; the remaining
                    // unresolved keys are stored as rejected
                    List<String> unresolved = loadUnresolvedKeys();
                    unresolved.remove(key);
                    // Example: unresolved ["a","b"], selecting "a" stores "a" as selected and last
                    // selected, ["b"] as rejected, and no unresolved keys.
                    saveAllUsedKeys(key, unresolved, new ArrayList<String>());
                    if (stateObserver != null) {
                        // Both values are read back from the table after the write rather than
                        // taken from the variables above.
                        notifyState(loadSelectedKey(), loadUnresolvedKeys());
                    }
                }
                safeListener.onComplete((RaveException) error);
            }
        });
    }

    @Override
    public void deactivateKey(final String key, final RaveCompletionListener listener) {

        final RaveCompletionListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        if (!validateNotNull("key", key, safeListener)) {
            return;
        }
        if (!validateRaveId("key", key, safeListener)) {
            return;
        }

        final String path = "/me/application/save_keys/%s";
        Request.Builder req = getServerGateway().createJSONDELETERequest(String.format(path, key),
                null);
        getServerGateway().queueRequest(req, new RaveJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject data, Exception error) {
                if (error == null) {
                    // Only a confirmed DELETE removes the key locally, dropping every row with
                    // that key whatever its flags.
                    deleteKey(key);
                }
                safeListener.onComplete((RaveException) error);
            }
        });
    }

    @Override
    public void unresolveKeys(RaveCompletionListener listener, List<String> keys) {
        final RaveCompletionListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        // No need to send a request if there is nothing to unresolve
        if (keys == null || keys.size() < 1) {
            safeListener.onComplete(null);
            return;
        }

        final String path = "/me/application/save_keys/unresolve";
        JSONObject putData = new JSONObject();
        try {
            // Sent as {"app_data_keys": [...]} in the list's order; the local table is not changed
            // here.
            putData.put("app_data_keys", new JSONArray(keys));
        } catch (JSONException e) {
            safeListener.onComplete(new RaveException(e));
            return;
        }

        Request.Builder req = getServerGateway().createJSONPUTRequest(path, putData);
        getServerGateway().queueRequest(req, new RaveJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject data, Exception error) {
                safeListener.onComplete((RaveException) error);
            }
        });
    }

    @Override
    public void fetchUserKey(String raveId, final AppDataKeyListener listener) {
        final AppDataKeyListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        // The validators take a completion listener, so this adapter turns their error into a key
        // listener result with a null key.
        if (!validateNotNull("raveId", raveId, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                safeListener.onComplete(null, exception);
            }
        })) {
            return;
        }

        if (!validateRaveId("raveId", raveId, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                safeListener.onComplete(null, exception);
            }
        })) {
            return;
        }

        final String path = "/users/%s/save_key";
        Request.Builder req = getServerGateway().createJSONGETRequest(String.format(path, raveId));
        getServerGateway().queueRequest(req, new RaveJSONObjectCallback() {
            @Override
            public void onComplete(JSONObject data, Exception error) {
                if (error != null) {
                    safeListener.onComplete(null, error);
                    return;
                }

                try {
                    // The response must hold "uuid"; if it is missing the exception is caught and
                    // reported with a null key. The error passed here is always null.
                    safeListener.onComplete(data.getString("uuid"), error);
                } catch (Exception e) {
                    safeListener.onComplete(null, new RaveException(e));
                }
            }
        });
    }

    @Override
    public void fetchUserKeySet(List<String> raveIds, final AppDataKeySetListener listener) {
        final AppDataKeySetListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        // Only the list itself is checked for null; each id is copied as it is, and an empty list
        // still sends a request with an empty array.
        if (!validateNotNull("raveIds", raveIds, new RaveCompletionListener() {
            @Override
            public void onComplete(RaveException exception) {
                safeListener.onComplete(null, exception);
            }
        })) {
            return;
        }

        final JSONObject payload = new JSONObject();
        final JSONArray raveIdJsonArray = new JSONArray();

        for (String raveId : raveIds) {
            raveIdJsonArray.put(raveId);
        }

        try {
            payload.put("user_uuids", raveIdJsonArray);

            final String path = "/application/users/save_keys";
            Request.Builder req = getServerGateway().createJSONPOSTRequest(path, payload);
            getServerGateway().queueRequest(req, new RaveJSONObjectCallback() {
                @Override
                public void onComplete(JSONObject data, Exception error) {
                    if (error != null) {
                        safeListener.onComplete(null, error);
                        return;
                    }

                    try {
                        List<RaveAppDataKeyUserPair> pairs = new ArrayList<>();
                        // Each "key_sets" entry must hold "user_uuid" and "app_data_key_uuid";
                        // pairs keep the server's order, and any missing field fails the whole
                        // result.
                        JSONArray jsonArray = data.getJSONArray("key_sets");
                        JSONObject currentObject;
                        int i = 0;
                        while (i < jsonArray.length()) {
                            currentObject = jsonArray.getJSONObject(i);
                            pairs.add(new RaveAppDataKeyUserPair(
                                    currentObject.getString("user_uuid"),
                                    currentObject.getString("app_data_key_uuid")));
                            ++i;
                        }
                        safeListener.onComplete(pairs, error);
                    } catch (Exception e1) {
                        safeListener.onComplete(null, new RaveException(e1));
                    }
                }
            });
        } catch (JSONException e) {
            // Only a failure while building the payload lands here; request errors come through
            // the callback above.
            safeListener.onComplete(null, new RaveException(e));
        }
    }

    @Override
    public void fetchUserKeySetForContacts(AppDataKeySetListener listener) {
        List<String> raveIds = new ArrayList<>();
        // Ids are gathered in the order of the contact list and may repeat if two contacts share a
        // user; the listener is wrapped inside fetchUserKeySet.
        List<RaveContact> contacts = MidaLor.contactsManager.getAll();
        for (RaveContact contact : contacts) {
            raveIds.add(contact.getUser().getRaveId());
        }
        fetchUserKeySet(raveIds, listener);
    }

    /**
     * Keeps order and duplicates; getString throws JSONException for an index it cannot read as a
     * string.
     */
    protected ArrayList<String> toStringArrayList(JSONArray jsonArray) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    private AppDataKeyDao getDAO() {
        // Resolved through MidaLor on every call rather than cached.
        return MidaLor.getManager().getMediator().getDaoSession().getAppDataKeyDao();
    }

    private void saveAllUsedKeys(String selected, List<String> rejected,
                                 List<String> unresolved) {
        // The old last selected key is remembered only when no new selection is given, because a
        // new selection becomes the last selected key itself.
        String lastSelected = selected == null ? loadLastSelectedKey() : null;
        // Remove any existing selected, rejected and unresolved ones
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Selected.eq(true)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Rejected.eq(true)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Unresolved.eq(true)).buildDelete()
                .executeDeleteWithoutDetachingEntities();

        // If anyone has the same key, delete and replace
        ArrayList<String> all = new ArrayList<>();
        all.add(selected);

        // Both lists must be non-null here, since addAll would throw before the null checks below
        // are reached.
        all.addAll(rejected);
        all.addAll(unresolved);
        // Rows for the incoming keys are removed whatever their flags, so the inserts below do not
        // stack on old rows.
        getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.in(all)).buildDelete()
                .executeDeleteWithoutDetachingEntities();

        if (selected != null) {
            // Only one row should carry LastSelected, so the old marker is cleared before the new
            // selection takes it.
            getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.LastSelected.eq(true))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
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
                // A key listed both as rejected and as unresolved gets two separate rows, one for
                // each flag.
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
        // Example: "a" was selected, then saveAllUsedKeys(null, [], ["x"]) deletes its row;
        // lastSelected is "a", no marker remains, so a row for "a" flagged LastSelected is
        // inserted. If "a" had come back as unresolved, that row is reused and keeps its flag.
        if (lastSelected != null && loadLastSelectedKey() == null) {
            List<AppDataKey> rows = getDAO().queryBuilder().where(AppDataKeyDao.Properties.Key.eq(lastSelected)).limit(1).build().list();
            AppDataKey row = (rows == null || rows.isEmpty()) ? new AppDataKey() : rows.get(0);
            row.setKey(lastSelected);
            row.setLastSelected(true);
            getDAO().insertOrReplace(row);
        }
    }

    private void saveAllAvailableKeys(ArrayList<String> available) {
        // A null list is ignored and leaves the table as it is.
        if (available != null) {
            // Delete keys that are no longer available
            getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.Key.notIn(available))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            List<AppDataKey> existing = getDAO().queryBuilder().build().list();
            HashSet<String> existingKeys = new HashSet<>();
            for (AppDataKey dataKey : existing) {
                existingKeys.add(dataKey.getKey());
            }
            // Example: local rows "a" (selected) and "z", available ["a","b"]: "z" is deleted, "a"
            // keeps its flags, and "b" is added with no flags.
            for (String key : available) {
                if (!existingKeys.contains(key)) {
                    // If a key does not exist, add it
                    AppDataKey dataKey = new AppDataKey();
                    dataKey.setKey(key);
                    getDAO().insert(dataKey);
                }
            }
        }
    }
    
    private void saveSelectedKey(String key) {
        // A null key is ignored; any existing row for the same key is removed first, so the key
        // ends up in one row.
        if(key != null) {
            // If anyone has the same key, delete and replace
            getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.Key.eq(key))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            List<AppDataKey> selectedKeys = getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.Selected.eq(true)).build().list();
            if(selectedKeys != null) {
                for(AppDataKey selectedKey : selectedKeys) {
                    selectedKey.setSelected(false);
                }
            }
            // insert new key
            AppDataKey dataKey = new AppDataKey();
            dataKey.setKey(key);
            dataKey.setSelected(true);
            // LastSelected is set only for a non-empty key; the 32-character keys from insureKey
            // always get it.
            if(dataKey.getKey().length() > 0) {
                dataKey.setLastSelected(true);
            }
            getDAO().insert(dataKey);
        }
    }

    /**
     * Deletes every row for the key whatever its flags; a null key is ignored.
     */
    private void deleteKey(String key) {
        if (key != null) {
            getDAO().queryBuilder()
                    .where(AppDataKeyDao.Properties.Key.eq(key))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Returns the key of the first row with the Selected flag, or null when none has it.
     */
    private String loadSelectedKey() {
        List<AppDataKey> keys = getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Selected.eq(true)).limit(1).build().list();
        if (keys != null && keys.size() > 0) {
            return keys.get(0).getKey();
        } else {
            return null;
        }
    }

    private String loadLastSelectedKey() {
        List<AppDataKey> keys = getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.LastSelected.eq(true)).limit(1).build().list();
        if (keys != null && keys.size() > 0) {
            return keys.get(0).getKey();
        } else {
            return null;
        }
    }

    /**
     * Returns an empty list, never null, when no row is flagged rejected.
     */
    private ArrayList<String> loadRejectedKeys() {
        List<AppDataKey> keys = getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Rejected.eq(true)).build().list();
        ArrayList<String> result = new ArrayList<>();
        if (keys != null && keys.size() > 0) {
            for (AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    private ArrayList<String> loadUnresolvedKeys() {
        List<AppDataKey> keys = getDAO().queryBuilder()
                .where(AppDataKeyDao.Properties.Unresolved.eq(true)).build().list();
        ArrayList<String> result = new ArrayList<>();
        if (keys != null && keys.size() > 0) {
            for (AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }

    /**
     * Takes every row whatever its flags, so selected, rejected and unresolved keys appear too,
     * once for each row.
     */
    private ArrayList<String> loadAllAvailableKeys() {
        List<AppDataKey> keys = getDAO().queryBuilder().build().list();
        ArrayList<String> result = new ArrayList<>();
        if (keys != null && keys.size() > 0) {
            for (AppDataKey key : keys) {
                result.add(key.getKey());
            }
        }
        return result;
    }
}
