/*
 * Connects a user's Google account to the SDK through Google Play services. It gets and caches an
 * OAuth token, keeps the Google+ person id in shared preferences, loads visible people as contacts
 * and opens Google+ share dialogs. Sign-in runs from getNewToken through doGetNewToken to one of
 * two paths: the account picker, whose result in onActivityResult starts HandleAccountSelectedTask
 * off the main thread, or a GoogleApiClient connect, whose callbacks onConnected and
 * onConnectionFailed complete the pending newTokenListener. The single client field is built
 * lazily by initClient and dropped on logout, and connect, disconnect, isConnected and callback
 * registration go through reflection helpers. Each share stores its listener in shareListeners
 * under its request code, and onActivityResult removes that listener and calls it when the dialog
 * returns.
 */
package co.midalor.sdk.internal.plugin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.connect.RaveConnectPluginProxyActivity;
import co.midalor.sdk.connect.RaveConnectPluginShareRequestsListener;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.core.RaveContactImpl;
import co.midalor.sdk.internal.core.RaveUserImpl;
import co.midalor.sdk.internal.net.GGServiceManager;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.ui.util.RaveUtils;
import co.midalor.util.logger.RaveLog;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both client callback interfaces so that the plugin itself can be passed as the
 * default listener pair to initClient.
 */
