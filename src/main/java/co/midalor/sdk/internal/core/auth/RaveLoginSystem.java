/*
 * Drives the SDK's login flow as a chain of asynchronous actions. Each action reports a result
 * state, and the table built in the constructor picks the next action from it; the chain ends when
 * the done action runs, and only then is the caller's listener fired. A typical chain restores the
 * stored user, checks cross-app login (CAL) data, tries token migration from connect plugins,
 * falls back to a guest user, then makes sure a session exists before refreshing app data keys.
 * The stored user (id, sid, state, logout flag) lives in one preferences file, read and written
 * through getMetaUser and saveMetaUser, while the CAL state lives in a second file. While the
 * running flag is set, new requests are queued and started one by one as each chain reaches done,
 * unless the caller forces them.
 */
package co.midalor.sdk.internal.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.RaveCrossAppLoginManager;
import co.midalor.sdk.internal.core.RaveAuthenticationManagerImpl;
import co.midalor.sdk.internal.core.RaveCoreAppDataKeys;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.RaveCoreLeaderboards;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.sdk.internal.dao.Leaderboard;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.util.logger.RaveLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class is responsible for handling login/logout scenarios.
 */
public class RaveLoginSystem extends RaveCoreSupport {
    private static final String TAG = "RaveLoginSystem";

    /**
     * Preferences file that holds the stored user and any queued merge. Writing a null string here
     * removes the key, so a later read falls back to its default.
     */
    private static final String SHARED_PREFERENCES_NAME = "RaveLoginManager";
    private static final String SHARED_PREF_KEY_DISPLAYNAME = "co.midalor.sdk.displayname";
    private static final String SHARED_PREF_KEY_USERNAME = "co.midalor.sdk.username";
    private static final String SHARED_PREF_KEY_SID = "co.midalor.sdk.sid";
    private static final String SHARED_PREF_KEY_RAVEID = "co.midalor.sdk.raveid";
    /**
     * Older boolean flags that are read only when no state string is stored; saveMetaUser always
     * writes the state string instead of these.
     */
    private static final String SHARED_PREF_KEY_IS_ANON = "co.midalor.sdk.isanon";
    private static final String SHARED_PREF_KEY_IS_PERSONALIZED = "co.midalor.sdk.ispersonalized";
    private static final String SHARED_PREF_KEY_IS_LOGGED_OUT = "co.midalor.sdk.isloggedout";
    private static final String SHARED_PREF_KEY_USERSTATE = "co.midalor.sdk.userstate";
    private static final String SHARED_PREF_KEY_TWO_FACTOR = "co.midalor.sdk.twofactorenabled";
    /**
     * Pending merge, written when a merge could not reach the network and replayed by the session
     * check. Both keys must be set for getQueuedMergeItem to return an item.
     */
    private static final String SHARED_PREF_KEY_QUEUED_MERGE_SID = "co.midalor.sdk.queued_merge_sid";
    private static final String SHARED_PREF_KEY_QUEUED_MERGE_UUID = "co.midalor.sdk.queued_merge_uuid";

    /**
     * Kept in its own file, apart from the user keys, so clearMetaUser and clearCache never touch
     * it. The value is an enum ordinal, so reordering the CAL state constants changes how stored
     * values read back.
     */
    private static final String STATIC_SHARED_PREFERENCES_NAME = "RaveLoginManager.static";
    private static final String STATIC_SHARED_PREFERENCES_CAL_STATE = "co.midalor.sdk.calstate";

    private RaveAuthenticationManagerImpl authMgr;
    private RaveCrossAppLoginManager calManager;
    private RaveAuthRESTAPI restAPI;

    /**
     * First-in first-out list of start actions requested while a chain is running. Every access to
     * it synchronizes on the list itself.
     */
    private ArrayList<ActionQueueItem> actionQueue;

    /**
     * Maps each result constant to the action that runs next. Every result except Done needs an
     * entry here. An unmapped result stops the chain without clearing running and without calling
     * the listener.
     */
    private HashMap<ResultState, RaveLoginAction> stateMap;

    private RestoreUserAction restoreUser;
    private InferLoginAction inferLogin;
    private CALAction cal;
    private AutoGuestLoginAction autoGuestLogin;
    private CheckSessionAction checkSession;
    private AppDataKeysUpdateAction appDataKeysUpdateStatus;

    /**
     * Set when a chain starts and cleared only by the done action; while it is set,
     * runRaveLoginAction queues requests that are not forced.
     */
    private boolean running;

    private boolean logOutWhileRunning;

    /**
     * Tells whether the current user has been refreshed from the server. When it is false,
     * RestoreUserAction fetches the user once; a failed refresh in onNewSID or a logout sets it
     * back to false.
     */
    private boolean haveCurrentUserData;

    /**
     * In-memory id for an anonymous user, chosen by initVolatileRaveId before any id is stored.
     * The done action clears it, so it lasts for at most one chain.
     */
    private String temporaryVolatileRaveId;
    /**
     * True only when the volatile id was newly generated rather than taken from stored or CAL
     * data. AutoGuestLoginAction then reuses it once as the guest id and clears this flag.
     */
    private boolean isVolatileRaveIdPendingRegistration;

    /**
     * Creates one instance of each action and wires the transition table. The actions keep no
     * per-run fields, so sharing them across runs is fine. Fresh install example: restore gives
     * NothingToRestore, then CAL gives NoCAL, infer gives NoInferData, guest login gives
     * MadeGuest, the session check gives HaveSession, and the app data keys update gives Done.
     */
    public RaveLoginSystem(Context context, RaveAuthenticationManagerImpl authMgr, RaveAuthRESTAPI restAPI) {
        super(context);
        this.authMgr = authMgr;
        this.restAPI = restAPI;
        actionQueue = new ArrayList<>();
        stateMap = new HashMap<>();
        restoreUser = new RestoreUserAction();
        inferLogin = new InferLoginAction();
        cal = new CALAction();
        autoGuestLogin = new AutoGuestLoginAction();
        checkSession = new CheckSessionAction();
        appDataKeysUpdateStatus = new AppDataKeysUpdateAction();
        // The done action exists only inside the table, so a chain can reach it only through a
        // mapped result. It is the one action that clears running and passes completion on to the
        // caller.
        DoneRaveLoginAction done = new DoneRaveLoginAction();
        haveCurrentUserData = false;

        // An authenticated user skips the CAL check and goes straight to plugin token migration.
        stateMap.put(RestoreUserActionResultState.DidRestoreAuthenticatedUser, inferLogin); // Will still run inferLogin
        stateMap.put(RestoreUserActionResultState.DidRestoreAnonymousUser, cal);
        stateMap.put(RestoreUserActionResultState.NothingToRestore, cal);
        // In subscription mode RestoreUserAction has already cleared the stored user before
        // reporting this result, so CAL runs with no local id.
        stateMap.put(RestoreUserActionResultState.DidRestoreWrongUserOnSubscription, cal);
        stateMap.put(RestoreUserActionResultState.DidLogout, autoGuestLogin);
        // A restored user without a sid goes straight to the session check, which creates a sid.
        stateMap.put(RestoreUserActionResultState.SessionMissing, checkSession);

        stateMap.put(CALActionResultState.CALFound, inferLogin);
        stateMap.put(CALActionResultState.NoCAL, inferLogin);
        stateMap.put(CALActionResultState.DidLogout, autoGuestLogin);
        stateMap.put(CALActionResultState.CALDisabled, autoGuestLogin);
        // A CAL user with two-factor is not signed in from shared data; the chain falls back to
        // plugin token migration instead.
        stateMap.put(CALActionResultState.TwoFactorEncountered, inferLogin);

        // A successful inference still passes through the session check so that a sid is confirmed
        // or created.
        stateMap.put(InferLoginActionResultState.DidInfer, checkSession);
        stateMap.put(InferLoginActionResultState.NoInferData, autoGuestLogin);
        stateMap.put(InferLoginActionResultState.RecoverableError, autoGuestLogin);
        stateMap.put(InferLoginActionResultState.Offline, autoGuestLogin);
        stateMap.put(InferLoginActionResultState.DidLogout, autoGuestLogin);

        stateMap.put(AutoGuestLoginActionResultState.MadeGuest, checkSession);
        stateMap.put(AutoGuestLoginActionResultState.Complete, checkSession);

        // Only a chain that ends with a session refreshes app data keys. Sessionless goes straight
        // to done.
        stateMap.put(CheckSessionActionResultState.HaveSession, appDataKeysUpdateStatus);
        stateMap.put(CheckSessionActionResultState.Sessionless, done);
        // FatalError follows clearCache in the session check, which rebuilds the stored user from
        // just the logout flag. The guest login then runs and hands control back to the session
        // check.
        stateMap.put(CheckSessionActionResultState.FatalError, autoGuestLogin);

        stateMap.put(AppDataKeysState.Done, done);

        calManager = new RaveCrossAppLoginManager(context);
    }

