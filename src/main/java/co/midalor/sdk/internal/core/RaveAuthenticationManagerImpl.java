/*
 * Coordinates the SDK's sign-in paths: guest login, login or connect through connect plugins,
 * email and password sign-up and sign-in, account merge, disconnect and logout. Plugins are looked
 * up by key name in a plugin host. Server calls go through an auth REST API or the server gateway.
 * Each new session id is handed to a login system, which owns the current meta user. Most flows
 * are chains of callbacks: acquire a plugin token, call the server, save the returned user, then
 * run a post-login or post-connect step that refreshes readiness, the cache policy and the friend
 * sync. Per-plugin conflict, disconnect and token-import policies fall back to defaults built
 * here, and the start and network-change hooks do nothing until initialization completes.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveAlreadyAuthenticatedException;
import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveMergePolicy;
import co.midalor.sdk.core.RaveMergeUser;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.core.RaveTwoFactorAuthentication;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.core.auth.RaveAuthRESTAPI;
import co.midalor.sdk.internal.core.auth.RaveConnectPluginHost;
import co.midalor.sdk.internal.core.auth.RaveLoginSystem;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.core.auth.RavePluginPersistenceManager;
import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the public manager interface and the core-facing one, so the login system (which
 * receives this object in the constructor) and the public API share the same plugin host, policies
 * and listeners.
 */
public class RaveAuthenticationManagerImpl extends RaveCoreSupport implements RaveAuthenticationManager, RaveCoreAuthentication {

    /**
     * Used for log lines and also passed to every safeExecuteOnSameThread call that wraps a
     * caller's listener.
     */
    private static final String TAG = "RaveAuthenticationManager";

    /**
     * Registry of connect plugins keyed by key name; a missing name is reported to the listener as
     * a "No connect plugin registered" error.
     */
    private RaveConnectPluginHost pluginHost;
    /**
     * Holds the meta user and the session id, so every login-state getter in this class reads
     * through it rather than keeping its own copy.
     */
    private RaveLoginSystem loginSystem;
    /**
     * Plugin token store; its token groups are backed up before the re-login that follows a merge
     * and restored in that login's callback.
     */
    private RavePluginPersistenceManager pluginTokenManager;
    /**
     * The same instance is handed to the login system in the constructor, so both send requests
     * through one REST API object.
     */
    private RaveAuthRESTAPI restAPI;

    /**
     * Used when no per-plugin policy is stored. The setter accepts null; only
     * getDefaultConflictResolutionPolicy rebuilds it, while getConflictResolutionPolicyFor then
     * returns null.
     */
    private RaveConflictResolutionPolicy defaultConflictResolutionPolicy;
    /**
     * Keyed by plugin key name; a stored null value falls back to the default because lookup
     * treats null as missing.
     */
    private HashMap<String, RaveConflictResolutionPolicy> conflictResolutionPolicies;
    /**
     * Default asked before a server disconnect; if it is set to null, disconnects run without
     * asking any policy.
     */
    private RaveDisconnectPolicy defaultDisconnectPolicy;
    private HashMap<String, RaveDisconnectPolicy> disconnectPolicies;
    /**
     * Returned by getTokenImportPolicyFor for any plugin without its own entry in
     * tokenImportPolicies.
     */
    private RaveTokenImportPolicy defaultTokenImportPolicy;
    private HashMap<String, RaveTokenImportPolicy> tokenImportPolicies;
    /**
     * Holds the listener already wrapped by safeExecuteOnSameThread; while null, login status
     * changes are only logged.
     */
    private RaveLoginStatusListener loginStatusListener;

    /**
     * Receives the exception from the login system's init, network-change and start steps, after
     * this class has done its own work for that step.
     */
    private RaveCompletionListener loginSystemRunListener;

    /**
     * When non-null, the default conflict policy asks it whether to merge on an already-associated
     * conflict; when null, that conflict goes to the force or not-allowed dialogs instead.
     */
    private RaveMergePolicy mergePolicy;

    /**
     * Set to true only inside the init completion callback; onStart and didNetworkChange return
     * early while it is false.
     */
    private boolean isInitialized;

    /**
     * The login system takes this manager and restAPI, so restAPI must be built before it. Each
     * default policy is created here, and isInitialized stays false until onRaveInit's callback
     * runs.
     */
    public RaveAuthenticationManagerImpl(Context context) {
        super(context);
        pluginHost = new RaveConnectPluginHost();
        restAPI = new RaveAuthRESTAPI(context);
        loginSystem = new RaveLoginSystem(context, this, restAPI);
        pluginTokenManager = new RavePluginPersistenceManager(context);

        conflictResolutionPolicies = new HashMap<>();
        defaultConflictResolutionPolicy = createDefaultConflictResolutionPolicy();

        disconnectPolicies = new HashMap<>();
        defaultDisconnectPolicy = createDefaultDisconnectPolicy();

        tokenImportPolicies = new HashMap<>();
        defaultTokenImportPolicy = createDefaultTokenImportPolicy();

        isInitialized = false;
    }

    /*
     * RaveCoreSupport Overrides
     */
    @Override
    public void setContext(Context context) {
        // Passes the new context to each collaborator that keeps one. pluginHost keeps none here;
        // it receives the context as an argument in initPlugins.
        super.setContext(context);
        loginSystem.setContext(context);
        restAPI.setContext(context);
        pluginTokenManager.setContext(context);
    }

    /**
     * Plugins are initialized before the login system starts. The caller's listener always
     * receives null, even when the login system reports an error; only the run listener gets that
     * exception.
     */
    @Override
    public void onRaveInit(final RaveCompletionListener listener) {
        pluginHost.initPlugins(getContext());
        loginSystem.didInitialize(exception -> {
            // Set before either listener runs, so anything those listeners trigger already sees
            // the manager as initialized.
            isInitialized = true;
            listener.onComplete(null);
            if (loginSystemRunListener != null) {
                loginSystemRunListener.onComplete(exception);
            }
        });
    }

    /**
     * Before initialization the call returns without invoking the listener at all. Afterwards,
     * friends are resynced once the login system has handled the change, whether or not it failed.
     */
    @Override
    public void didNetworkChange(final RaveCompletionListener listener) {
        if (!isInitialized) {
            //Bail! invoked before initialize!
            return;
        }
        loginSystem.didNetworkChange(exception -> {
            pluginHost.syncFriends(false);
            if (listener != null) {
                listener.onComplete(exception);
            }
            if (loginSystemRunListener != null) {
                loginSystemRunListener.onComplete(exception);
            }
        });
    }

    /**
     * Only one run listener is kept; setting a new one replaces the old, and passing null stops
     * these notifications.
     */
    @Override
    public void setLoginSystemRunListener(RaveCompletionListener listener) {
        loginSystemRunListener = listener;
    }

    @Override
    public void invalidSID(RaveCompletionListener listener) {
        loginSystem.invalidSID(listener);
    }

    /**
     * Returns silently before initialization. Otherwise plugin readiness is refreshed only after
     * the login system's start step. The run listener gets the start step's exception, not the
     * readiness result.
     */
    @Override
    public void onStart() {
        if (!isInitialized) {
            //Bail! invoked before initialize!
            return;
        }
        loginSystem.onStart(exception -> pluginHost.updateReadiness(e -> {
            pluginHost.syncFriends(false);
            // Cache onLogin runs only when a session id exists once readiness is updated; a start
            // without a session skips it.
            if (getMetaUser().getSid() != null) {
                MidaLor.getManager().getCachePolicy().onLogin();
            }
            if (loginSystemRunListener != null) {
                loginSystemRunListener.onComplete(exception);
            }
        }));
    }