public class RaveGplusConnectPlugin extends RaveConnectPluginBase implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "RaveGplusConnectPlugin";

    /**
     * Returned by getKeyName and used as the source key of every contact that loadPeople builds.
     */
    public static final String TYPE = "Google+";
    /**
     * Key under which the OAuth token is cached, read and migrated in the base-class token
     * storage.
     */
    public static final String TOKEN_KEY = "Gplus";
    /**
     * Default shared preferences key for the Google+ person id, written by onGplusUserIdRetrieved
     * and read by getCachedGplusUserId.
     */
    private static final String SHARED_PREF_KEY_GUID = "co.midalor.login.GplusLoginProvider.guid";
    /**
     * Name of a separate private preferences file, opened through an activity, that holds the deep
     * link id received from a Google+ share.
     */
    private static final String SHARED_PREF_DEEP_LINK = "co.midalor.login.GplusLoginProvider.DeepLinkId";
    private static final String SHARED_PREF_DEEP_LINK_KEY = "DeepLinkId";

    /**
     * Each scope is added to the client and is also joined with spaces after "oauth2:" for
     * GoogleAuthUtil.getToken, giving "oauth2:" followed by the three URLs separated by single
     * spaces.
     */
    private static final String[] DEFAULT_SCOPES = {
            "https://www.googleapis.com/auth/plus.login",
            "https://www.googleapis.com/auth/userinfo.email",
            "https://www.googleapis.com/auth/userinfo.profile",
    };

    /**
     * Added to the client in initClient; the Plus.PeopleApi and Plus.AccountApi calls in this
     * class rely on it.
     */
    private static final Api[] DEFAULT_APIS = {
            Plus.API,
    };

    /**
     * initClient reads these only when it builds a client, so a setter called while a client
     * exists has no effect on it until the client is dropped by logout or disconnectGplus;
     * HandleAccountSelectedTask reads scopes on each run.
     */
    private String[] scopes = DEFAULT_SCOPES;
    private Api[] apis = DEFAULT_APIS;

    public String[] getScopes() {
        return scopes;
    }

    /**
     * Stores the given varargs array itself, so a caller passing an array keeps sharing it with
     * the plugin.
     */
    public void setScopes(String... scopes) {
        this.scopes = scopes;
    }

    public Api[] getApis() {
        return apis;
    }

    public void setApis(Api... apis) {
        this.apis = apis;
    }

    /**
     * Fixed request codes for the account picker and for connection resolution; share codes are
     * handed out from nextRequestCode, which starts just above both.
     */
    private static final int ACCOUNT_PICKER_REQUEST_CODE = 49404;
    private static final int RESOLUTION_REQUEST_CODE = 49405;
    private static final String DISPLAY_NAME = "Google+";
    /**
     * Static, so every instance of the plugin shares it; onActivityResult sets it back to a code
     * that has just completed so that code is handed out again.
     */
    private static int nextRequestCode = 49406;

    /**
     * Null until initClient builds it; set back to null by the logout paths and by disconnectGplus
     * so the next initClient builds a fresh client.
     */
    private GoogleApiClient client;
    /**
     * True only while a sign-in connect is in flight; while it is set, a failed connection either
     * starts a resolution or fails the pending token listener. onConnected clears it.
     */
    private boolean mResolveOnFail;
    private boolean isRegistering = false;

    /**
     * The one pending getNewToken caller; doGetNewToken overwrites it, so only the latest caller
     * is waiting when a result arrives.
     */
    private RaveCompletionListener newTokenListener;
    /**
     * Keys are request codes in decimal string form; every read and write of the map is made while
     * holding its lock.
     */
    private HashMap<String, RaveConnectPluginShareRequestsListener> shareListeners;
    /**
     * Set in initialize, and needed for preferences, the Play services check and the content
     * resolver, so initialize must run before those calls.
     */
    private Context context;

    /**
     * Last failed connection; doGetNewToken starts its resolution instead of connecting again. Any
     * activity result clears it, and startResolution clears it when it has no resolution.
     */
    private ConnectionResult mConnectionResult;
    /**
     * Non-null only while fetchExternalContacts waits for a connect; onConnectionFailed signals
     * failure to it by calling its onConnectionSuspended.
     */
    private GoogleApiClient.ConnectionCallbacks contactsCallbacks;

    /**
     * Written by getNewToken, which requires SUCCESS, and by onStart, which is looser;
     * isServiceAvailable returns its inverse.
     */
    private boolean isPlayServicesUnavailable;

    public RaveGplusConnectPlugin() {
        mResolveOnFail = false;
        isRegistering = false;
        shareListeners = new HashMap<String, RaveConnectPluginShareRequestsListener>();
    }

    @SuppressWarnings({
            "unchecked",
            "rawtypes"
    })
    @Override
    public void initialize(Context context) {
        // Base initialization runs first because the migration below reads through the base-class
        // token storage.
        super.initialize(context);
        this.context = context;
        migrateV2TokenStorage(TOKEN_KEY);
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        RaveLog.v(TAG, "ConnectionFailed " + result.toString());
        // Resolution is tried only during sign-in; a failure of a connect started for contacts
        // just records the result and notifies contactsCallbacks.
        if (result.hasResolution() && mResolveOnFail) {
            RaveLog.i(TAG, "Requires resolution");
            try {
                // The result is handled in onActivityResult under RESOLUTION_REQUEST_CODE, which
                // reconnects on RESULT_OK.
                result.startResolutionForResult(
                        new RaveConnectPluginProxyActivity(this, MidaLor.getManager()
                                .getCurrentActivity()), RESOLUTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                // When the resolution intent cannot be sent it simply connects again;
                // mResolveOnFail stays true, so another failure comes back here.
                clientConnect();
            }
        } else if (mResolveOnFail) {
            // With no resolution available the flag is cleared first, so later failures do not
            // report again, then the pending sign-in fails.
            mResolveOnFail = false;
            callAndClearNewTokenListener(new RaveException("Unable to login to Google+"));
        }
        // The contacts callback treats onConnectionSuspended as failure, so a failed connect still
        // completes a waiting fetchExternalContacts.
        if (contactsCallbacks != null) {
            contactsCallbacks.onConnectionSuspended(0);
        }

        // Kept for every failure, resolvable or not, so the next doGetNewToken with a cached token
        // goes to startResolution instead of connecting.
        mConnectionResult = result;
    }

    @Override
    public void onConnected(Bundle bundle) {
        RaveLog.v(TAG, "Connected. Yay!");
        mResolveOnFail = false;

        // When no person is returned, the stored id is left unchanged and the pending sign-in
        // below still succeeds.
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(client);
        if (currentPerson == null) {
            RaveLog.e(TAG, "Current Person is null!  Cannot get GUID!");
        } else {
            String guid = currentPerson.getId();
            onGplusUserIdRetrieved(guid);

        }

        // Completes sign-in with no error; when no listener is waiting, as on a connect started by
        // fetchExternalContacts, this does nothing.
        callAndClearNewTokenListener(null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        RaveLog.v(TAG, "Connection Suspended. Bye!");
    }

    @Override
    public void getNewToken(RaveCompletionListener listener) {
        // Availability is checked before any client work; the flag set here is what
        // isServiceAvailable reports.
        if (ConnectionResult.SUCCESS != GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(context)) {
            isPlayServicesUnavailable = true;
            callSafely(TAG, listener, new RavePluginConfigurationException(
                    "Google Play services are unavailable or out of date. "
                            + "Please install or update and try again."));
        } else {
            isPlayServicesUnavailable = false;
            doGetNewToken(listener);
        }
    }

    private void doGetNewToken(RaveCompletionListener listener) {
        // Builds a client only when none exists; an existing client is reused with whatever
        // callbacks it was built with.
        initClient(this, this);

        RaveLog.v(TAG, "Tapped sign in");
        // With no cached token the account picker obtains one; with a token cached the client only
        // has to be connected.
        final String currentToken = getCurrentToken();
        // Stored before branching so that the picker task, the connect callbacks and the
        // resolution result all complete this same listener.
        newTokenListener = listener;

        if (RaveUtils.isNullOrEmpty(currentToken)) {
            initAccountPicker();
        } else {
            if (!isClientConnected()) {
                RaveLog.i(TAG, "Attempting to connect");
                mResolveOnFail = true;
                // Reuses the earlier failure's resolution instead of connecting again; a new
                // connect happens only when no failure is stored.
                if (mConnectionResult != null) {
                    startResolution();
                } else {
                    clientConnect();
                }
            } else {
                // Already connected with a token, so sign-in succeeds at once.
                callAndClearNewTokenListener(null);
            }
        }
    }

    private void initAccountPicker() {
        // Shows only accounts of the "com.google" type; the chosen account name arrives in
        // onActivityResult under ACCOUNT_PICKER_REQUEST_CODE.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                new String[] { "com.google" }, false, null, null, null, null);
        startActivityForResult(intent, ACCOUNT_PICKER_REQUEST_CODE);
    }

    private void initClient(GoogleApiClient.ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener failedListener) {
        // Built once; the current scopes and apis are applied only here.
        if (client == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(new RaveConnectPluginProxyActivity(this,
                    MidaLor.getManager().getCurrentActivity()), callbacks, failedListener);
            for (String scopeUri : scopes) {
                builder.addScope(new Scope(scopeUri));
            }
            for (Api api : apis) {
                builder.addApi(api);
            }
            client = builder.build();
        }
    }

    @Override
    public void logOut() {
        // Local state is cleared before any Google call, so the stored id, the cached token and
        // the scheduled action are gone even if the code below fails.
        onGplusUserIdRetrieved(null);
        cacheToken(null);
        GGServiceManager.getInstance().removeScheduledAction(-101);

        try {
            // A client that is not connected is thrown away so that initClient can build a new one
            // with the logout callbacks; a connected client is kept and disconnected directly
            // below.
            if (client != null && !isClientConnected()) {
                clientDisconnect();
                client = null;
            }
            // Builds only when client is null, so these callbacks are attached only to a client
            // created here for logout.
            initClient(new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnected(Bundle bundle) {
                    RaveLog.d(TAG, "Connected (for logout)");
                    disconnectGplus();
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    RaveLog.d(TAG, "Connection suspended (for logout)");
                    // Dropping the client lets the next sign-in build a new one with the plugin as
                    // its listener.
                    client = null;
                }
            }, new GoogleApiClient.OnConnectionFailedListener() {

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    RaveLog.d(TAG, "Connection failed (for logout)");
                    // Same as the suspend case: the failed logout client is dropped instead of
                    // being reused for sign-in.
                    client = null;
                }
            });

            if (client != null) {

                // An unconnected client is connected first and its onConnected clears the account;
                // a connected one is cleared at once.
                if (!isClientConnected()) {
                    clientConnect();
                } else {
                    disconnectGplus();
                }

            }

        } catch (Throwable t) {
            // Catches Throwable so that a Play services failure still lets the base logout below
            // run.
            RaveLog.w(TAG, "Error logging out of G+", t);
        }

        super.logOut();
    }

    private void disconnectGplus() {
        RaveLog.d(TAG, "disconnecting Gplus");
        // Clears the account the client signed in with, so the next connect cannot reuse it
        // without the user choosing again.
        Plus.AccountApi.clearDefaultAccount(client);
        if (isClientConnected()) {
            clientDisconnect();
        }
        // Set to null even when it was not connected, so the next initClient builds a fresh client
        // with this plugin's callbacks.
        client = null;
    }

    @Override
    public void onStart(Activity activity) {
        // Reads the deep link from the current activity's launch intent, not from the activity
        // argument, and saves it for getShareInstallId.
        String deepLinkId = PlusShare.getDeepLinkId(MidaLor.getManager().getCurrentActivity()
                .getIntent());
        if (deepLinkId != null) {
            Log.i(TAG, "Deep link id: " + deepLinkId);
            saveDeepLinkId(activity, deepLinkId);
        }

        // Only DISABLED, INVALID and MISSING count as unavailable here; any other non-success
        // state leaves the service marked available, unlike getNewToken, which requires SUCCESS.
        int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        if (ConnectionResult.SERVICE_DISABLED != availability
                && ConnectionResult.SERVICE_INVALID != availability
                && ConnectionResult.SERVICE_MISSING != availability) {
            isPlayServicesUnavailable = false;
        } else {
            isPlayServicesUnavailable = true;
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        RaveLog.v(TAG, "ActivityResult: " + requestCode);
        // Cleared for any request code, so the next sign-in starts a fresh connect instead of
        // replaying an old resolution.
        mConnectionResult = null;

        // Handle account selection stuff.
        if (requestCode == ACCOUNT_PICKER_REQUEST_CODE && responseCode == Activity.RESULT_OK) {
            // The account name is the email address; the token calls block, so they run in an
            // AsyncTask.
            String email = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            new HandleAccountSelectedTask(MidaLor.getManager().getCurrentActivity(), email)
                    .execute();
        } else if (requestCode == ACCOUNT_PICKER_REQUEST_CODE && responseCode != Activity.RESULT_OK) {
            // A cancelled or failed picker completes the pending sign-in with an error and
            // consumes the result.
            if (responseCode == Activity.RESULT_CANCELED) {
                callAndClearNewTokenListener(new RaveException("Canceled"));
            } else {
                callAndClearNewTokenListener(new RaveException("Error with Account Picker"));
            }

            return true;
        }

        // Handle resolution stuff.
        else if (requestCode == RESOLUTION_REQUEST_CODE && responseCode == Activity.RESULT_OK) {
            // After the user resolves the problem the client connects again with the flag set, so
            // a second failure gets the same handling.
            mResolveOnFail = true;
            clientConnect();
            return true;
        } else if (requestCode == RESOLUTION_REQUEST_CODE && responseCode != Activity.RESULT_OK) {
            if (responseCode == Activity.RESULT_CANCELED) {
                callAndClearNewTokenListener(new RaveException("Canceled"));
            } else {
                callAndClearNewTokenListener(new RaveException("Error Connecting to Google+"));
            }
            return true;
        }

        // Any other code may belong to a share dialog; the lock guards against post and share
        // adding entries at the same time.
        synchronized (shareListeners) {
            String reqCodeString = String.valueOf(requestCode);
            if (shareListeners.containsKey(reqCodeString)) {
                RaveConnectPluginShareRequestsListener l = shareListeners.remove(reqCodeString);
                // The freed code becomes the next candidate, so codes are reused. Example: with
                // 49406 and 49407 pending, 49406 returning sets the counter to 49406 and the next
                // share takes 49406 again.
                nextRequestCode = requestCode;

                // The dialog reports only OK or not OK, so both id lists are passed as null;
                // share's proxy listener supplies its own lists.
                if (responseCode == Activity.RESULT_OK) {
                    l.onComplete(null, null, null);
                } else {
                    l.onComplete(null, null, new RaveException("Gplus Error - " + responseCode));
                }

            }
        }

        // Returns false for share results and for codes it does not handle.
        return false;
    }

    /**
     * An inner, non-static class, so it uses the plugin's scopes, pending listener and token
     * cache.
     */
    public class HandleAccountSelectedTask extends AsyncTask<Void, Void, Void> {

        private Activity activity;
        private String email;

        public HandleAccountSelectedTask(Activity activity, String email) {
            this.activity = activity;
            this.email = email;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String token = null;
            String accountId = null;

            try {
                // Both calls block on network work, which is why they run in doInBackground.
                accountId = GoogleAuthUtil.getAccountId(activity, email);
                token = GoogleAuthUtil.getToken(activity, email, "oauth2:"
                        + TextUtils.join(" ", scopes));
            } catch (UserRecoverableAuthException userRecoverableException) {
                // The user can resolve this through the intent carried by the exception.
                startActivityForResult(userRecoverableException.getIntent(),
                        ACCOUNT_PICKER_REQUEST_CODE);
                // Returns early and leaves the listener pending; the consent screen reuses
                // ACCOUNT_PICKER_REQUEST_CODE, so its result is handled by the picker branch of
                // onActivityResult.
                return null;
            } catch (GoogleAuthException fatalException) {
                Log.e(TAG, fatalException.getMessage());
                // The listener is completed and cleared here, so the call after the block does
                // nothing and no token is cached.
                callAndClearNewTokenListener(new RaveException(fatalException));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                callAndClearNewTokenListener(new RaveException(e));
            }

            // The id is stored before cacheToken, which resets it whenever it replaces a different
            // earlier token.
            if (token != null) {
                onGplusUserIdRetrieved(accountId);
                cacheToken(token);
            }

            // Reports success; if an error already completed the listener above, this does
            // nothing.
            callAndClearNewTokenListener(null);
            return null;
        }

    }

    /**
     * Clears after calling so each pending listener is completed at most once, even when several
     * paths report.
     */
    private void callAndClearNewTokenListener(RaveException raveException) {
        if (newTokenListener != null) {
            callSafely(TAG, newTokenListener, raveException);
            newTokenListener = null;
        }
    }

    /**
     * Callers must have a stored failure, since mConnectionResult is read without a null check.
     */
    private void startResolution() {
        RaveLog.i(TAG, "Starting connection resolution");
        if (mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(
                        new RaveConnectPluginProxyActivity(this, MidaLor.getManager()
                                .getCurrentActivity()), RESOLUTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                // When the intent cannot be sent, the client reconnects while the listener gets
                // the send error at once.
                clientDisconnect();
                clientConnect();
                callAndClearNewTokenListener(new RaveException(e));
            }
        } else {
            // Cleared so the next sign-in tries a fresh connect instead of this failure.
            mConnectionResult = null;
            callAndClearNewTokenListener(new RaveException("Unable to login to Google+"));
        }
    }

    @Override
    public String getKeyName() {
        return TYPE;
    }

    @Override
    public void syncFriends(final RaveCompletionListener listener) {
        // if there is not a token, you cannot sync contacts
        if (getCurrentToken() == null) {
            callSafely(TAG, listener, new RaveException("No token available"));
            return;
        }
        // The callback is set on the shared manager before posting, and the result of postContacts
        // arrives through it.
        MidaLor.getManager().getMeManager()
                .setOperationCallback(new IOperationManager.IOperationCallback() {

                    @Override
                    public void publishResult(int operationCode, Object resultObj) {
                        // The sync date is recorded only on success.
                        saveLastFriendsSyncDate();
                        RaveLog.i(TAG, "Added G+ Friends");
                        callSafely(TAG, listener, null);
                    }

                    @Override
                    public void error(int errorCode, String message) {
                        RaveLog.e(TAG, "Error adding G+ Friends");
                        callSafely(TAG, listener, RaveException.exception(errorCode, message));
                    }
                });
        // The cached OAuth token travels as the extra data of the GPLUS contacts source.
        MidaLor.getManager().getMeManager().postContacts(ContactsSource.GPLUS.setExtraData(getCurrentToken()), null, null);

    }

    /**
     * Writes synchronously to the default preferences; a null guid removes the entry, so
     * getCachedGplusUserId then returns null.
     */
    private void onGplusUserIdRetrieved(String guid) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(SHARED_PREF_KEY_GUID, guid).commit();
    }

    private String getCachedGplusUserId() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(SHARED_PREF_KEY_GUID, null);
    }

    @Override
    public void fetchExternalContacts(final RaveContactsManager.RaveContactsListener listener) {
        // Builds the client with the plugin as its listener when none exists yet.
        initClient(this, this);

        if (!isClientConnected()) {
            // A temporary listener registered alongside the builder's; on its first event it
            // removes itself, so a later connect does not call it again.
            contactsCallbacks = new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnectionSuspended(int cause) {
                    // Also stands for a failed connect, since onConnectionFailed calls this with
                    // 0.
                    clientUnregisterConnectionCallbacks(this);
                    contactsCallbacks = null;
                    callSafely(TAG, listener, null, new RaveException("G+ Connection Failed"));
                }

                @Override
                public void onConnected(Bundle bundle) {
                    clientUnregisterConnectionCallbacks(this);
                    contactsCallbacks = null;
                    loadPeople(listener);
                }
            };
            clientRegisterConnectionCallbacks(contactsCallbacks);
            // When the plugin is the client's listener its own onConnected runs too, which stores
            // the person id and completes any pending sign-in.
            clientConnect();
        } else {
            loadPeople(listener);
        }
    }

    private void loadPeople(final RaveContactsManager.RaveContactsListener listener) {
        try {
            // Passes a null page token, so only the first page of visible people is requested and
            // no next page is followed.
            Plus.PeopleApi.loadVisible(client, null).setResultCallback(
                    new ResultCallback<People.LoadPeopleResult>() {

                        @Override
                        public void onResult(People.LoadPeopleResult loadPeopleResult) {

                            if (loadPeopleResult.getStatus().isSuccess()) {

                                ArrayList<RaveContact> contacts = new ArrayList<RaveContact>();
                                Person person = null;
                                PersonBuffer pb = loadPeopleResult.getPersonBuffer();
                                // Values are copied into new contacts before the buffer is closed,
                                // because buffer entries are not valid after close.
                                for (int i = 0; i < pb.getCount(); i++) {
                                    person = pb.get(i);
                                    String imageURL = null;
                                    // The image is optional, and a contact without one gets a null
                                    // URL.
                                    if (person.getImage() != null) {
                                        imageURL = person.getImage().getUrl();
                                    }

                                    contacts.add(new RaveContactImpl(getKeyName(),
                                            person.getId(), person.getDisplayName(), imageURL));
                                }
                                pb.close();

                                callSafely(TAG, listener, contacts, null);
                            } else {

                                // The status text becomes the error message.
                                callSafely(TAG, listener, null,
                                        new RaveException(loadPeopleResult.getStatus().toString()));
                            }

                        }
                    });
        } catch (Exception e) {
            // Failures thrown at once by the load call are reported to the listener the same way
            // as a failed result.
            callSafely(TAG, listener, null, new RaveException(e));
        }
    }

    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    @Override
    public void post(String subject, String text, String imagePath,
            final RaveCompletionListener listener) {

        String imageUrl;
        final Uri imageUri;
        try {
            // A null imagePath throws here and is reported by the catch below as "not found or
            // invalid".
            File file = new File(imagePath);
            if (!file.exists()) {
                listener.onComplete(new RaveException("Image file does not exist."));
                return;
            }

            /* This moves the image into the gallery so that Google Plus has access to it */
            File mediaPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/DCIM/Camera");
            if (!mediaPath.exists()) {
                mediaPath.mkdirs();
            }
            // Copies the file into the media store and returns its content URI as a string, or
            // null when the copy fails.
            imageUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath,
                    null, null);
            if (imageUrl == null) {
                listener.onComplete(new RaveException("There was an error preparing the image"));
                return;
            }

            // This URI is both the share stream and what the share listener deletes once the
            // dialog returns.
            imageUri = Uri.parse(imageUrl);
        } catch (Exception e) {
            listener.onComplete(new RaveException("Image file not found or invalid."));
            return;
        }

        PlusShare.Builder b = new PlusShare.Builder(MidaLor.getManager().getCurrentActivity())
                .setText(text)
                .setType("text/plain").setStream(imageUri);

        Intent shareIntent = b.getIntent();
        // Takes the first free code starting at the counter. Example: with the counter at 49406
        // and 49406 in use, the loop takes 49407 and the counter becomes 49407.
        int requestCode = nextRequestCode;
        synchronized (shareListeners) {
            while (shareListeners.get(Integer.toString(requestCode)) != null) {
                requestCode = ++nextRequestCode;
            }

            shareListeners.put(Integer.toString(requestCode),
                    new RaveConnectPluginShareRequestsListener() {
                        @Override
                        public void onComplete(List<String> requestIds, List<String> userIds,
                                RaveException exception) {
                            // The caller gets only the error, and the gallery copy is deleted
                            // whether the share succeeded or not.
                            listener.onComplete(exception);
                            // delete the image from the gallery again
                            context.getContentResolver().delete(imageUri, null, null);
                        }
                    });
        }

        // The dialog result comes back to onActivityResult under this code, which finds the
        // listener stored above.
        startActivityForResult(shareIntent, requestCode);
    }

    @Override
    public void share(final List<String> ids, String subject, String message,
            final RaveConnectPluginShareRequestsListener listener) {

        // 64 random bits written in hex, which has at most 16 digits and no leading zeros; this is
        // the deep link id of the call-to-action and, on success, the reported request id.
        SecureRandom random = new SecureRandom();
        final String linkId = new BigInteger(64, random).toString(16);
        // first try to get a configured value from the settings
        String contentURL = RaveSettings.get("RaveGplusShareContentURL");
        // revert to default if config not specified
        if (null == contentURL) {
            // Falls back to this app's own Play Store listing, built from its package name.
            contentURL = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        }

        final Uri contentURI = Uri.parse(contentURL);

        // Built once; the recipient path adds recipients to it before it takes the intent.
        final PlusShare.Builder b = new PlusShare.Builder(MidaLor.getManager()
                .getCurrentActivity())
                .setText(subject).setType("text/plain")
                .addCallToAction("INSTALL_APP", contentURI, linkId)
                .setContentUrl(contentURI)
                .setContentDeepLinkId(linkId);

        // On success reports a one-item list holding linkId as request ids and the caller's ids as
        // user ids; on failure both lists are empty.
        final RaveConnectPluginShareRequestsListener proxyListener = new RaveConnectPluginShareRequestsListener() {

            @Override
            public void onComplete(List<String> requestIds, List<String> userIds,
                    RaveException exception) {
                if (exception == null) {
                    List<String> theIds = new ArrayList<String>();
                    theIds.add(linkId);
                    listener.onComplete(theIds, ids, exception);
                } else {
                    listener.onComplete(new ArrayList<String>(), new ArrayList<String>(), exception);
                }

            }
        };

        // Loading recipients needs the client already built and connected, because client is used
        // directly here; without a connected one the share reports an error.
        if (ids != null && ids.size() > 0) {
            if (client == null || !isClientConnected()) {
                listener.onComplete(null, null, new RaveException("G+ not connected"));
                return;
            }
            // Loads the recipients by id asynchronously; the dialog opens only from the callback.
            Plus.PeopleApi.load(client, ids).setResultCallback(
                    new ResultCallback<People.LoadPeopleResult>() {

                        @Override
                        public void onResult(People.LoadPeopleResult loadPeopleResult) {
                            com.google.android.gms.common.api.Status result = loadPeopleResult.getStatus();
                            if (result.isSuccess()) {
                                PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
                                List<Person> people = new ArrayList<Person>();
                                Person person = null;

                                for (int i = 0; i < personBuffer.getCount(); i++) {
                                    person = personBuffer.get(i);
                                    // freeze copies the person out of the buffer so it stays
                                    // usable after the buffer is closed.
                                    people.add(person.freeze());
                                }
                                personBuffer.close();

                                // Sets the signed-in person as sender and the loaded people as
                                // recipients before the intent is taken.
                                b.setRecipients(Plus.PeopleApi.getCurrentPerson(client), people);
                                Intent shareIntent = b.getIntent();
                                // Hands out the code the same way post does.
                                int requestCode = nextRequestCode;
                                synchronized (shareListeners) {
                                    while (shareListeners.get(Integer.toString(requestCode)) != null) {
                                        requestCode = ++nextRequestCode;
                                    }

                                    shareListeners.put(Integer.toString(requestCode), proxyListener);
                                }

                                startActivityForResult(shareIntent, requestCode);
                            } else {
                                // A failed load reports null lists, not the empty lists that the
                                // proxy listener uses.
                                listener.onComplete(null, null,
                                        new RaveException("Google Plus Error - "
                                                + result.getStatusCode()));
                            }
                        }
                    });
        } else {
            // Without recipients the dialog opens at once and needs no connected client.
            Intent shareIntent = b.getIntent();
            int requestCode = nextRequestCode;
            synchronized (shareListeners) {
                while (shareListeners.get(Integer.toString(requestCode)) != null) {
                    requestCode = ++nextRequestCode;
                }

                shareListeners.put(Integer.toString(requestCode), proxyListener);
            }

            startActivityForResult(shareIntent, requestCode);
        }
    }

    @Override
    public String getShareInstallId() {
        // One-shot: a stored id is cleared after it is read, so each install id is reported only
        // once.
        String shareInstallId = getDeepLinkId(MidaLor.getManager().getCurrentActivity());
        if (shareInstallId != null) {
            clearShareInstallId();
        }
        return shareInstallId;
    }

    private void clearShareInstallId() {
        Activity activity = MidaLor.getManager().getCurrentActivity();
        // Reads again from the current activity and writes only when something is stored.
        String externalId = getDeepLinkId(activity);
        if (externalId != null) {
            saveDeepLinkId(activity, null);
        }
    }

    /**
     * Commits synchronously; a null requestId removes the key, so getDeepLinkId then returns null.
     */
    private void saveDeepLinkId(Activity activity, String requestId) {
        SharedPreferences sp =
                activity.getSharedPreferences(SHARED_PREF_DEEP_LINK,
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SHARED_PREF_DEEP_LINK_KEY, requestId);
        editor.commit();
    }

    private String getDeepLinkId(Activity activity) {
        SharedPreferences sp =
                activity.getSharedPreferences(SHARED_PREF_DEEP_LINK,
                        Context.MODE_PRIVATE);
        return sp.getString(SHARED_PREF_DEEP_LINK_KEY, null);
    }

    /**
     * Ties the stored person id to the token. Example: old "A", new "B" clears the id; old "A",
     * new null clears it; old "A", new "A" keeps it; no old token keeps it.
     */
    public void cacheToken(String token) {

        String lastToken = getCurrentToken(RaveTokenType.ACCESS);
        if ((token == null && lastToken != null) || (lastToken != null && !lastToken.equals(token))) {
            onGplusUserIdRetrieved(null);
        }

        super.cacheToken(TOKEN_KEY, token);
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        // Every token type maps to the same single cached token.
        return getCachedToken(TOKEN_KEY);
    }

    @Override
    public boolean isServiceAvailable() {
        // The flag is false until a check sets it, so the service counts as available before
        // getNewToken or onStart runs.
        return !isPlayServicesUnavailable;
    }

    @Override
    public String getConnectedId(RaveUser user) {
        // The user's own Google+ id, the value that the checks in this plugin compare against the
        // cached person id.
        return user.getGooglePlusId();
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        // A single "token" entry holding the current cached token, which may be null.
        Map<String, String> authDict = new HashMap<String, String>();
        authDict.put("token", getCurrentToken());
        return authDict;
    }

    @Override
    public String getRaveAuthKey() {
        return "gplus";
    }

    @Override
    public ConnectState mapConnectResponse(JSONObject data) throws JSONException {
        // Expects a "gplus" object with a boolean "connected" and a "user" object; a missing
        // "gplus", "user" or "connected" throws JSONException, while a missing "gp_uid" does not.
        ConnectState cs = new ConnectState();
        JSONObject pluginData = data.getJSONObject("gplus");
        cs.isConnected = pluginData.getBoolean("connected");

        JSONObject user = data.getJSONObject("user");
        cs.userId = user.optString("gp_uid");
        return cs;
    }

    @Override
    protected void checkTokenUidMatchesRaveId(RaveUser user, UIDMatchListener listener) {
        // The cached id is used first; the client is asked only when none is cached.
        String gpUid = getCachedGplusUserId();
        RaveUserImpl currentUser = MidaLor.getCurrentUser();

        // No cached G+ id: try to read it from the connected client
        if (gpUid == null && currentUser != null) {
            // Only an already connected client is read here; building one does not connect it, so
            // a new client leads to the error below.
            initClient(this, this);
            if (client != null && isClientConnected()
                    && Plus.PeopleApi.getCurrentPerson(client) != null) {

                // The id is cached so later checks take the cached branch.
                gpUid = Plus.PeopleApi.getCurrentPerson(client).getId();
                onGplusUserIdRetrieved(gpUid);
                listener.onCompletion(gpUid.equals(currentUser.getGooglePlusId()), null);
                return;
            }
            // Reached when the client is missing, not connected or has no current person.
            listener.onCompletion(false, new RaveException("Invalid Google+ Token"));
        } else if (currentUser != null && gpUid != null) {
            // Both ids are present, so the result is plain string equality with no error.
            listener.onCompletion(gpUid.equals(currentUser.getGooglePlusId()), null);
        } else {
            // no cached G+ id or no current user to compare against
            listener.onCompletion(false, new RaveException("No GooglePlusUID or no user available to check"));
        }
    }

    @Override
    public String getCurrentUid() {
        return getCachedGplusUserId();
    }

    /**
     * Looks up the public no-argument connect on the runtime class; errors are only logged, so
     * callers get no exception and no callback follows. client must be non-null.
     */
    private void clientConnect() {
        try {
            Method m = client.getClass().getMethod("connect");
            m.invoke(client);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiclientConnect()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiclientConnect()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiclientConnect()", e);
        }
    }

    private void clientDisconnect() {
        try {
            Method m = client.getClass().getMethod("disconnect");
            m.invoke(client);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiclientDisconnect()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiclientDisconnect()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiclientDisconnect()", e);
        }
    }

    /**
     * Registers in addition to the callbacks the client was built with, so both sets receive
     * events.
     */
    private void clientRegisterConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) {
        try {
            Method m = client.getClass().getMethod("registerConnectionCallbacks",
                    GoogleApiClient.ConnectionCallbacks.class);
            m.invoke(client, c);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiClient.registerConnectionCallbacks()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.registerConnectionCallbacks()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.registerConnectionCallbacks()", e);
        }
    }

    private void clientUnregisterConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) {
        try {
            Method m = client.getClass().getMethod("unregisterConnectionCallbacks",
                    GoogleApiClient.ConnectionCallbacks.class);
            m.invoke(client, c);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiClient.unregisterConnectionCallbacks()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.unregisterConnectionCallbacks()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.unregisterConnectionCallbacks()", e);
        }
    }

    private boolean isClientConnected() {
        try {
            Method m = client.getClass().getMethod("isConnected");
            // Unboxes the invoked result; any reflection failure falls through to false, which
            // callers treat as not connected.
            return (Boolean) m.invoke(client);
        } catch (NoSuchMethodException e) {
            RaveLog.e(TAG, "No such method GoogleApiClient.isConnected()!");
        } catch (InvocationTargetException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.isConnected()", e);
        } catch (IllegalAccessException e) {
            RaveLog.e(TAG, "Error calling GoogleApiClient.isConnected()", e);
        }

        return false;
    }

    /**
     * Tokens from before plugin token groups are stored under their id alone. Reading the id
     * through this plugin's group moves such a token into the group.
     */
    private void migrateV2TokenStorage(String key) {
        getCachedToken(key);
    }

    /**
     * Calls the listener on this thread; anything it throws is logged and swallowed.
     */
    private void callSafely(String tag, RaveCompletionListener listener, RaveException exception) {
        co.midalor.sdk.internal.RaveSafeCallbackExecutor.safeExecuteOnSameThread(tag, listener).onComplete(exception);
    }

    /**
     * Same as the variant above, for a contacts listener that receives the list and the error
     * together.
     */
    private void callSafely(String tag, RaveContactsManager.RaveContactsListener listener, List<RaveContact> contacts,
            RaveException exception) {
        co.midalor.sdk.internal.RaveSafeCallbackExecutor.safeExecuteOnSameThread(tag, listener).onComplete(contacts, exception);
    }

}