    /**
     * Besides passing the context on, this probes CAL once with no user while the stored state is
     * still STATE_NONE. If the probe has permission, the state becomes STATE_ENABLED, so later
     * setContext calls skip the probe.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        calManager.setContext(context);
        RaveAuthenticationManager.RaveCALState calState = getCALState();
        if (calState == RaveAuthenticationManager.RaveCALState.STATE_NONE) {
            RaveCrossAppLoginManager.CALResult calData = calManager.update(null, RaveUser.RaveUserState.NONE, false);
            if (!calData.noPermission) {
                saveCALState(RaveAuthenticationManager.RaveCALState.STATE_ENABLED);
            }
        }
    }

    /**
     * Runs the login flow, starting by restoring the user.
     */
    public void onStart(RaveCompletionListener callback) {
        // This is not forced, so if a chain is already running, this full chain waits in the queue
        // until that one reaches done. didInitialize and didNetworkChange start the same chain.
        runRaveLoginAction(restoreUser, callback, false);
    }

    /**
     * Runs the login flow after initialization: restore the user, check CAL, try to infer login
     * credentials and finally log in as a guest user if no credentials exist.
     */
    public void didInitialize(RaveCompletionListener callback) {
        runRaveLoginAction(restoreUser, callback, false);
    }

    /**
     * Runs the login flow again after a network change.
     */
    public void didNetworkChange(RaveCompletionListener callback) {
        runRaveLoginAction(restoreUser, callback, false);
    }

    /**
     * Handles a logout: resets the cache and logs in as guest user if enabled.
     */
    public void didLogOut(RaveCompletionListener callback) {
        // A chain already in flight keeps running; only the flag is set. The guest login below is
        // not forced, so it is queued behind that chain.
        if (running) {
            logOutWhileRunning = true;
        }
        // First order of business, clear the cache.
        MidaLor.getManager().getCachePolicy().onLogout();

        // Then, attempt to login as guest user.
        runRaveLoginAction(autoGuestLogin, callback, false);
    }

    /**
     * Forced, so the session check starts at once even in the middle of a chain instead of waiting
     * in the queue. With the sid removed, the check creates a new session for the stored id.
     */
    public void invalidSID(RaveCompletionListener callback) {
        // Drop the stored sid so that the session check creates a new one.
        RaveMetaUser u = getMetaUser();
        u.setSid(null);
        saveMetaUser(u);
        runRaveLoginAction(checkSession, callback, true);
    }

    /**
     * Runs the cross app login check.
     */
    public void checkCAL(RaveCompletionListener callback) {
        runRaveLoginAction(cal, callback, false);
    }

    /**
     * Reads the stored ordinal. It gives STATE_NONE when nothing is stored or when no context is
     * set.
     */
    public RaveAuthenticationManager.RaveCALState getCALState() {
        SharedPreferences prefs = getStaticSharedPrefs();
        if (prefs != null) {
            return RaveAuthenticationManager.RaveCALState.getState(prefs.getInt(STATIC_SHARED_PREFERENCES_CAL_STATE, RaveAuthenticationManager.RaveCALState.STATE_NONE.ordinal()));
        }
        return RaveAuthenticationManager.RaveCALState.STATE_NONE;
    }

    /**
     * Opting back in resets the state to STATE_NONE rather than STATE_ENABLED, so the next
     * setContext probe or CAL action decides the state again.
     */
    public void setCALOptOut(boolean optOut) {
        if (optOut) {
            saveCALState(RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT);
        } else {
            saveCALState(RaveAuthenticationManager.RaveCALState.STATE_NONE);
        }
    }

    /**
     * Does nothing when there is no context, so the state is not saved in that case.
     */
    private void saveCALState(RaveAuthenticationManager.RaveCALState state) {
        SharedPreferences prefs = getStaticSharedPrefs();
        if (prefs != null) {
            prefs.edit().putInt(STATIC_SHARED_PREFERENCES_CAL_STATE, state.ordinal()).apply();
        }
    }

    /**
     * Marking the data as present makes RestoreUserAction skip its server refresh.
     */
    public void setHasCurrentUserData(boolean has) {
        haveCurrentUserData = has;
    }

    /**
     * Stores a new sid and refreshes the current user. If the current user changed, plugin data
     * and the cache are reset for the new user.
     *
     * @param newSID              the new sid
     * @param oldTokenProviderKey key of the plugin whose data is kept when the user changed without a merge
     * @param merged              whether the user change came from a merge
     * @param callback            completion callback
     */
    public void onNewSID(String newSID, final String oldTokenProviderKey, boolean merged, final RaveCompletionListener callback) {
        RaveLog.d(TAG, "onNewSID " + newSID);

        RaveMetaUser u = getMetaUser();
        u.setSid(newSID);
        saveMetaUser(u);

        // Also, run an updateCurrent to explicity get a new user.
        String lastRaveID = MidaLor.getCurrentUser() == null ? null : MidaLor.getCurrentUser().getRaveId();
        // The id captured before the refresh is compared with the id after it. If they differ,
        // handleUserChanged resets plugin data and the cache. This also happens when there was no
        // current user before, because then the captured id is null. After a successful refresh
        // the current user must be non-null.
        MidaLor.usersManager.updateCurrent(exception -> {
            // A failed refresh marks the user data as stale, so the next restore fetches it again;
            // the listener still receives the error.
            if (exception != null) {
                haveCurrentUserData = false;
            } else {
                haveCurrentUserData = true;
                if (!MidaLor.getCurrentUser().getRaveId().equals(lastRaveID)) {
                    handleUserChanged(oldTokenProviderKey, merged);
                }
            }

            if (callback != null) {
                callback.onComplete(exception);
            }
        });
    }