    /*
     * RaveAuthenticationManager Implementation
     */
    @Override
    public String getSessionID() {
        // Returns null when the login system holds no session; connectToInternal and loginWith
        // test for exactly this null.
        RaveMetaUser u = getMetaUser();
        return u.getSid();
    }

    /**
     * Logged in means only that a rave id exists; the state may still be ANONYMOUS, and there may
     * be no session id.
     */
    @Override
    public boolean isLoggedIn() {
        RaveMetaUser u = getMetaUser();
        return u.getRaveId() != null;
    }

    /**
     * True when no rave id exists and also when one exists with ANONYMOUS state, so an anonymous
     * user is both logged in and anonymous.
     */
    @Override
    public boolean isAnonymous() {
        RaveMetaUser u = getMetaUser();
        return u.getRaveId() == null || u.getState() == RaveUser.RaveUserState.ANONYMOUS;
    }

    @Override
    public RaveMetaUser getMetaUser() {
        return loginSystem.getMetaUser();
    }

    @Override
    public RavePluginPersistenceManager getPluginPersistenceManager() {
        return pluginTokenManager;
    }

    @Override
    public void initVolatileRaveId() {
        loginSystem.initVolatileRaveId();
    }

    @Override
    public String getVolatileRaveId() {
        return loginSystem.getVolatileRaveId();
    }

    @Override
    public void onUserUpdated(User updatedUser, RaveCompletionListener listener) {
        loginSystem.onUserUpdated(updatedUser, listener);
    }

    @Override
    public void registerDeviceId(String regId, RaveCompletionListener listener) {
        restAPI.registerDeviceId(regId, listener);
    }

    @Override
    public Collection<?> getConnectPlugins() {
        return pluginHost.getPlugins();
    }

    @Override
    public Object getConnectPlugin(String keyName) {
        return pluginHost.getPlugin(keyName);
    }

    /**
     * Null names and names already in the host are ignored silently, so a second registration
     * under the same key keeps the first plugin instance.
     */
    @Override
    public void registerConnectPlugin(String pluginKeyName) {
        if (pluginKeyName == null  || pluginHost.getPlugin(pluginKeyName) != null) {
            // ignore. No name or already registered.
            return;
        }

        RaveConnectPlugin plugin = createPlugin(pluginKeyName);
        if (plugin != null) {
            registerConnectPlugin(plugin);
        }
    }

    /**
     * These three key names stand for their plugin classes; any other name is taken as a plugin's
     * class name. A name that loads no plugin is logged and yields null, and registration is then
     * skipped.
     */
    private RaveConnectPlugin createPlugin(String pluginKeyName) {
        switch (pluginKeyName) {
            case "Facebook":
                return instantiatePlugin("co.midalor.sdk.internal.plugin.RaveFacebookConnectPlugin");
            case "Google":
                return instantiatePlugin("co.midalor.sdk.internal.plugin.RaveGoogleConnectPlugin");
            case "Phonebook":
                return instantiatePlugin("co.midalor.sdk.internal.plugin.RavePhonebookConnectPlugin");
            default:
                return instantiatePlugin(pluginKeyName);
        }
    }

    /**
     * Loads the class with this class's own loader and calls its public no-argument constructor. A
     * missing class, a missing constructor and an error inside the constructor are each logged and
     * produce a null return instead of an exception.
     */
    private RaveConnectPlugin instantiatePlugin(String className) {
        ClassLoader cl = getClass().getClassLoader();
        RaveConnectPlugin plugin = null;
        try {
            Class<?> clazz = cl.loadClass(className);
            Constructor<RaveConnectPlugin> con = (Constructor<RaveConnectPlugin>)clazz.getConstructor();
            plugin = con.newInstance();
        } catch (ClassNotFoundException e) {
            RaveLog.e(TAG, "Class not found - " + className, e);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No suitable constructor found - " + className, e);
        } catch (InvocationTargetException | IllegalAccessException | InstantiationException e) {
            RaveLog.e(TAG, "Error creating instance of " + className, e);
        }

        return plugin;
    }

    /**
     * Adds the plugin as given; this overload does no name or duplicate check of its own before
     * calling addPlugin.
     */
    @Override
    public void registerConnectPlugin(RaveConnectPlugin plugin) {
        pluginHost.addPlugin(plugin);
    }

    /**
     * Runs three steps in order: register an anonymous user, store it as the current user, then
     * create a session for its uuid and pass the sid to the login system. A failure at any step
     * ends the chain and goes to the listener.
     */
    @Override
    public void loginAsGuest(String guestUserName, final RaveCompletionListener listener) {
        assertSystemStarted();

        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        restAPI.registerAnonymous(guestUserName, (user, exception) -> {
            if (exception != null) {
                safeListener.onComplete(exception);
                return;
            }

            // Stored before the session request, so the current user is already set even if
            // createSession then fails.
            saveToCurrentUser(user, null, true);
            restAPI.createSession(null, user.getUuid(), (sid, e) -> {
                if (e != null) {
                    safeListener.onComplete(e);
                    return;
                }
                // onNewSID gets no plugin name and a false merge flag, since a guest session comes
                // from no plugin and no merge.
                loginSystem.onNewSID(sid, null, false, safeListener);
            });
        });
    }

    /**
     * Same as the three-argument overload with a null smsToken; only the merge re-login passes a
     * real one.
     */
    @Override
    public void loginWith(String plugin, RaveCompletionListener listener) {
        loginWith(plugin, null, listener);
    }

    /**
     * Tries to connect the plugin to the current session first. Only when that connect fails,
     * reports not connected, or no session exists does it create a session, and then register as a
     * last resort.
     */
    public void loginWith(final String pluginName, final String smsToken, final RaveCompletionListener listener) {
        assertSystemStarted();

        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        // Raised as an exception rather than through the listener, so callers must catch it; the
        // listener has already been wrapped at this point but is not called.
        if (MidaLor.isAuthenticated()) {
            throw new RaveAlreadyAuthenticatedException();
        }

        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginName);
        if (plugin == null) {
            safeListener.onComplete(
                    new RaveException("No connect plugin registered by name " + pluginName));
            return;
        }

        // One-element array so the cancel lambda can set a flag the token callback reads. After a
        // cancel the listener has already received RaveCanceledException, and the later token
        // result is dropped.
        final boolean[] userCanceled = new boolean[]{false};
        MidaLor.getProgress()
                .show("Signing in with " + plugin.getDisplayName() + "...", () -> {
                    userCanceled[0] = true;
                    MidaLor.getProgress().dismiss();
                    safeListener.onComplete(new RaveCanceledException("User canceled"));
                });