    /**
     * Updates the stored meta user and CAL data from an updated user.
     *
     * @param user
     * @param callback completion callback
     */
    public void onUserUpdated(User user, RaveCompletionListener callback) {
        RaveMetaUser u = getMetaUser();

        // This check must run before updateMetaUser, because that call overwrites the stored state
        // it compares against.
        boolean userStateChanged = checkForUserStateChange(user, u);

        // Update the meta user.
        updateMetaUser(u, user);

        // Save this data.
        saveMetaUser(u);

        // Only update the CAL data when the user hasn't logged out, or when the CAL mode is subscription.
        if (!u.didLogOut() || (RaveSettings.get(RaveSettings.General.CALMode).equals("subscription"))) {
            // CAL data is shared with other apps. The server state string is mapped to an account
            // state first, and a null two-factor flag is saved as false.
            calManager.save(getContext(), user.getUsername(), user.getDisplayName(), user.getUuid(), getAccountState(user.getState()), getTwoFactorEnabled(user.getTwoFactorEnabled()));
        }

        // Fires the logged-in event and moves leaderboard high scores cached for the anonymous
        // user onto the new account.
        if (userStateChanged) {
            // Fire off a call to the login status listeners informing them that the user has logged in.
            ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN);

            // Transfer anonymous scores to the logged in user.
            transferAnonScoresToLoggedInUser();
        }

        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /**
     * Returns true in two cases: there is no stored id yet but the server user has a uuid, or the
     * stored state is ANONYMOUS and the server now reports "authenticated". Example: stored
     * ANONYMOUS with server "authenticated" gives true; stored PERSONALIZED with the same server
     * state gives false.
     */
    public boolean checkForUserStateChange(User user, RaveMetaUser metaUser) {
        RaveLog.d(TAG, "onUserUpdated meta=" + metaUser.getState() + " user=" + user.getState());
        boolean newUser = (metaUser.getRaveId() == null && user.getUuid() != null);
        boolean stateChanged = (metaUser.getState() == RaveUser.RaveUserState.ANONYMOUS && user.getState() != null && user.getState().equals("authenticated"));
        return newUser || stateChanged;
    }

    /**
     * Removes the stored sid.
     */
    public void onSIDDeleted(RaveCompletionListener callback) {
        // Keeps the rest of the stored user, so the next session check creates a new session for
        // the same id.
        RaveMetaUser u = getMetaUser();
        u.setSid(null);

        saveMetaUser(u);

        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /**
     * The order matters here. The logout flag is saved first, and clearCache carries that flag
     * over, so the guest login started by didLogOut and any later restore see a logged-out user.
     */
    public void logOutAndClearCache(final RaveCompletionListener callback) {
        RaveMetaUser u = getMetaUser();
        u.setDidLogOut(true);
        saveMetaUser(u);

        clearCache(false);
        haveCurrentUserData = false;

        ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT);

        // Then, invoke didlogout, which will login as guest user if necessary.
        didLogOut(callback);

    }

    /**
     * Replaces the stored user with a new one that carries over only the logout flag from the old
     * one. Plugin tokens are also wiped unless preserveTokens is true.
     */
    public void clearCache(boolean preserveTokens) {
        RaveMetaUser oldUser = getMetaUser();
        saveMetaUser(new RaveMetaUser(oldUser.didLogOut()));
        if (!preserveTokens) {
            authMgr.getPluginPersistenceManager().clear();
        }
    }

    /**
     * This is called when the current user has changed.
     */
    private void handleUserChanged(String oldTokenProviderKey, boolean merged) {
        RaveLog.d(TAG, "User changed");
        // When merged is true, no plugin data is cleared; otherwise only the plugin keyed by
        // oldTokenProviderKey keeps its data.
        if (!merged) {
            // Delete all plugin data except the given plugin's.
            authMgr.getPluginPersistenceManager().clearExcept(oldTokenProviderKey);
        }

        // Reset the cache for the new user context.
        MidaLor.getManager().getCachePolicy().resetForNewUser();
    }

    /**
     * Runs a RaveLoginAction, or queues it if another action is running.
     */
    public void runRaveLoginAction(RaveLoginAction nextAction, final RaveCompletionListener callback, boolean forceExecute) {
        // A queued item keeps its own listener. It runs later as a new chain once the current
        // chain reaches done, in the order it was queued.
        if (!running || forceExecute) {
            runNextRaveLoginAction(nextAction, callback);
        } else {
            synchronized (actionQueue) {
                ActionQueueItem i = new ActionQueueItem();
                i.action = nextAction;
                i.listener = callback;
                actionQueue.add(i);
            }
        }
    }

    /**
     * Pairs a queued start action with the listener that must receive the result of its chain.
     */
    private static class ActionQueueItem {
        RaveLoginAction action;
        RaveCompletionListener listener;
    }

    /**
     * Each step gets a fresh ActionComplete, so the repeated-completion guard applies per action
     * run. The same caller listener is passed along every step and is called only at done. Queued
     * chains start from inside the done callback, so each new chain begins on the stack of the
     * previous completion.
     */
    private void runNextRaveLoginAction(final RaveLoginAction nextAction, final RaveCompletionListener callback) {
        running = true;
        nextAction.run(new RaveLoginAction.ActionComplete() {
            private boolean completeCalled;

            @Override
            public void actionComplete(final ResultState resultState) {
                // Ensure that actionComplete is to only be called once, so we don't get some infinite loop going on!

                if (completeCalled) {
                    RaveLog.e(TAG, "Invalid state action - actionComplete already called!", new Exception());
                }

                completeCalled = true;

                // The done action clears running before it reports, so a listener that starts a
                // new flow here runs that flow at once instead of queuing it.
                if (resultState == DoneActionResultState.Done) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }

                    ActionQueueItem nextItem = null;
                    synchronized (actionQueue) {
                        if (actionQueue.size() > 0) {
                            // Removing index 0 makes the queue first-in first-out.
                            nextItem = actionQueue.remove(0);
                        }
                    }
                    // Leave the synchronized block before calling runNextRaveLoginAction.
                    if (nextItem != null) {
                        runNextRaveLoginAction(nextItem.action, nextItem.listener);
                    }
                    return;
                }

                // Figure out what to do next.
                RaveLog.d(TAG, nextAction.getClass().getSimpleName() + " returned result " + resultState);
                // Lookup uses the result constant itself. Constants from different enums never
                // collide, even with the same name: DoneActionResultState.Done and
                // AppDataKeysState.Done are separate keys.
                RaveLoginAction nextRaveLoginAction = stateMap.get(resultState);
                if (nextRaveLoginAction == null) {
                    System.out.println("Next RaveLoginAction is null - wtf!");
                    return;
                }

                // Now let's run the next action!!!!
                runNextRaveLoginAction(nextRaveLoginAction, callback);

            }
        });

    }

    /**
     * Marker interface for every action's result enum, so that a single table can key on all of
     * them.
     */
    interface ResultState {
    }

    /**
     * One step of the chain. run must end by calling actionComplete exactly once, either directly
     * or later from an async callback.
     */
    interface RaveLoginAction {
        void run(ActionComplete callback);

        interface ActionComplete {
            // This method must be called only once per action!
            void actionComplete(ResultState result);
        }
    }

    /**
     * The only result that runNextRaveLoginAction handles itself rather than looking up in the
     * table.
     */
    enum DoneActionResultState implements ResultState {
        Done
    }

    /**
     * Clears the volatile id and the running flag before reporting, so the next chain starts from
     * a clean state.
     */
    private class DoneRaveLoginAction implements RaveLoginAction {
        @Override
        public void run(ActionComplete completeCallback) {
            temporaryVolatileRaveId = null;

            RaveLog.d(TAG, "Done");

            if (logOutWhileRunning) {
            }

            running = false;

            completeCallback.actionComplete(DoneActionResultState.Done);
        }
    }

    enum RestoreUserActionResultState implements ResultState {
        DidRestoreAuthenticatedUser,
        DidRestoreAnonymousUser,
        NothingToRestore,
        SessionMissing,
        DidRestoreWrongUserOnSubscription,
        DidLogout
    }

    /**
     * Decides, from stored data, where the chain resumes. The steps run in order: no stored id
     * ends the restore; subscription CAL mode clears the stored user; before SDK init the stored
     * user becomes the current user; if data is stale and the SDK is online, a missing sid goes to
     * the session check, while a present sid triggers a refresh; finally the logout flag and the
     * state pick the result.
     */
    private class RestoreUserAction implements RaveLoginAction {
        @Override
        public void run(ActionComplete complete) {
            RaveMetaUser metaUser = getMetaUser();
            if (metaUser.getRaveId() == null) {
                complete.actionComplete(RestoreUserActionResultState.NothingToRestore);
                return;
            }

            // In subscription mode a stored user is never restored here; it is cleared, and CAL
            // runs next.
            if (RaveSettings.get(RaveSettings.General.CALMode).equals("subscription")) {
                clearMetaUser();
                complete.actionComplete(RestoreUserActionResultState.DidRestoreWrongUserOnSubscription);
                return;
            }

            // Before init there is no current user yet, so one is built from the stored fields and
            // the logged-in event fires without any network call.
            if (!MidaLor.isInitialized()) {
                // Set the current user from the stored meta user.
                saveToCurrentUser(buildUserFromMetaUser(metaUser), null, true);

                ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN);
                if (metaUser.getState() != RaveUser.RaveUserState.ANONYMOUS
                        && RaveSettings.getAsBoolean(RaveSettings.WelcomeBackToast.ShowOnAppStartup)) {
                    RaveToast.showWelcomeToast(getContext(), false);
                }
            }

            if (!haveCurrentUserData) {
                RaveLog.d(TAG, "Do not have current user data");
                // In offline mode the stored data is used as it is, even without a sid.
                if (!MidaLor.isOfflineMode()) {
                    if (metaUser.getSid() == null) {
                        complete.actionComplete(RestoreUserActionResultState.SessionMissing);
                        return;
                    } else {
                        // The refresh error is ignored and the data is marked present either way.
                        // The stored user is then read again instead of reusing metaUser, so
                        // anything saved during the refresh is seen.
                        MidaLor.usersManager.updateCurrent(e -> {
                            haveCurrentUserData = true;
                            RaveMetaUser newMetaUser = getMetaUser();
                            handleMetaUserCompletion(newMetaUser, complete);
                        });
                        return;
                    }
                }
            } else {
                RaveLog.d(TAG, "Have current user data");
            }

            handleMetaUserCompletion(metaUser, complete);
        }

        /**
         * The logout flag takes priority over the state. PERSONALIZED and NONE count as anonymous
         * here and lead on to CAL.
         */
        private void handleMetaUserCompletion(RaveMetaUser metaUser, ActionComplete complete) {
            if (metaUser.didLogOut()) {
                complete.actionComplete(RestoreUserActionResultState.DidLogout);
                return;
            }

            if (metaUser.getState() == RaveUser.RaveUserState.AUTHENTICATED) {
                complete.actionComplete(RestoreUserActionResultState.DidRestoreAuthenticatedUser);
            } else {
                complete.actionComplete(RestoreUserActionResultState.DidRestoreAnonymousUser);
            }
        }
    }

    enum InferLoginActionResultState implements ResultState {
        DidInfer,
        NoInferData,
        RecoverableError,
        Offline,
        DidLogout
    }

    /**
     * Tries plugin token migration. Success is judged only by whether the SDK is authenticated
     * after the attempts, not by the error passed back.
     */
    private class InferLoginAction implements RaveLoginAction {
        @Override
        public void run(ActionComplete complete) {
            // For inferLogin, let's just look to see if inferred attempts might succeed.
            if (areRaveConnectPluginAttemptsAvailable()) {
                if (!MidaLor.isOfflineMode()) {
                    if (getMetaUser().didLogOut()) {
                        complete.actionComplete(InferLoginActionResultState.DidLogout);
                        return;
                    }

                    attemptInferredLogin(authMgr.getConnectPlugins().iterator(), new RaveCompletionListener() {
                        @Override
                        public void onComplete(RaveException e) {
                            MidaLor.getProgress().dismiss();
                            // The error given to this listener is not inspected: DidInfer depends
                            // only on MidaLor.isAuthenticated().
                            if (MidaLor.isAuthenticated()) {
                                complete.actionComplete(InferLoginActionResultState.DidInfer);
                            } else {
                                complete.actionComplete(InferLoginActionResultState.RecoverableError);
                            }
                        }
                    });
                } else {
                    complete.actionComplete(InferLoginActionResultState.Offline);
                }
            } else {
                complete.actionComplete(InferLoginActionResultState.NoInferData);
            }
        }

        /**
         * Pre-check that returns true if any plugin reports migratable token data, so the later
         * walk is started only when at least one candidate exists.
         */
        private boolean areRaveConnectPluginAttemptsAvailable() {
            Collection<RaveConnectPlugin> plugins = (Collection<RaveConnectPlugin>) MidaLor.authenticationManager.getConnectPlugins();
            for (RaveConnectPlugin provider : plugins) {
                if (provider.hasMigratableTokenData()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Precondition: the iterator has a next element. A plugin with no migratable data, or one
         * that already holds a token, is skipped. If a plugin's import policy refuses, the walk
         * ends with a null error without trying later plugins. Example with plugins A (no data), B
         * (migrates), C: A is skipped, B's success ends the walk, and C is never tried.
         */
        private void attemptInferredLogin(Iterator<?> iterator, RaveCompletionListener callback) {
            RaveConnectPlugin currentProvider = (RaveConnectPlugin) iterator.next();
            if (!currentProvider.hasMigratableTokenData() || currentProvider.getCurrentToken() != null) {
                attemptInferredDoNextOrDone(iterator, callback);
                return;
            } else {
                if (!authMgr.getTokenImportPolicyFor(currentProvider.getKeyName()).shouldImportToken(currentProvider.getKeyName())) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }
                RaveLog.d(TAG, "Attempting token migration for " + currentProvider.getDisplayName());
                currentProvider.attemptTokenMigration(exception -> {
                    RaveLog.d(TAG, "Token migration complete for " + currentProvider.getDisplayName());
                    if (exception != null) {
                        // Clear data for this login.
                        authMgr.getPluginPersistenceManager().clearPluginData(currentProvider.getKeyName());

                        // Try next one, if it exists.
                        attemptInferredDoNextOrDone(iterator, callback);
                    } else if (currentProvider.getCurrentToken() != null) {
                        // The post-import action's error only controls whether the success line is
                        // logged; the walk always reports a null error from here.
                        authMgr.getTokenImportPolicyFor(currentProvider.getKeyName()).performPostImportAction(currentProvider.getKeyName(), e -> {
                            if (e == null) {
                                RaveLog.d(TAG, "Successfully inferred login with " + currentProvider.getDisplayName());
                            }
                            if (callback != null) {
                                callback.onComplete(null);
                            }
                        });
                    } else {
                        // This shouldn't really happen, but anyway.
                        attemptInferredDoNextOrDone(iterator, callback);
                    }
                });
            }
        }

        /**
         * Ends with an error only after every plugin has been skipped or has failed its migration.
         */
        private void attemptInferredDoNextOrDone(Iterator<?> iterator, RaveCompletionListener callback) {
            if (iterator.hasNext()) {
                attemptInferredLogin(iterator, callback);
            } else {
                // If the call reaches here, then every plugin was not able to create a session.
                if (callback != null) {
                    callback.onComplete(new RaveException("No plugins could create a session"));
                }
            }
        }
    }

    enum CALActionResultState implements ResultState {
        CALFound,
        NoCAL,
        DidLogout,
        CALDisabled,
        TwoFactorEncountered
    }

    /**
     * Looks for a user shared by another app. If that user needs a new sid, it may first merge the
     * local user into it and then creates a session. The checks run in this order: logout in
     * default mode, missing permission, no uuid or opted out, two-factor, and whether a new sid is
     * needed.
     */
    private class CALAction implements RaveLoginAction {
        @Override
        public void run(final ActionComplete complete) {
            // Skip CAL after a logout when the CAL mode is default.
            if (getMetaUser().didLogOut() && RaveSettings.get(RaveSettings.General.CALMode).equals("default")) {
                complete.actionComplete(CALActionResultState.DidLogout);
                return;
            }

            RaveMetaUser user = getMetaUser();
            RaveAuthenticationManager.RaveCALState lastCALState = getCALState();
            // A previous no-permission result makes calManager update in deferred mode. It also
            // allows a merge even when the CAL user is anonymous.
            boolean deferred = lastCALState == RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION;
            final RaveCrossAppLoginManager.CALResult calData = calManager.update(user.getRaveId(), user.getState(), deferred);
            if (calData.noPermission) {
                // An opted-out state is kept even when permission is missing, so the no-permission
                // state never replaces it.
                if (lastCALState != RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT) {
                    saveCALState(RaveAuthenticationManager.RaveCALState.STATE_NO_PERMISSION);
                }
                complete.actionComplete(CALActionResultState.NoCAL);
                return;
            }

            // This overwrites any other saved state but STATE_OPTED_OUT whenever AutoCrossAppLogin
            // is on. An opted-out player is not logged in from another app's data.
            if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin) && lastCALState != RaveAuthenticationManager.RaveCALState.STATE_ENABLED && lastCALState != RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT) {
                saveCALState(RaveAuthenticationManager.RaveCALState.STATE_ENABLED);
            }
            // A missing uuid ends with NoCAL, the same way an opted-out state does.
            if (calData.uuid == null || lastCALState == RaveAuthenticationManager.RaveCALState.STATE_OPTED_OUT) {
                complete.actionComplete(CALActionResultState.NoCAL);
                return;
            }

            if (calData.twoFactorEnabled) {
                RaveLog.w("Cross App Login",
                        "A cross app login use was found, however two-factor authentication is present for the account.");
                complete.actionComplete(CALActionResultState.TwoFactorEncountered);
                return;
            }

            // When the shared user needs no new sid, the action reports CALFound without any
            // network call.
            if (!calData.needsNewSID) {
                complete.actionComplete(CALActionResultState.CALFound);
                return;
            }

            // Handles the sid returned by createSession. Error codes 401, 215 and 207 end the
            // action with their own results. Any other error code falls through and still saves
            // the CAL user with whatever sid was passed, which is null on the offline paths below.
            RaveAuthRESTAPI.AuthSidListener authSidListener = (sid, e) -> {
                if (e != null) {
                    if (e.getErrorCode() == 401) {
                        complete.actionComplete(CALActionResultState.NoCAL);
                        return;
                    }
                    if (e.getErrorCode() == 215) {
                        // Code 215 also wipes the stored CAL data, so the same shared user is not
                        // offered again.
                        calManager.clearCALData();
                        RaveLog.w("Cross App Login",
                                "A cross app login use was found, however it is not available on the Rave Server.");
                        complete.actionComplete(CALActionResultState.CALDisabled);
                        return;
                    }

                    if (e.getErrorCode() == 207) {
                        RaveLog.w("Cross App Login",
                                "A cross app login use was found, however two-factor authentication is present for the account.");
                        complete.actionComplete(CALActionResultState.TwoFactorEncountered);
                        return;
                    }
                }

                // Save off the CAL user's data with the new sid.
                RaveMetaUser metaUser = createMetaUser(calData);
                metaUser.setSid(sid);
                saveMetaUser(metaUser);
                // The current user is set before the refresh, so a user is available even if the
                // refresh fails.
                saveToCurrentUser(buildUserFromMetaUser(metaUser), null, true);
                if (!MidaLor.isOfflineMode()) {
                    MidaLor.usersManager.updateCurrent(ex -> {
                        // A failed refresh still reports CALFound; only the meta user update and
                        // the logged-in notification are skipped.
                        if (ex == null) {
                            haveCurrentUserData = true;
                            RaveUser u = MidaLor.getCurrentUser();
                            if (u != null) {
                                updateMetaUser(metaUser, u);
                                saveMetaUser(metaUser);

                                // Fire off a call to the login status listeners informing them that the user has logged in.
                                ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN);
                                if (metaUser.getState() != RaveUser.RaveUserState.ANONYMOUS
                                        && RaveSettings.getAsBoolean(RaveSettings.WelcomeBackToast.ShowOnAppStartup)) {
                                    RaveToast.showWelcomeToast(getContext(), true);
                                }
                            }
                        }

                        complete.actionComplete(CALActionResultState.CALFound);
                    });
                } else {
                    // Fire off a call to the login status listeners informing them that the user has logged in.
                    ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN);
                    complete.actionComplete(CALActionResultState.CALFound);
                }
            };

            String deviceId = MidaLor.getDeviceId();

            if (shouldMergeBeforeCreatingSession(calData, deferred)) {
                if (MidaLor.isOfflineMode()) {
                    // Offline, the merge is queued with the old user's sid and no session is
                    // attempted. The listener then saves the CAL user without a sid, so the later
                    // session check replays the merge and creates a session.
                    queueMergeItem(getMetaUser().getSid(), calData.uuid);
                    authSidListener.onComplete(null, new RaveNoNetworkException("No network"));
                } else {
                    // It's time to merge.
                    restAPI.mergeAccountWith(calData.uuid, deviceId, null, (s, e) -> {
                        // Only a network error stops here and queues the merge. Any other merge
                        // error is logged, and a session is created anyway.
                        if (e != null) {
                            RaveLog.d(TAG, "Got an exception while trying to merge " + e.getMessage(), e);

                            if (e instanceof RaveNoNetworkException) {
                                queueMergeItem(getMetaUser().getSid(), calData.uuid);
                                authSidListener.onComplete(null, new RaveNoNetworkException("No network"));
                                return;
                            }
                        } else {
                            RaveLog.d(TAG, "Merged into uuid " + s);
                        }

                        // Regardless, go ahead and create a session.
                        restAPI.createSession(calData.username, calData.uuid, deviceId, authSidListener);
                    });
                }
            } else {
                // Create a new session for the CAL user.
                restAPI.createSession(calData.username, calData.uuid, deviceId, authSidListener);
            }
        }

        /**
         * Merges only when the local user has an id and a sid and is not authenticated; an
         * anonymous CAL user is merged only in deferred mode. Example: a local ANONYMOUS user with
         * id and sid and an authenticated CAL user, not deferred, gives true; the same local user
         * with an anonymous CAL user, not deferred, gives false.
         */
        private boolean shouldMergeBeforeCreatingSession(RaveCrossAppLoginManager.CALResult calData, boolean deferred) {
            if (!deferred && calData.isAnonymous) {
                return false;
            }
            RaveMetaUser metaUser = getMetaUser();
            String oldUserUUID = metaUser.getRaveId();
            boolean wasNonAuth = metaUser.getState() != RaveUser.RaveUserState.AUTHENTICATED;
            boolean haveSID = metaUser.getSid() != null;
            return haveSID && oldUserUUID != null && wasNonAuth;
        }
    }

    enum AutoGuestLoginActionResultState implements ResultState {
        MadeGuest,
        Complete,
    }

    /**
     * Creates a local anonymous user when the setting is on and no id is stored, and publishes it
     * as the current user before any network call. In offline mode that local user alone counts as
     * logged in.
     */
    private class AutoGuestLoginAction implements RaveLoginAction {
        @Override
        public void run(ActionComplete complete) {
            if (!RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
                complete.actionComplete(AutoGuestLoginActionResultState.Complete);
                return;
            }

            if (getMetaUser().getRaveId() != null) {
                complete.actionComplete(AutoGuestLoginActionResultState.Complete);
                return;
            }

            // Time to log in as guest user.
            final RaveMetaUser u = new RaveMetaUser(getMetaUser().didLogOut());
            // Reuse needs both the id and the pending flag. An id that came from stored or CAL
            // data is not reused here; a new UUID is made instead.
            if (temporaryVolatileRaveId != null && isVolatileRaveIdPendingRegistration) {
                u.setRaveId(temporaryVolatileRaveId); // Reuse the old temporary rave id.
                isVolatileRaveIdPendingRegistration = false;
            } else {
                u.setRaveId(RaveAuthenticationManagerImpl.createUUID());
            }
            u.setState(RaveUser.RaveUserState.ANONYMOUS);
            saveMetaUser(u);

            // Also, make a User object so that a current user is available.
            User user = new User();
            user.setUuid(u.getRaveId());
            user.setUsernameState("anonymous");
            user.setState("anonymous");
            user.setTwoFactorEnabled(false);

            saveToCurrentUser(user, null, true);

            if (MidaLor.isOfflineMode()) {
                ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN);
                complete.actionComplete(AutoGuestLoginActionResultState.MadeGuest);
            } else {
                // The guest login error is ignored: the logged-in event fires and MadeGuest is
                // reported either way, and the session check that follows sees whether a sid
                // exists.
                authMgr.loginAsGuest(u.getRaveId(), exception -> {
                    // Fire off a call to the login status listeners informing them that the user has logged in.
                    ((RaveCoreAuthentication) MidaLor.authenticationManager).fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN);
                    complete.actionComplete(AutoGuestLoginActionResultState.MadeGuest);
                });
            }
        }
    }

    enum CheckSessionActionResultState implements ResultState {
        HaveSession,
        Sessionless,
        FatalError,
    }

    /**
     * Replays a queued merge first, then makes sure a sid exists.
     */
    private class CheckSessionAction implements RaveLoginAction {
        @Override
        public void run(final ActionComplete complete) {
            if (getQueuedMergeItem() != null) {
                // runMainLogic runs whatever the outcome of the replayed merge.
                processQueuedMergeRequest(e -> runMainLogic(complete));
            } else {
                runMainLogic(complete);
            }
        }

        /**
         * Checks run in order: no id gives Sessionless; a stored sid gives HaveSession without
         * asking the server; offline gives Sessionless; otherwise a session is created.
         */
        private void runMainLogic(final ActionComplete complete) {
            // Not much to do here, we either have a session, or we don't. If we don't, we need to login again.
            RaveMetaUser u = getMetaUser();
            if (u.getRaveId() == null) {
                complete.actionComplete(CheckSessionActionResultState.Sessionless);
                return;
            }
            if (u.getSid() != null) {
                complete.actionComplete(CheckSessionActionResultState.HaveSession);
                return;
            }
            if (MidaLor.isOfflineMode()) {
                complete.actionComplete(CheckSessionActionResultState.Sessionless);
                return;
            }

            // We don't have a SID, so create a session.
            restAPI.createSession(null, u.getRaveId(), (sid, e) -> {
                // Success goes through onNewSID, which stores the sid and refreshes the user
                // before HaveSession is reported.
                if (e == null) {
                    // We successfully got a sid, we're done!
                    onNewSID(sid, null, false, s -> complete.actionComplete(CheckSessionActionResultState.HaveSession));
                    return;
                }

                // Error codes 700 and 403 clear the cached user and CAL data.
                if (e.getErrorCode() == 700 || e.getErrorCode() == 403) {
                    // Clears the stored user, the plugin tokens and the CAL data before FatalError
                    // sends the chain to the guest login.
                    clearCache(false);
                    calManager.clearCALData();

                    complete.actionComplete(CheckSessionActionResultState.FatalError);
                    return;
                }

                // Other exceptions. Anonymous users will go ahead and relogin. Other users will try connectPlugin logic.
                if (u.getState() == RaveUser.RaveUserState.ANONYMOUS) {
                    // Anonymous user, so go ahead and log in again.
                    authMgr.loginAsGuest(u.getRaveId(), e2 -> {
                        if (e2 == null) {
                            // Yay, we successfully logged in!
                            complete.actionComplete(CheckSessionActionResultState.HaveSession);
                        } else {
                            complete.actionComplete(CheckSessionActionResultState.Sessionless);
                        }
                    });
                } else {
                    // A user who is not anonymous tries each connect plugin's token in turn; an
                    // empty plugin list gives Sessionless.
                    Iterator<?> i = authMgr.getConnectPlugins().iterator();
                    if (i.hasNext()) {
                        recoverSessionUsingPlugin(i, e2 -> {
                            if (e2 == null) {
                                complete.actionComplete(CheckSessionActionResultState.HaveSession);
                            } else {
                                complete.actionComplete(CheckSessionActionResultState.Sessionless);
                            }
                        });
                    } else {
                        complete.actionComplete(CheckSessionActionResultState.Sessionless);
                    }
                }
            });
        }

        /**
         * Precondition: the iterator has a next element. The first usable plugin ends the walk
         * with whatever attemptCreateSessionWithRegisterFallback reports. If that attempt fails,
         * the walk does not move on to later plugins.
         */
        private void recoverSessionUsingPlugin(Iterator<?> iterator, RaveCompletionListener callback) {
            RaveConnectPlugin plugin = (RaveConnectPlugin) iterator.next();
            // A plugin needs a token and either an auth key or a third party source.
            if (plugin.getCurrentToken() != null && (plugin.getRaveAuthKey() != null || plugin.getThirdPartySource() != null)) {
                authMgr.attemptCreateSessionWithRegisterFallback(plugin, true, null, callback);
            } else {
                recoverSessionsDoNextOrDone(iterator, callback);
                return;
            }
        }

        /**
         * Reports an error only when no plugin had both a token and an auth key or a third-party
         * source.
         */
        private void recoverSessionsDoNextOrDone(Iterator<?> iterator, RaveCompletionListener callback) {
            if (iterator.hasNext()) {
                recoverSessionUsingPlugin(iterator, callback);
            } else {
                // If the call reaches here, then every plugin was not able to create a session.
                if (callback != null) {
                    callback.onComplete(new RaveException("No plugins could create a session"));
                }
            }
        }

        /**
         * Offline, the item stays queued and the listener gets a null error. A network error from
         * the merge also keeps it. Any other outcome, success or failure, drops the item. The
         * queued sid is passed along, while the live merge in CALAction passes null.
         */
        private void processQueuedMergeRequest(RaveCompletionListener callback) {
            MergeItem mergeItem = getQueuedMergeItem();
            if (mergeItem == null) {
                return;
            }
            if (MidaLor.isOfflineMode()) {
                if (callback != null) {
                    callback.onComplete(null);
                }
                return;
            }
            String deviceId = MidaLor.getDeviceId();
            restAPI.mergeAccountWith(mergeItem.uuid, deviceId, mergeItem.sid, (s1, e) -> {
                // Keep the queued item only when there was no network.
                if (e instanceof RaveNoNetworkException) {
                    if (callback != null) {
                        callback.onComplete(e);
                    }
                } else {
                    queueMergeItem(null, null);
                    if (callback != null) {
                        callback.onComplete(e);
                    }
                }
            });
        }

    }

    enum AppDataKeysState implements ResultState {
        Done
    }

    /**
     * Always reports Done, whatever error the status update returns.
     */
    public class AppDataKeysUpdateAction implements RaveLoginAction {
        @Override
        public void run(final ActionComplete complete) {
            ((RaveCoreAppDataKeys) MidaLor.appDataKeysManager).updateStatus(exception -> complete.actionComplete(AppDataKeysState.Done));
        }

    }

    /**
     * Builds a new object from preferences on each call, so changes must go through saveMetaUser
     * before later reads can see them. Without a context it returns an empty user.
     */
    public RaveMetaUser getMetaUser() {
        SharedPreferences prefs = getSharedPrefs();
        if (prefs == null) {
            return new RaveMetaUser();
        }
        RaveMetaUser user = new RaveMetaUser();
        user.setDidLogOut(prefs.getBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, false));
        user.setUsername(prefs.getString(SHARED_PREF_KEY_USERNAME, null));
        user.setRaveId(prefs.getString(SHARED_PREF_KEY_RAVEID, null));
        user.setDisplayName(prefs.getString(SHARED_PREF_KEY_DISPLAYNAME, null));
        user.setSid(prefs.getString(SHARED_PREF_KEY_SID, null));
        user.setTwoFactorEnabled(prefs.getBoolean(SHARED_PREF_KEY_TWO_FACTOR, false));

        // Without a stored state string, fall back to the older flags.
        String userState = prefs.getString(SHARED_PREF_KEY_USERSTATE, null);
        // Example: with no state string stored, isanon false and ispersonalized false read as
        // AUTHENTICATED; with neither flag stored, isanon defaults to true and the user reads as
        // ANONYMOUS.
        if (userState == null) {
            boolean isAnon = prefs.getBoolean(SHARED_PREF_KEY_IS_ANON, true);
            boolean isPersonalized = prefs.getBoolean(SHARED_PREF_KEY_IS_PERSONALIZED, false);
            if(isPersonalized) {
                user.setState(RaveUser.RaveUserState.PERSONALIZED);
            } else {
                user.setState(isAnon ? RaveUser.RaveUserState.ANONYMOUS : RaveUser.RaveUserState.AUTHENTICATED);
            }
        } else {
            // Case is ignored because saveMetaUser stores the state's toString form; any string
            // other than anonymous or personalized reads as AUTHENTICATED.
            if (userState.equalsIgnoreCase("anonymous")) {
                user.setState(RaveUser.RaveUserState.ANONYMOUS);
            } else if(userState.equalsIgnoreCase("personalized")) {
                user.setState(RaveUser.RaveUserState.PERSONALIZED);
            }  else {
                user.setState(RaveUser.RaveUserState.AUTHENTICATED);
            }
        }

        return user;
    }

    /**
     * Writes every user field at once, including nulls, so a null field removes its stored key.
     * Changes made with apply() are visible to later reads in this process at once. A context and
     * a non-null state are required.
     */
    private void saveMetaUser(RaveMetaUser metaUser) {
        RaveLog.d(TAG, "Saving " + metaUser);
        getSharedPrefs()
                .edit()
                .putBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, metaUser.didLogOut())
                .putString(SHARED_PREF_KEY_DISPLAYNAME, metaUser.getDisplayName())
                .putString(SHARED_PREF_KEY_SID, metaUser.getSid())
                .putString(SHARED_PREF_KEY_RAVEID, metaUser.getRaveId())
                .putString(SHARED_PREF_KEY_USERNAME, metaUser.getUsername())
                .putString(SHARED_PREF_KEY_USERSTATE, metaUser.getState().toString())
                .apply();
    }

    /**
     * Creates a RaveMetaUser from CALData.
     */
    private RaveMetaUser createMetaUser(RaveCrossAppLoginManager.CALData calData) {
        RaveMetaUser metaUser = new RaveMetaUser();
        metaUser.setRaveId(calData.uuid);
        metaUser.setUsername(calData.username);
        metaUser.setDisplayName(calData.displayName);
        // CAL data only separates anonymous from not anonymous, so a PERSONALIZED user comes back
        // as AUTHENTICATED.
        metaUser.setState(calData.isAnonymous ? RaveUser.RaveUserState.ANONYMOUS : RaveUser.RaveUserState.AUTHENTICATED);
        metaUser.setDidLogOut(false);

        return metaUser;
    }

    /**
     * Updates a RaveMetaUser from a Rave User.
     */
    private void updateMetaUser(RaveMetaUser metaUser, RaveUser user) {
        // Unlike the User overload, this copies the account state even when it is NONE.
        metaUser.setRaveId(user.getRaveId());
        metaUser.setUsername(user.getUsername());
        metaUser.setDisplayName(user.getDisplayName());
        metaUser.setState(user.getAccountState());
        if (user.getAccountState() == RaveUser.RaveUserState.AUTHENTICATED) {
            metaUser.setDidLogOut(false);
        }
    }

    /**
     * Clears only the user fields; a queued merge and the stored two-factor flag stay in place.
     */
    private void clearMetaUser() {
        getSharedPrefs()
                .edit()
                .putBoolean(SHARED_PREF_KEY_IS_LOGGED_OUT, false)
                .putString(SHARED_PREF_KEY_DISPLAYNAME, null)
                .putString(SHARED_PREF_KEY_SID, null)
                .putString(SHARED_PREF_KEY_RAVEID, null)
                .putString(SHARED_PREF_KEY_USERNAME, null)
                .putString(SHARED_PREF_KEY_USERSTATE, null)
                .apply();

        Log.i("Tag", "Did a thing");
    }

    /**
     * Updates a RaveMetaUser from a User.
     */
    private void updateMetaUser(RaveMetaUser metaUser, User user) {
        metaUser.setRaveId(user.getUuid());
        metaUser.setUsername(user.getUsername());
        metaUser.setDisplayName(user.getDisplayName());
        // We don't want to overwrite successfully created users with new data that says they're none.
        RaveUser.RaveUserState newState = getAccountState(user.getState());
        if (newState != RaveUser.RaveUserState.NONE) {
            metaUser.setState(newState);
        }
        // Becoming authenticated clears the logout flag, so later restores stop routing to the
        // guest login.
        if (newState == RaveUser.RaveUserState.AUTHENTICATED) {
            metaUser.setDidLogOut(false);
        }
    }

    /**
     * Matches the server strings exactly, with case counted; null or unknown values give NONE.
     * Example: "Authenticated" gives NONE, while "authenticated" gives AUTHENTICATED.
     */
    public RaveUser.RaveUserState getAccountState(String state) {
        if (state == null)
            return RaveUser.RaveUserState.NONE;
        if (state.equals("anonymous"))
            return RaveUser.RaveUserState.ANONYMOUS;
        if (state.equals("authenticated"))
            return RaveUser.RaveUserState.AUTHENTICATED;
        if (state.equals("personalized"))
            return RaveUser.RaveUserState.PERSONALIZED;

        return RaveUser.RaveUserState.NONE;
    }

    /**
     * Maps a null flag to false.
     */
    private boolean getTwoFactorEnabled(Boolean attemptState) {
        if (attemptState == null) {
            return false;
        }
        return attemptState;
    }

    /**
     * Returns null when no context is set; getMetaUser checks for this.
     */
    private SharedPreferences getSharedPrefs() {
        if (getContext() != null) {
            return getContext().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    private SharedPreferences getStaticSharedPrefs() {
        if (getContext() != null) {
            return getContext().getSharedPreferences(STATIC_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    /**
     * A merge waiting for the network: the local user's sid at the time it was queued, and the
     * uuid of the account to merge with.
     */
    private static class MergeItem {
        private String sid;
        private String uuid;
    }

    /**
     * Passing two nulls removes both keys, which is how a finished merge is dropped.
     */
    private void queueMergeItem(String sid, String uuid) {
        getSharedPrefs()
                .edit()
                .putString(SHARED_PREF_KEY_QUEUED_MERGE_SID, sid)
                .putString(SHARED_PREF_KEY_QUEUED_MERGE_UUID, uuid)
                .apply();
    }

    private MergeItem getQueuedMergeItem() {
        String sid = getSharedPrefs().getString(SHARED_PREF_KEY_QUEUED_MERGE_SID, null);
        String uuid = getSharedPrefs().getString(SHARED_PREF_KEY_QUEUED_MERGE_UUID, null);
        if (sid != null && uuid != null) {
            MergeItem item = new MergeItem();
            item.sid = sid;
            item.uuid = uuid;
            return item;
        } else {
            return null;
        }
    }

    /**
     * Picks the id by priority: a CAL user who needs a new sid comes before the stored id. If
     * neither exists and auto guest login is on, a new UUID is made and marked for registration.
     * Example: no stored id, no CAL permission, auto guest on: a new UUID with the pending flag
     * set.
     */
    public void initVolatileRaveId() {
        // This is used to obtain an ID that'll be used to create an anonymous user. Unlike a getMetaUser() raveID, it's not persisted!
        RaveMetaUser user = getMetaUser();
        if (user.getRaveId() != null) {
            temporaryVolatileRaveId = user.getRaveId();
        }
        // Passes the volatile id, which can still hold a value from an earlier call in the same
        // chain when nothing is stored.
        RaveCrossAppLoginManager.CALResult calData = calManager.update(temporaryVolatileRaveId, user.getState(), false);
        if (!calData.noPermission && calData.needsNewSID) {
            temporaryVolatileRaveId = calData.uuid;
        }
        if (temporaryVolatileRaveId == null && RaveSettings.getAsBoolean(RaveSettings.General.AutoGuestLogin)) {
            temporaryVolatileRaveId = RaveAuthenticationManagerImpl.createUUID();
            isVolatileRaveIdPendingRegistration = true;
        }
    }

    /**
     * Falls back to the stored id, which is null when nothing is stored.
     */
    public String getVolatileRaveId() {
        if (temporaryVolatileRaveId != null) {
            return temporaryVolatileRaveId;
        }
        RaveMetaUser u = getMetaUser();
        if (u != null) {
            return u.getRaveId();
        }
        return null;
    }

    /**
     * Resubmits each cached high score with its original timestamp. Results are only logged, so a
     * failed transfer is not retried here.
     */
    private void transferAnonScoresToLoggedInUser() {
        List<Leaderboard> lbs = MidaLor.getManager().getMeManager().getCache().loadLeaderboards();
        for (Leaderboard lb : lbs) {
            if (lb.getHighScore() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
                Toast.makeText(getContext(), "Transferring score to logged in user\nScore " + lb.getHighScore() + "\nSaved at "
                        + sdf.format(lb.getHighScoreTimestamp())+"\nCurrent time: "+sdf.format(new Date()), Toast.LENGTH_SHORT).show();
                ((RaveCoreLeaderboards) MidaLor.leaderboardsManager).submitScoreDirect(lb.getKey(), lb.getHighScore(), lb.getHighScoreTimestamp(), e -> {
                    if (e != null) {
                        RaveLog.w(TAG, "Error transferring anonymous score ", e);
                    } else {
                        RaveLog.d(TAG, "Successfully transferred anonymous score for Leaderboard "+lb.getKey());
                    }
                });
            }
        }
    }

    /**
     * The state is lowercased with the root locale so locale rules such as Turkish case mapping
     * cannot change the string. The stored sid and the two-factor flag are not copied.
     */
    private User buildUserFromMetaUser(RaveMetaUser metaUser) {
        User user = new User();
        user.setDisplayName(metaUser.getDisplayName());
        user.setUsername(metaUser.getUsername());
        user.setUuid(metaUser.getRaveId());
        user.setState(metaUser.getState().toString().toLowerCase(Locale.ROOT));
        user.setDisplayName(metaUser.getDisplayName());
        return user;

    }
}