        acquireToken(plugin, exception -> {
            if (userCanceled[0]) {
                return;
            }

            if (exception != null) {
                MidaLor.getProgress().dismiss();
                safeListener.onComplete(exception);
                return;
            }

            RaveLog.d(TAG, "Token acquired for plugin [" + pluginName + "]");

            // Captured before any server call, so newUser below reflects the state at the start of
            // this login.
            final RaveUser.RaveUserState initialState = getMetaUser().getState();

            // Connect to plugin before attempting user login/register.
            RaveAuthRESTAPI.AuthConnectStateListener connectStateListener = (user, changeSet, connectStatus, connectException) -> {

                if (connectException == null && connectStatus.isConnected) {
                    // Checks only the starting state, unlike connectToInternal, which also
                    // requires the state to still be ANONYMOUS after connecting.
                    boolean newUser = initialState == RaveUser.RaveUserState.ANONYMOUS;
                    RaveMetaUser currentUser = getMetaUser();
                    // Server data is written only when it belongs to the current rave id; a
                    // connect that returns some other user leaves the current user unchanged.
                    if (user.getUuid() != null && user.getUuid().equals(currentUser.getRaveId())) {
                        saveToCurrentUser(user, changeSet, false);
                    }

                    MidaLor.getProgress().dismiss();
                    runPostConnectAction(pluginName, newUser, safeListener);

                    return;
                }

                // Fallback to login
                RaveLog.d(TAG, "Falling back to login");
                // Reached both on a connect error and on a response that says not connected.
                // wasNewUserCreated is false, so even a successful register on this path shows the
                // returning-user welcome.
                attemptCreateSessionWithRegisterFallback(plugin, false, smsToken, createSessionException -> {
                    MidaLor.getProgress().dismiss();
                    safeListener.onComplete(createSessionException);
                });
            };

            // Without a session no connect request is sent. The listener is called directly with a
            // "No session" error, and connectStatus stays null, which is safe to pass only because
            // the exception check runs first and skips reading it.
            if (getMetaUser().getSid() != null) {
                restAPI.connectViaPlugin(plugin, false, smsToken, connectStateListener);
            } else {
                connectStateListener.onComplete(null, null, null,
                        new RaveException("No session"));
            }
        });
    }

    /**
     * A session failure of any kind triggers registration, and only the registration's error
     * reaches the listener, so the session error is not passed on. A successful session reports
     * newUser false; a successful register reports wasNewUserCreated.
     */
    public void attemptCreateSessionWithRegisterFallback(final RaveConnectPlugin connectPlugin,
                                                         final boolean wasNewUserCreated, String smsToken,
                                                         @NonNull final RaveCompletionListener listener) {
        final String pluginName = connectPlugin.getKeyName();
        attemptCreateSession(connectPlugin, smsToken, exception -> {
            if (exception == null) {
                runPostLoginAction(pluginName, false, listener);
                return;
            }

            // Fallback to register
            RaveLog.d(TAG, "Falling back to register");
            attemptRegisterNewUser(connectPlugin, new RaveCompletionListener() {
                @Override
                public void onComplete(RaveException exception) {
                    if (exception == null) {
                        runPostLoginAction(pluginName, wasNewUserCreated, listener);
                        return;
                    }
                    listener.onComplete(exception);
                }
            });
        });
    }

    /**
     * Calls attemptCreateSession directly, with no assertSystemStarted check, so an
     * unauthenticated user with a session may be merged into the password account first.
     */
    @Override
    public void signInWithEmail(String email, String password, RaveCompletionListener listener) {
        attemptCreateSession(email, password, listener);
    }

    /**
     * Only registers the account: no session is created, the current user is not changed, and the
     * response body is ignored apart from its error.
     */
    @Override
    public void signUpWithEmail(String email, String password, RaveCompletionListener listener) {
        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        try {
            Request.Builder request = getServerGateway()
                    .createJSONPOSTRequest("auth/register", buildAuthPayload(email, password));
            getServerGateway().queueRequest(request, (data, error) -> safeListener.onComplete(error));
        } catch (JSONException e) {
            safeListener.onComplete(new RaveException(e));
        }
    }

    /**
     * Sends {"user":{"email":...}}; the listener gets only the gateway error, which is null on
     * success.
     */
    @Override
    public void sendResetPasswordToEmail(String email, RaveCompletionListener listener) {
        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        try {
            JSONObject child = new JSONObject();
            child.put("email", email);

            JSONObject data = new JSONObject();
            data.put("user", child);

            Request.Builder request = getServerGateway().createJSONPOSTRequest("auth/sessions/password/forgot", data);
            getServerGateway().queueRequest(request, (response, error) -> safeListener.onComplete(error));
        } catch (JSONException e) {
            safeListener.onComplete(new RaveException(e));
        }
    }

    /**
     * Looks the user up by email first because the confirm request needs the rave id. A lookup
     * that returns neither a user nor an error is reported as "User not found".
     */
    @Override
    public void submitEmailConfirmationCode(String email, String confirmationCode, RaveCompletionListener listener) {
        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        RaveUserReference userReference = RaveUserReference.byEmail(email);
        MidaLor.usersManager.fetchUser(userReference, (user, exception) -> {
            if (exception != null) {
                safeListener.onComplete(exception);
            } else if (user == null) {
                safeListener.onComplete(new RaveException("User not found"));
            } else {
                fulfillEmailConfirmation(user.getRaveId(), confirmationCode, safeListener);
            }
        });
    }

    /**
     * Body is {"otp":code,"user":{"uuid":id}}. A JSONException is reported through the listener
     * rather than thrown to the caller.
     */
    private void fulfillEmailConfirmation(String fetchedRaveId, String confirmationCode, @NonNull final RaveCompletionListener listener) {
        try {
            JSONObject child = new JSONObject();
            child.put("uuid", fetchedRaveId);
            JSONObject data = new JSONObject();
            data.put("otp", confirmationCode);
            data.put("user", child);
            Request.Builder request = getServerGateway().createJSONPOSTRequest("auth/email/confirm", data);
            getServerGateway().queueRequest(request, (response, error) -> listener.onComplete(error));
        } catch (JSONException e) {
            listener.onComplete(new RaveException(e));
        }
    }

    /**
     * The display name is the part of the email before the first '@'. For example, an email whose
     * local part is "ann" sends display_name "ann"; an address with no '@' sends no display_name
     * at all.
     */
    private JSONObject buildAuthPayload(String email, String password) throws JSONException {
        JSONObject child = new JSONObject()
                .put("email", email)
                .put("password", password);
        int atIndex = email.indexOf("@");
        if (atIndex != -1) {
            child.put("display_name", email.substring(0, atIndex));
        }
        // The app is named by the configured application id, and the device by the SDK device id
        // plus Build.MODEL.
        JSONObject appV = new JSONObject().put("uuid", RaveSettings.get(RaveSettings.General.ApplicationID));
        JSONObject deviceV = new JSONObject().put("identifier", MidaLor.getDeviceId()).put("name", Build.MODEL);

        return new JSONObject().put("user", child).put("app", appV).put("device", deviceV);
    }

    @Override
    public void connectTo(String pluginKeyName, RaveCompletionListener listener) {
        RaveLog.d(TAG, "connectTo");
        // Uses the stored per-plugin conflict policy, or the default. The next overload takes a
        // policy explicitly, and passing null there skips the policy step in attemptConnect.
        connectToInternal(pluginKeyName, false, null, getConflictResolutionPolicyFor(pluginKeyName), listener);
    }

    @Override
    public void connectTo(String pluginKeyName, RaveConflictResolutionPolicy conflictResolutionPolicy,
                          RaveCompletionListener listener) {
        RaveLog.d(TAG, "connectTo");
        connectToInternal(pluginKeyName, false, null, conflictResolutionPolicy, listener);
    }

    @Override
    public void forceConnectTo(String pluginKeyName, RaveCompletionListener listener) {
        RaveLog.d(TAG, "forceConnectTo");
        // Same path as connectTo with force set to true, which is passed on to connectViaPlugin;
        // the force-conflict dialog's Change button calls this method.
        connectToInternal(pluginKeyName, true, null, getConflictResolutionPolicyFor(pluginKeyName), listener);
    }

    /**
     * Needs an existing session and, unlike loginWith, never falls back to creating one. The token
     * is acquired first, then attemptConnect applies the conflict policy, and a successful connect
     * runs runPostConnectAction before the listener is called.
     */
    private void connectToInternal(final String pluginKeyName, final boolean force, final String smsToken,
                                   final RaveConflictResolutionPolicy conflictResolutionPolicy,
                                   RaveCompletionListener listener) {
        assertInitialized();

        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (getMetaUser().getSid() == null) {
            safeListener.onComplete(new RaveException("No session"));
            return;
        }

        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            safeListener.onComplete(
                    new RaveException("No connect plugin registered by name " + pluginKeyName));
            return;
        }

        final boolean[] userCanceled = new boolean[]{false};
        MidaLor.getProgress()
                .show("Connecting with " + plugin.getDisplayName() + "...", () -> {
                    userCanceled[0] = true;
                    MidaLor.getProgress().dismiss();
                    safeListener.onComplete(new RaveCanceledException("User canceled"));
                });

        acquireToken(plugin, exception -> {
            // After a user cancel the listener has already been told; returning here keeps it from
            // being called a second time.
            if (userCanceled[0]) {
                return;
            }

            if (exception != null) {
                MidaLor.getProgress().dismiss();
                safeListener.onComplete(exception);
                return;
            }

            final RaveUser.RaveUserState initialState = getMetaUser().getState();

            attemptConnect(plugin, force, smsToken, conflictResolutionPolicy,
                    connectException -> {
                        if (connectException == null) {
                            // Counts as a new user only if the user was anonymous before the
                            // connect and is still anonymous after it.
                            boolean newUser = initialState == RaveUser.RaveUserState.ANONYMOUS
                                    && getMetaUser().getState()
                                    == RaveUser.RaveUserState.ANONYMOUS;
                            runPostConnectAction(pluginKeyName, newUser,
                                    postConnectException -> {
                                        MidaLor.getProgress().dismiss();
                                        safeListener.onComplete(postConnectException);
                                    });
                        } else {
                            if (connectException.getErrorCode() == 207) { // 2FA challenge
                                RaveTwoFactorAuthentication.getChallengePolicy().onPresentChallenge(challengeToken -> {
                                    //cache the challenge token
                                    RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = challengeToken;
                                    // On the 2FA challenge the whole connect is rerun with the
                                    // challenge token as smsToken. The wrapped listener, force
                                    // flag and policy are reused, and the progress stays up until
                                    // the retry shows its own.
                                    connectToInternal(pluginKeyName, force, challengeToken, conflictResolutionPolicy, safeListener);
                                });
                            } else {
                                MidaLor.getProgress().dismiss();
                                safeListener.onComplete(connectException);
                            }
                        }
                    });
        });
    }

    /**
     * Passes true, so the plugin is logged out after the server disconnect. The disassociate
     * dialog instead passes false, which keeps the plugin logged in for the connectTo that
     * follows.
     */
    @Override
    public void disconnectFrom(final String pluginKeyName, RaveCompletionListener listener) {
        assertInitialized();
        disconnectFromInternal(pluginKeyName, true, listener);
    }

    /**
     * An unregistered key name reads as not ready instead of raising an error.
     */
    @Override
    public boolean lastKnownReadinessOf(String keyName) {
        assertSystemStarted();

        RaveConnectPlugin plugin = pluginHost.getPlugin(keyName);
        return plugin != null && plugin.getLastKnownReadiness();
    }

    /**
     * For an unregistered name the listener gets false together with an error; otherwise the
     * plugin answers the listener itself.
     */
    @Override
    public void checkReadinessOf(String keyName, RaveReadinessListener listener) {
        assertSystemStarted();

        final RaveReadinessListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        RaveConnectPlugin plugin = pluginHost.getPlugin(keyName);
        if (plugin == null) {
            safeListener.onComplete(false, new RaveException(
                    "No connect plugin registered by name " + keyName));
            return;
        }

        plugin.checkReadiness(safeListener);
    }

    /**
     * Returns null both for an unregistered plugin and for a plugin without a token, so callers
     * cannot tell the two apart.
     */
    @Override
    public String getCurrentTokenFrom(String pluginKeyName, RaveConnectPlugin.RaveTokenType tokenType) {
        assertInitialized();

        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            return null;
        }

        return plugin.getCurrentToken(tokenType);
    }

    @Override
    public String getCurrentTokenFrom(String pluginKeyName) {
        assertInitialized();

        RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            return null;
        }
        return plugin.getCurrentToken();
    }

    /**
     * Only hands the token to the plugin host; no plugin lookup or check happens here.
     */
    @Override
    public void useTokenForRaveUpgradeWith(String pluginKeyName, String token) {
        pluginHost.putUpgradeToken(pluginKeyName, token);
    }

    /**
     * When the network is available, the server session is deleted first. The local logout runs
     * whatever that call returns, so a failed delete or no network still logs out locally.
     */
    @Override
    public void logOut(RaveCompletionListener listener) {
        assertSystemStarted();

        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (!MidaLor.isLoggedIn()) {
            safeListener.onComplete(new RaveException("Not logged in"));
            return;
        }

        if (MidaLor.isNetworkAvailable()) {
            restAPI.deleteSession(exception -> performLogout(safeListener));
        } else {
            performLogout(safeListener);
        }
    }

    /**
     * Plugins are logged out before the login system clears its cache and calls the listener.
     */
    private void performLogout(@NonNull RaveCompletionListener listener) {
        pluginHost.logOut();
        loginSystem.logOutAndClearCache(listener);
    }

    /**
     * A successful response is saved into the current user without the rave id match that
     * attemptConnect requires. The listener gets the connected flag and the plugin-side user id.
     */
    @Override
    public void fetchConnectStateOf(String keyName, final RaveConnectStateListener listener) {
        assertInitialized();

        final RaveConnectStateListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        RaveConnectPlugin plugin = pluginHost.getPlugin(keyName);
        if (plugin == null) {
            safeListener.onComplete(false, null,
                    new RaveException("No connect plugin registered by name " + keyName));
            return;
        }

        restAPI.fetchConnectStateOf(plugin, (user, changeSet, connectState, exception) -> {
            if (exception != null) {
                safeListener.onComplete(false, null, exception);
                return;
            }

            saveToCurrentUser(user, changeSet, plugin.getThirdPartySource() != null);

            safeListener.onComplete(connectState.isConnected, connectState.userId, null);
        });
    }

    /**
     * Compares the key with each plugin's third-party source and delegates to the first match. The
     * key must be non-null, because equals is called on it.
     */
    @Override
    public void fetchThirdPartyInfo(String key, final RaveConnectStateListener listener) {
        assertInitialized();

        final RaveConnectStateListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        for (RaveConnectPlugin candidate : pluginHost.getPlugins()) {
            if (key.equals(candidate.getThirdPartySource())) {
                fetchConnectStateOf(candidate.getKeyName(), safeListener);
                return;
            }
        }

        safeListener.onComplete(false, null,
                new RaveException("No connect plugin found for third party key " + key));
    }

    @Override
    public void mergeAccountWith(String keyName, final RaveCompletionListener listener) {
        mergeAccountWith(keyName, null, listener);
    }

    /**
     * Needs network access and a plugin with both an auth key and an auth dictionary. After a
     * server merge, the local session and cache are dropped and the plugin login runs again, so
     * the session belongs to the merged account.
     */
    public void mergeAccountWith(String keyName, String smsToken, final RaveCompletionListener listener) {
        assertInitialized();

        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);


        if (!MidaLor.isNetworkAvailable()) {
            safeListener.onComplete(new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
            return;
        }

        final RaveConnectPlugin lp = pluginHost.getPlugin(keyName);
        if (lp == null) {
            safeListener.onComplete(new RaveException("Login provider [" + keyName + "] not registered"));
            return;
        }

        if (lp.getRaveAuthKey() == null || lp.getRaveAuthDictionary() == null) {
            safeListener.onComplete(
                    new RaveException("Login provider [" + keyName + "] does not support merge"));
            return;
        }

        restAPI.mergeAccountWith(lp, smsToken, (uuid, exception) -> {
            if (exception != null) {
                if (exception.getErrorCode() == 207) { // 2FA
                    RaveTwoFactorAuthentication.getChallengePolicy().onPresentChallenge(challengeToken -> {
                        //cache the challenge token
                        RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = challengeToken;
                        // A 2FA error reruns the whole merge with the challenge token, reusing the
                        // already wrapped listener.
                        mergeAccountWith(keyName, challengeToken, safeListener);
                    });
                    return;
                }
                safeListener.onComplete(exception);
                return;
            }

            // Clear system
            RaveLog.d(TAG, "Successfully merged into user " + uuid);
            loginSystem.onSIDDeleted(null);
            loginSystem.clearCache(true);
            // Backed up before the re-login and restored in its callback whether it succeeds or
            // fails, so the stored plugin tokens end as they were before loginWith.
            Map<String, Map<String, String>> backupTokenGroups = getPluginPersistenceManager().getTokenGroupsBackup();
            // Reuses smsToken, so a merge that needed a 2FA token logs in with the same token.
            loginWith(lp.getKeyName(), smsToken, (loginException) -> {
                getPluginPersistenceManager().restoreTokenGroupsFromBackup(backupTokenGroups);
                safeListener.onComplete(loginException);
                ((RaveCoreAppDataKeys) MidaLor.appDataKeysManager).updateStatus(null);
            });
        });
    }
    /**
     * Fires LOGGED_IN before readiness is known. The listener always gets null, even when the
     * readiness check failed, and cache onLogin and a forced friend sync run after the listener
     * returns.
     */
    public void runPostLoginAction(String pluginName, boolean newUser, @NonNull final RaveCompletionListener listener) {
        if (RaveSettings.getAsBoolean(RaveSettings.WelcomeBackToast.ShowOnAuthentication)) {
            RaveToast.showWelcomeToast(getContext(), newUser);
        }
        fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN);
        checkReadinessOf(pluginName, (isReady, readinessException) -> {
            listener.onComplete(null);

            MidaLor.getManager().getCachePolicy().onLogin();
            ((RaveCoreContacts) MidaLor.contactsManager).tryFriendsSync(pluginName, true, null);
        });
    }

    /**
     * Refreshes the current user from the server. A refresh failure only sets hasCurrentUserData
     * to false and is logged, not reported. The listener always gets null once readiness has been
     * checked.
     */
    public void runPostConnectAction(final String pluginKeyName, final boolean newUser,
                                     @NonNull final RaveCompletionListener listener) {
        MidaLor.usersManager.updateCurrent(exception -> {
            if (exception != null) {
                loginSystem.setHasCurrentUserData(false);

                RaveLog.w(TAG, exception.getLocalizedMessage(), exception);
            } else {
                loginSystem.setHasCurrentUserData(true);
            }
            // Only a new user gets the personalization toast and cache onLogin here; an existing
            // user skips both.
            if (newUser) {
                if (RaveSettings.getAsBoolean(RaveSettings.WelcomeBackToast.ShowOnPersonalization)) {
                    RaveToast.showWelcomeToast(getContext(), true);
                }
                MidaLor.getManager().getCachePolicy().onLogin();
            }
            checkReadinessOf(pluginKeyName, (isReady, readinessException) -> {
                listener.onComplete(null);
                //noinspection ConstantConditions
                ((RaveCoreContacts) MidaLor.contactsManager).tryFriendsSync(pluginKeyName, true, null);
            });
        });
    }

    @Override
    public void setDefaultConflictResolutionPolicy(RaveConflictResolutionPolicy conflictResolutionPolicy) {
        defaultConflictResolutionPolicy = conflictResolutionPolicy;
    }

    /**
     * Rebuilds the default when it was set to null. getConflictResolutionPolicyFor reads the field
     * directly and does not rebuild it.
     */
    @Override
    public RaveConflictResolutionPolicy getDefaultConflictResolutionPolicy() {
        if (defaultConflictResolutionPolicy == null) {
            defaultConflictResolutionPolicy = createDefaultConflictResolutionPolicy();
        }
        return defaultConflictResolutionPolicy;
    }

    @Override
    public void setConflictResolutionPolicyFor(String pluginKeyName, RaveConflictResolutionPolicy disconnectPolicy) {
        // Stored under the key name; a later call with the same key replaces the earlier policy.
        conflictResolutionPolicies.put(pluginKeyName, disconnectPolicy);
    }

    @Override
    public void setDisconnectPolicyFor(String pluginKeyName, RaveDisconnectPolicy disconnectPolicy) {
        // A per-plugin entry here takes priority over defaultDisconnectPolicy in
        // getDisconnectPolicyFor.
        disconnectPolicies.put(pluginKeyName, disconnectPolicy);
    }

    @Override
    public void setDefaultDisconnectPolicy(RaveDisconnectPolicy disconnectPolicy) {
        // Setting null makes disconnects for plugins without their own entry run without asking
        // any policy.
        defaultDisconnectPolicy = disconnectPolicy;
    }

    @Override
    public void setInvalidTokenPolicyFor(String pluginKeyName, RaveInvalidTokenPolicy invalidTokenPolicy) {

    }

    @Override
    public void setDefaultInvalidTokenPolicy(RaveInvalidTokenPolicy invalidTokenPolicy) {

    }

    @Override
    public void setLoginStatusListener(RaveLoginStatusListener statusListener) {
        // Wrapped once here, so fireLoginStatusUpdated always calls the wrapper rather than the
        // raw listener.
        loginStatusListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, statusListener);
    }

    /**
     * Always passes null as the second argument of onLoginStatusChanged.
     */
    @Override
    public void fireLoginStatusUpdated(RaveLoginStatusListener.RaveLoginStatus status) {
        RaveLog.d(TAG, "Firing login status " + status);
        if (loginStatusListener != null) {
            loginStatusListener.onLoginStatusChanged(status, null);
        }
    }

    @Override
    public void setDefaultTokenImportPolicy(RaveTokenImportPolicy tokenImportPolicy) {
        defaultTokenImportPolicy = tokenImportPolicy;
    }

    @Override
    public void setTokenImportPolicyFor(String pluginKeyName, RaveTokenImportPolicy tokenImportPolicy) {
        // Looked up by getTokenImportPolicyFor, which falls back to the default when the key has
        // no entry.
        tokenImportPolicies.put(pluginKeyName, tokenImportPolicy);
    }

    @Override
    public void setMergePolicy(RaveMergePolicy mergePolicy) {
        this.mergePolicy = mergePolicy;
    }

    @Override
    public RaveMergePolicy getMergePolicy() {
        return mergePolicy;
    }

    @Override
    public void checkCrossAppLogin(RaveCompletionListener listener) {
        assertInitialized();
        // The listener is wrapped before being passed on, like the other public entry points in
        // this class.
        loginSystem.checkCAL(RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener));
    }

    @Override
    public RaveCALState getCALState() {
        assertInitialized();
        return loginSystem.getCALState();
    }

    @Override
    public void setCALOptOut(boolean calOptOut) {
        assertInitialized();
        loginSystem.setCALOptOut(calOptOut);
    }
    /*
     * Core Auth Methods
     */
    public static String createUUID() {
        // Removes the hyphens: a 36-character UUID with four hyphens becomes 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Any existing token counts as enough; no expiry check happens here. Exceptions thrown
     * synchronously by getNewToken are wrapped, while errors the plugin reports later arrive
     * through the listener it was given.
     */
    @Override
    public void acquireToken(final RaveConnectPlugin plugin, @NonNull final RaveCompletionListener listener) {
        if (plugin.getCurrentToken() != null) {
            listener.onComplete(null);
            return;
        }

        try {
            plugin.getNewToken(listener);
        } catch (Exception t) {
            listener.onComplete(new RaveException(t));
        }
    }

    /**
     * A plugin with neither an auth key nor a third-party source completes with success without
     * contacting the server, so connecting it only acquires its token.
     */
    private void attemptConnect(RaveConnectPlugin plugin, boolean force, String smsToken,
                                RaveConflictResolutionPolicy conflictResolutionPolicy,
                                @NonNull final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Attempting connect");

        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            // Cant connect via this plugin
            RaveLog.d(TAG, "Plugin does not have Rave Auth Key or Third Party Source");
            listener.onComplete(null);
            return;
        }

        RaveLog.d(TAG, "Connecting via plugin");
        restAPI.connectViaPlugin(plugin, force, smsToken,
                (user, changeSet, connectState, exception) -> {
                    // Codes 442, 443 and 445 are the ones handled as conflicts. 445 maps to
                    // PluginAccountAlreadyInUse, and 442 and 443 map to
                    // PluginAccountAlreadyAssociatedWithRaveAccount.
                    if (exception != null
                            && (exception.getErrorCode() == 442
                            || exception.getErrorCode() == 443
                            || exception.getErrorCode() == 445)) {
                        // When not logged in, the conflict error is returned as-is and neither the
                        // merge nor the policy runs.
                        if (!MidaLor.isLoggedIn()) {
                            listener.onComplete(exception);
                            return;
                        }

                        final RaveConflictResolutionPolicy.ConflictType conflictType;
                        if (exception.getErrorCode() == 445) {
                            conflictType = RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyInUse;
                        } else {
                            conflictType = RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount;
                        }

                        // Guest or personalized users are merged automatically instead of asking
                        // the policy, and a merge error with code 459 is reported as success.
                        if (conflictType == RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount
                                && (MidaLor.isLoggedInAsGuest() || MidaLor.isPersonalized())) {
                            mergeAccountWith(plugin.getKeyName(), smsToken, mergeException -> {
                                if (mergeException != null && mergeException.getErrorCode() == 459) {
                                    listener.onComplete(null);
                                    return;
                                }
                                listener.onComplete(mergeException);
                            });
                            return;
                        }


                        // A null policy leaves the conflict error for the caller unchanged.
                        if (conflictResolutionPolicy == null) {
                            listener.onComplete(exception);
                            return;
                        }

                        // The policy may report any Throwable: a RaveException passes through,
                        // anything else is wrapped, and null means resolved. A Throwable thrown
                        // synchronously by the policy is logged and reported as a new
                        // RaveException.
                        try {
                            conflictResolutionPolicy.onConnectConflict(plugin.getKeyName(), conflictType, exception,
                                    conflictException -> listener.onComplete(
                                            conflictException == null ? null :
                                                    (conflictException instanceof RaveException ?
                                                            (RaveException) conflictException : new RaveException(conflictException)))
                            );
                        } catch (Throwable t) {
                            RaveLog.e(TAG, t.getLocalizedMessage(), t);
                            listener.onComplete(
                                    new RaveException("There was an error handling the account conflict: "
                                            + t.getLocalizedMessage()));
                        }
                        return;
                    } else if (exception == null) {
                        RaveMetaUser u = getMetaUser();
                        // On success the returned user is saved only when its uuid matches the
                        // current rave id, as in loginWith.
                        if (user.getUuid() != null && user.getUuid().equals(u.getRaveId())) {
                            saveToCurrentUser(user, changeSet, plugin.getThirdPartySource() != null);
                        }
                    }
                    listener.onComplete(exception);
                });
    }

    public void attemptCreateSession(String emailAddress, String password, RaveCompletionListener listener) {
        attemptCreateSession(emailAddress, password, null, listener);
    }

    /**
     * mergedResult records whether the pre-session merge succeeded and is passed to onNewSID. The
     * welcome toast, when enabled, runs before the listener and always uses the returning-user
     * form.
     */
    public void attemptCreateSession(String emailAddress, String password, String smsToken, RaveCompletionListener listener) {
        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        final boolean[] mergedResult = new boolean[1];
        mergedResult[0] = false;

        RaveAuthRESTAPI.AuthSidListener sidListener = (sid, exception) -> {

            if (exception != null) {

                safeListener.onComplete(exception);

                return;
            }

            loginSystem.onNewSID(sid, null, mergedResult[0], newSIDException -> {
                if (RaveSettings.getAsBoolean(RaveSettings.WelcomeBackToast.ShowOnAuthentication)) {
                    RaveToast.showWelcomeToast(getContext(), false);
                }
                safeListener.onComplete(newSIDException);
            });
        };

        // When an unauthenticated user with a session exists, the password account is merged into
        // it first. Codes 201 and 203 stop the flow, 207 reruns the attempt with the challenge
        // token, and any other merge error is logged, after which the session is still created
        // unmerged.
        if (shouldMergeBeforeCreatingSession()) {
            restAPI.mergePasswordAccountWith(emailAddress, password, smsToken, (uuid, exception) -> {
                if (exception != null) {
                    RaveLog.d(TAG, "Got an exception while trying to merge "
                            + exception.getMessage(), exception);
                    if (exception.getErrorCode() == 201 || exception.getErrorCode() == 203) {
                        // Do not attempt a password session

                        safeListener.onComplete(exception);
                        return;
                    } else if (exception.getErrorCode() == 207) { // 2FA
                        RaveTwoFactorAuthentication.getChallengePolicy().onPresentChallenge(challengeToken -> {
                            //cache the challenge token
                            RaveTwoFactorAuthenticationManagerImpl.lastUsedToken = challengeToken;
                            attemptCreateSession(emailAddress, password, challengeToken, safeListener);
                        });
                        return;
                    }
                } else {
                    RaveLog.d(TAG, "Merged into uuid " + uuid);
                    mergedResult[0] = true;
                }
                restAPI.createPasswordSession(emailAddress, password, smsToken, sidListener);
            });
        } else {
            // Without a merge no smsToken is sent; it is used only on the merge path above.
            restAPI.createPasswordSession(emailAddress, password, null, sidListener);
        }
    }

    /**
     * Unlike the email version, every merge error here, including a 2FA code, is only logged
     * before the session request goes out.
     */
    private void attemptCreateSession(RaveConnectPlugin plugin, String smsToken, @NonNull final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Attempting create session");

        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            listener.onComplete(new RaveException(
                    "Can not create a session using plugin [" + plugin.getDisplayName() + "]"));
            return;
        }

        final boolean[] mergedResult = new boolean[1];
        mergedResult[0] = false;

        RaveAuthRESTAPI.AuthSidListener sidListener = (sid, exception) -> {
            if (exception != null) {
                listener.onComplete(exception);
                return;
            }
            // Passes the plugin key name so the login system knows which plugin produced the
            // session.
            loginSystem.onNewSID(sid, plugin.getKeyName(), mergedResult[0], listener);
        };

        if (shouldMergeBeforeCreatingSession()) {
            restAPI.mergeAccountWith(plugin, smsToken, (uuid, exception) -> {
                if (exception != null) {
                    RaveLog.d(TAG, "Got an exception while trying to merge "
                            + exception.getMessage(), exception);
                } else {
                    RaveLog.d(TAG, "Merged into uuid " + uuid);
                    mergedResult[0] = true;
                }
                restAPI.createSessionUsingConnectPlugin(plugin, smsToken, sidListener);
            });
        } else {
            restAPI.createSessionUsingConnectPlugin(plugin, smsToken, sidListener);
        }
    }

    /**
     * True only when a session id and a rave id both exist and the state is not AUTHENTICATED. An
     * anonymous user with both gives true, an authenticated user gives false, and a user with no
     * session gives false.
     */
    private boolean shouldMergeBeforeCreatingSession() {
        RaveMetaUser currentUser = getMetaUser();

        String oldUserUUID = currentUser.getRaveId();
        boolean wasNonAuth = currentUser.getState() != RaveUser.RaveUserState.AUTHENTICATED;
        boolean haveSID = currentUser.getSid() != null;
        return haveSID && oldUserUUID != null && wasNonAuth;
    }

    /**
     * Uses the same plugin check as attemptCreateSession but reports a register-specific message;
     * on success doPostRegister creates the session.
     */
    private void attemptRegisterNewUser(RaveConnectPlugin plugin, @NonNull final RaveCompletionListener listener) {
        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            listener.onComplete(new RaveException(
                    "Can not register a user using plugin [" + plugin.getDisplayName() + "]"));
            return;
        }

        restAPI.registerUsingConnectPlugin(plugin, (user, exception) -> {
            if (exception != null) {
                listener.onComplete(exception);
                return;
            }

            doPostRegister(user, plugin, listener);
        });
    }

    /**
     * Saves the registered user before asking for its session. The session request sends no
     * smsToken, and onNewSID is told that no merge happened.
     */
    private void doPostRegister(User user, final RaveConnectPlugin plugin,
                                @NonNull final RaveCompletionListener listener) {
        saveToCurrentUser(user, null, true);

        restAPI.createSessionUsingConnectPlugin(plugin, null, (sid, exception) -> {
            if (exception != null) {
                listener.onComplete(exception);
                return;
            }

            loginSystem.onNewSID(sid, plugin.getKeyName(), false, listener);
        });
    }

    /**
     * A plugin with neither an auth key nor a third-party source is only logged out locally,
     * whatever logoutOfPlugin says. Otherwise the disconnect policy decides: an approval runs the
     * server disconnect, a refusal yields RaveCanceledException, and a policy error is wrapped.
     */
    private void disconnectFromInternal(final String pluginKeyName, final boolean logoutOfPlugin,
                                        RaveCompletionListener listener) {
        final RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        if (!MidaLor.isLoggedIn()) {
            safeListener.onComplete(new RaveException("Not logged in"));
            return;
        }

        RaveLog.d(TAG, "disconnectFrom");

        final RaveConnectPlugin plugin = pluginHost.getPlugin(pluginKeyName);
        if (plugin == null) {
            safeListener.onComplete(
                    new RaveException("No connect plugin registered by name " + pluginKeyName));
            return;
        }

        if (plugin.getRaveAuthKey() == null && plugin.getThirdPartySource() == null) {
            plugin.logOut();
            safeListener.onComplete(null);
            return;
        }

        RaveDisconnectPolicy disconnectPolicy = getDisconnectPolicyFor(pluginKeyName);

        Runnable disconnectHandler = () -> restAPI.disconnectViaPlugin(plugin,
                (user, changeSet, connectState, exception) -> {
                    // Code 432 does not count as failure: the plugin is still logged out if asked
                    // and the listener gets null, but no user data is saved because the response
                    // carried an error.
                    if (exception != null && exception.getErrorCode() != 432) {
                        safeListener.onComplete(exception);
                        return;
                    }

                    if (logoutOfPlugin) plugin.logOut();

                    if (exception == null) {
                        saveToCurrentUser(user, changeSet, plugin.getThirdPartySource() != null);
                    }

                    safeListener.onComplete(null);
                });

        // With no policy at all, the server disconnect runs at once.
        if (disconnectPolicy == null) {
            disconnectHandler.run();
            return;
        }

        disconnectPolicy.onDisconnect(pluginKeyName, (doDisconnect, exception) -> {
            if (exception != null) {
                safeListener.onComplete(new RaveException(exception));
                return;
            }

            if (doDisconnect) {
                disconnectHandler.run();
            } else {
                safeListener.onComplete(new RaveCanceledException("Canceled"));
            }
        });
    }

    /**
     * Same fallback as the other policy lookups; returns null when neither a per-plugin nor a
     * default policy is set.
     */
    private RaveConflictResolutionPolicy getConflictResolutionPolicyFor(String keyName) {
        RaveConflictResolutionPolicy policy = conflictResolutionPolicies.get(keyName);
        if (policy == null) {
            policy = defaultConflictResolutionPolicy;
        }
        return policy;
    }

    /**
     * Adds the selected app data key, read from the "selected_app_save_key" field with optString,
     * so a missing field gives org.json's default instead of an exception.
     */
    private static class RaveJSONBackedMergeUser extends RaveJSONBackedUser implements RaveMergeUser {
        RaveJSONBackedMergeUser(final JSONObject userData) {
            super(userData);
        }

        @Override
        public String getSelectedAppDataKey() {
            return userData.optString("selected_app_save_key");
        }
    }

    /**
     * Needs a non-empty auth key. For key K and dictionary {a:1}, the body is
     * {"app":{"uuid":appId},"K":{"a":1}}, and the response's user object is wrapped as the merge
     * user.
     */
    @Override
    public void fetchConflictUserInfo(RaveConnectPlugin plugin, final RaveConflictUserInfoListener listener) {
        String currentRaveAuthKey = plugin.getRaveAuthKey();
        if (currentRaveAuthKey == null || currentRaveAuthKey.length() <= 0) {
            listener.onComplete(null, new RaveException("Plugin " + plugin.getDisplayName() + " Doesn't support external user info"));
            return;
        }

        @SuppressWarnings("unchecked")
        Map<String, ?> authDictionary = plugin.getRaveAuthDictionary();

        JSONObject userPayload = new JSONObject();
        try {
            String appId = RaveSettings.get(RaveSettings.General.ApplicationID);

            JSONObject appRO = new JSONObject();
            appRO.put("uuid", appId);
            userPayload.put("app", appRO);

            JSONObject credentialROJSON = new JSONObject();

            for (String key : authDictionary.keySet()) {
                credentialROJSON.put(key, authDictionary.get(key));
            }

            userPayload.put(currentRaveAuthKey, credentialROJSON);

            Request.Builder request = getServerGateway().createJSONPOSTRequest("/users/external_auth", userPayload);

            getServerGateway().queueRequest(request, (jsonObject, error) -> {
                // A response without a user object becomes an error even when the gateway reported
                // none.
                if (error == null && jsonObject != null) {
                    JSONObject user = jsonObject.optJSONObject("user");
                    if (user != null) {
                        listener.onComplete(new RaveJSONBackedMergeUser(user), null);
                    } else {
                        listener.onComplete(null,
                                new RaveException("Error fetching conflict user"));
                    }
                } else {
                    listener.onComplete(null, error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onComplete(null, new RaveException(e));
        }
    }

    /**
     * When not logged in, the initial exception is returned. An already-associated conflict
     * dismisses progress, then asks the merge policy if one is set, and otherwise shows the force
     * or not-allowed dialog. Any other conflict type offers to disassociate and reconnect.
     */
    private RaveConflictResolutionPolicy createDefaultConflictResolutionPolicy() {
        return (pluginName, conflictType, initialException, callback) -> {
            if (!MidaLor.isLoggedIn() && callback != null) {
                callback.conflictHandlingComplete(initialException);
                return;
            }

            if (conflictType == RaveConflictResolutionPolicy.ConflictType.PluginAccountAlreadyAssociatedWithRaveAccount) {
                MidaLor.getProgress().dismiss();

                if (mergePolicy != null) {

                    fetchConflictUserInfo((RaveConnectPlugin) getConnectPlugin(pluginName), (mergeUser, error) -> {
                        // If the conflict user cannot be fetched, the fetch error, not the
                        // original conflict, is returned to the callback.
                        if (mergeUser != null) {

                            // Let the merge policy decide
                            mergePolicy.makeUserMergeDecision(mergeUser, shouldMerge -> {
                                if (shouldMerge) {
                                    mergeAccountWith(pluginName, exception -> {
                                        if (exception != null
                                                && exception.getErrorCode() == 459
                                                && callback != null) {
                                            callback.conflictHandlingComplete(null);
                                            return;
                                        }

                                        if (callback != null) {
                                            callback.conflictHandlingComplete(exception);
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.conflictHandlingComplete(initialException);
                                    }
                                }
                            });

                            return;
                        }

                        if (callback != null) {
                            callback.conflictHandlingComplete(error);
                        }
                    });

                    return;
                }

                // The AllowForceDisconnect setting chooses between offering a forced connect and
                // only telling the user that the account is taken.
                if (RaveSettings.getAsBoolean(RaveSettings.General.AllowForceDisconnect)) {
                    forceUserConnection(pluginHost.getPlugin(pluginName), exception -> {
                        if (callback != null) {
                            callback.conflictHandlingComplete(exception);
                        }
                    });
                } else {
                    showForceDisconnectIsNotAllowedDialog(pluginHost.getPlugin(pluginName), exception -> {
                        if (callback != null) {
                            callback.conflictHandlingComplete(exception);
                        }
                    });
                }
            } else {
                disassociateRaveConnection(pluginHost.getPlugin(pluginName), exception -> {
                    if (callback != null) {
                        callback.conflictHandlingComplete(exception);
                    }
                });
            }
        };
    }

    /**
     * Shown on the current activity's UI thread. Change disconnects without logging out of the
     * plugin, then calls connectTo again with the plugin's stored policy. Cancel logs the plugin
     * out and reports success, and any other button index does nothing.
     */
    private void disassociateRaveConnection(final RaveConnectPlugin provider, final RaveCompletionListener listener) {
        RaveLog.d(TAG, "Showing disassociation conflict dialog");
        MidaLor.getManager().getCurrentActivity()
                .runOnUiThread(() -> MidaLor.getMessageDisplay().showPositiveNegativeMessage(
                        getLocalizedString("Account conflict"),
                        String.format(getLocalizedString("RSAccountSwitchUser").toString(),
                                getLocalizedString(provider.getDisplayName())),
                        new CharSequence[]{getLocalizedString("Change"),
                                getLocalizedString("Cancel")},
                        buttonIndex -> {
                            if (buttonIndex == 0) {
                                // Canceling this progress only logs; the disconnect and reconnect
                                // still run.
                                MidaLor.getProgress().show(
                                        getLocalizedString("Connecting your account"),
                                        () -> RaveLog.i(TAG, "Unhandled cancel"));
                                disconnectFromInternal(provider.getKeyName(), false,
                                        exception -> {
                                            if (exception != null) {
                                                RaveLog.e(TAG, "Error - " + exception.getMessage(), exception);
                                                MidaLor.getProgress().dismiss();
                                                listener.onComplete(exception);
                                            } else {
                                                connectTo(provider.getKeyName(), listener);
                                            }
                                        });
                            } else if (buttonIndex == 1) {
                                provider.logOut();
                                listener.onComplete(null);
                            }
                        }
                ));
    }

    /**
     * Unlike the disassociate dialog, this one is not posted through runOnUiThread. Change reruns
     * the connect with force set to true, and Cancel logs the plugin out and reports success.
     */
    private void forceUserConnection(final RaveConnectPlugin provider, final @NonNull RaveCompletionListener listener) {
        RaveLog.d(TAG, "Showing force conflict dialog");

        MidaLor.getMessageDisplay().showPositiveNegativeMessage(
                getLocalizedString("Account conflict"),
                String.format(getLocalizedString("RSAccountChangeAssociation").toString(),
                        getLocalizedString(provider.getDisplayName())),
                new CharSequence[]{getLocalizedString("Change"), getLocalizedString("Cancel")},
                buttonIndex -> {
                    if (buttonIndex == 0) {
                        forceConnectTo(provider.getKeyName(), listener);
                    } else if (buttonIndex == 1) {
                        provider.logOut();
                        listener.onComplete(null);
                    }
                }
        );
    }

    /**
     * The format string receives the provider name three times. Confirming logs the plugin out and
     * ends with a cancel exception, not success.
     */
    private void showForceDisconnectIsNotAllowedDialog(final RaveConnectPlugin provider, RaveCompletionListener listener) {
        String providerName = getLocalizedString(provider.getDisplayName()).toString();
        CharSequence errorString = String.format(
                getLocalizedString("RSAccountAlreadyConnectedToAnotherRaveAccount").toString(),
                providerName,
                providerName,
                providerName);
        MidaLor.getMessageDisplay().showConfirmationMessage(getLocalizedString("Account conflict"),
                errorString,
                () -> {
                    provider.logOut();
                    listener.onComplete(new RaveCanceledException("Cancelled due to account conflict"));
                });
    }

    /**
     * Looks the key up against the current activity; plugin display names are passed through as
     * keys as well.
     */
    private CharSequence getLocalizedString(CharSequence stringKey) {
        return RaveAssetsContext.getInstance().getString(MidaLor.getManager().getCurrentActivity(), stringKey);
    }

    private RaveDisconnectPolicy getDisconnectPolicyFor(String keyName) {
        RaveDisconnectPolicy policy = disconnectPolicies.get(keyName);
        if (policy == null) {
            policy = defaultDisconnectPolicy;
        }
        return policy;
    }

    /**
     * Approves every disconnect at once and reports no error.
     */
    private RaveDisconnectPolicy createDefaultDisconnectPolicy() {
        return (pluginKeyName, listener) -> listener.finishDisconnectHandling(true, null);
    }

    /**
     * Public so callers outside this class can fetch the policy; the lookup falls back to the
     * default like the other policy getters.
     */
    public RaveTokenImportPolicy getTokenImportPolicyFor(String pluginKeyName) {
        RaveTokenImportPolicy policy = tokenImportPolicies.get(pluginKeyName);
        if (policy == null) {
            policy = defaultTokenImportPolicy;
        }
        return policy;
    }

    /**
     * shouldImportToken reduces to "not logged in, or not authenticated": a logged-in guest
     * imports, while an authenticated user does not.
     */
    private RaveTokenImportPolicy createDefaultTokenImportPolicy() {
        return new RaveTokenImportPolicy() {
            @Override
            public boolean shouldImportToken(String pluginKeyName) {
                return  !MidaLor.isLoggedIn() ||
                        (MidaLor.isLoggedIn() && !MidaLor.isAuthenticated());
            }

            @Override
            public void performPostImportAction(String pluginKeyName, RaveCompletionListener listener) {
                if (!MidaLor.isLoggedIn()) {
                    loginWith(pluginKeyName, listener);
                } else {
                    // The explicit null policy bypasses stored conflict policies, so only
                    // automatic merges resolve conflicts, and every other conflict error reaches
                    // the listener.
                    connectTo(pluginKeyName, null, listener);
                }
            }
        };
    }
}
