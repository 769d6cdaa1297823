/*
 * Connects SDK users with Google: it signs them in to get an ID token and authorizes read access
 * to their Google contacts. getNewToken asks Credential Manager for a Sign in with Google
 * credential; handleSignIn caches the ID token and the user id read from its payload, and the
 * stored listener is then called once. Contact features go through authorizeContacts, which
 * requests the read-only contacts scope with offline access. When the user must consent, it
 * launches a resolution intent and the flow finishes in onActivityResult. syncContacts sends the
 * server auth code to the backend, while fetchExternalContacts uses the access token to run
 * GetGoogleContactsTask on the device. initialize must run first, and onStart sets the Play
 * services flag that gates sign-in.
 */
package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.preference.PreferenceManager;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RavePluginConfigurationException;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.connect.RaveConnectPluginBase;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.util.logger.RaveLog;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveGoogleConnectPlugin extends RaveConnectPluginBase {

    private static final String TAG = "RaveGoogleConnectPlugin";

    public static final String TYPE = "Google";
    private static final String DISPLAY_NAME = TYPE;
    /**
     * Serves both as the cache key for the ID token and as the auth key name returned by
     * getRaveAuthKey.
     */
    private static final String TOKEN_KEY = "google_id";
    /**
     * Preferences key under which the Google user id taken from the ID token is stored.
     */
    private static final String SHARED_PREF_KEY_GUID =
            "co.midalor.login.GoogleLoginProvider.guid";
    /**
     * Request code used to recognise the contacts consent result in onActivityResult.
     */
    private static final int RC_GOOGLE_CONTACTS_AUTHORIZATION = 9000;

    private Context mContext;
    /**
     * Stays false until onStart runs, so before then getNewToken fails right away and
     * isServiceAvailable reports false.
     */
    private boolean mIsPlayServicesAvailable;
    /**
     * Holds the caller between getNewToken and the credential callback, and is cleared after it
     * has been notified once.
     */
    private RaveCompletionListener mNewTokenListener;
    /**
     * Set only when the consent screen is launched, and read when its result comes back in
     * onActivityResult.
     */
    private RaveAuthorizationResult mContactsAuthorizationResultListener;
    private CredentialManager credentialManager;

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        mContext = context;
        // getNewToken depends on this manager, so initialize must run before any sign-in.
        credentialManager = CredentialManager.Companion.create(context);
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public void getNewToken(@NonNull final RaveCompletionListener listener) {
        RaveLog.v(TAG, "Tapped sign in");

        // Returns before the listener is stored, so this caller is notified exactly once, with the
        // configuration error.
        if (!mIsPlayServicesAvailable) {
            listener.onComplete(new RavePluginConfigurationException(
                    "Google Play services are unavailable or out of date. " +
                            "Please install or update and try again."));
            return;
        }

        // Stored before the async request starts. A second getNewToken call before the callback
        // replaces it, so only the newest caller is notified.
        mNewTokenListener = listener;

        GetSignInWithGoogleOption googleOption = new GetSignInWithGoogleOption.Builder(
                RaveSettings.get(RaveSettings.Google.ClientID)
        ).build();

        GetCredentialRequest credentialsRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(googleOption).build();

        // No cancellation signal is passed, and Runnable::run runs the callback on whatever thread
        // Credential Manager uses to deliver it.
        credentialManager.getCredentialAsync(
                MidaLor.getManager().getCurrentActivity(),
                credentialsRequest,
                null,
                Runnable::run,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        // The listener is told of success even when handleSignIn ignored the
                        // credential because it was not a Google ID token.
                        handleSignIn(result);
                        RaveLog.d(TAG, "Successful Sign In result");
                        callAndClearNewTokenListener(null);
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        RaveLog.e(TAG, "Sign-in failed", e);
                        callAndClearNewTokenListener(new RaveGoogleException(e));
                    }
                }
        );
    }

    /**
     * Caches only Google ID token credentials. The token is cached even if
     * extractUserIdFromIdToken fails, in which case the cached user id is null.
     */
    public void handleSignIn(GetCredentialResponse result) {
        Credential credential = result.getCredential();

        if (credential instanceof CustomCredential
                && "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
                .equals(credential.getType())) {
            GoogleIdTokenCredential googleIdTokenCredential =
                    GoogleIdTokenCredential.createFrom(credential.getData());

            String idToken = googleIdTokenCredential.getIdToken();

            cacheGoogleUserId(extractUserIdFromIdToken(idToken));
            cacheToken(TOKEN_KEY, idToken);
        }
    }

    @Override
    public void logOut() {
        RaveLog.v(TAG, "Tapped sign out");
        // Clears the cached user id and token before the base class logs out, so getCurrentUid and
        // getCurrentToken return null afterwards.
        cacheGoogleUserId(null);
        cacheToken(TOKEN_KEY, null);
        super.logOut();
    }

    @Override
    public void onStart(Activity activity) {
        // Checked again each time an activity starts, so installing or updating Play services
        // takes effect without a restart.
        mIsPlayServicesAvailable =
                ConnectionResult.SUCCESS == GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(activity);
    }

    @Override
    public void onStop() {}

    @Override
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        RaveLog.v(TAG, "ActivityResult: " + requestCode);

        // Only this request code is handled; any other code returns false so that other handlers
        // can process it.
        if (requestCode == RC_GOOGLE_CONTACTS_AUTHORIZATION) {
            try {
                RaveLog.d(TAG, "Contacts permission granted.");
                // getAuthorizationResultFromIntent throws ApiException when the user declined or
                // the authorization failed, which sends the flow to the catch block.
                AuthorizationResult authResult = Identity.getAuthorizationClient(mContext)
                        .getAuthorizationResultFromIntent(intent);
                mContactsAuthorizationResultListener.onAuthorized(authResult);
            } catch (ApiException e) {
                RaveLog.w(TAG, "Authorization failed or denied.");
                mContactsAuthorizationResultListener.onError(new RaveGoogleException(e));
            }
            // Returns true for both outcomes, marking the result as handled.
            return true;
        }

        return false;
    }

    /**
     * A null exception means success; the field is cleared after the call, so a later callback
     * cannot notify the same caller twice.
     */
    private void callAndClearNewTokenListener(RaveException raveException) {
        if (mNewTokenListener != null) {
            mNewTokenListener.onComplete(raveException);
            mNewTokenListener = null;
        }
    }

    @Override
    public String getKeyName() {
        return TYPE;
    }

    @Override
    public void syncFriends(@NonNull RaveCompletionListener listener) {
        doSyncContactLists(RaveSettings.Google.ContactSyncLists, listener);
    }

    @Override
    public void syncContacts(@NonNull final RaveCompletionListener listener) {

        authorizeContacts(new RaveAuthorizationResult() {
            @Override
            public void onAuthorized(final AuthorizationResult authorizationResult) {

                // The callback is set on the shared me-manager before postContacts, so that the
                // result of this post reaches this listener.
                MidaLor.getManager().getMeManager().setOperationCallback(
                        new IOperationManager.IOperationCallback() {
                            @Override
                            public void publishResult(int opCode, Object returnValue) {
                                saveLastContactsSyncDate();
                                RaveLog.i(TAG, "Added Google Friends");
                                listener.onComplete(null);
                            }

                            @Override
                            public void error(int code, String description) {
                                RaveLog.e(TAG, "Error adding Google Friends");
                                listener.onComplete(
                                        RaveException.exception(code, description));
                            }
                        });

                // Sends the server auth code from the offline access request, which the backend
                // can exchange for its own access.
                MidaLor.getManager().getMeManager()
                        .postContacts(ContactsSource.GOOGLE.setExtraData(
                                authorizationResult.getServerAuthCode()), null, null);
            }

            @Override
            public void onError(RaveGoogleException e) {
                // The sync date is saved on an authorization error as well as on success.
                RaveGoogleConnectPlugin.this.saveLastContactsSyncDate();
                listener.onComplete(e);
            }
        });
    }

    /**
     * Shared by syncContacts and fetchExternalContacts. The outcome arrives either directly in the
     * task callback, when access was granted before or the request failed, or later through
     * onActivityResult after the consent screen.
     */
    private void authorizeContacts(RaveAuthorizationResult listener) {

        List<Scope> requestedScopes = Collections.singletonList(
                new Scope(GetGoogleContactsTask.CONTACTS_READONLY_SCOPE));
        AuthorizationRequest authorizationRequest = AuthorizationRequest.builder()
                .setRequestedScopes(requestedScopes)
                .requestOfflineAccess(RaveSettings.get(RaveSettings.Google.ClientID))
                .build();

        Identity.getAuthorizationClient(mContext)
                .authorize(authorizationRequest)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        AuthorizationResult authorizationResult = task.getResult();
                        // A resolution means the user still has to grant the contacts scope in a
                        // system UI.
                        if (authorizationResult.hasResolution()) {
                            // Access needs to be granted by the user
                            PendingIntent pendingIntent = authorizationResult.getPendingIntent();
                            try {
                                // Assigned before the intent is launched so that onActivityResult
                                // can find the listener when the result returns.
                                mContactsAuthorizationResultListener = listener;
                                startIntentSenderForResult(
                                        pendingIntent.getIntentSender(),
                                        RC_GOOGLE_CONTACTS_AUTHORIZATION,
                                        null, 0, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                RaveLog.e(TAG, "Couldn't start Authorization UI: " + e.getLocalizedMessage());
                                // If the consent UI cannot be shown, the caller gets the error at
                                // once and no activity result will follow.
                                listener.onError(new RaveGoogleException(e));
                            }
                        }
                        else {
                            // Access was previously granted
                            listener.onAuthorized(authorizationResult);
                        }
                    } else {
                        // Access request failed
                        Exception e = task.getException();
                        RaveLog.w(TAG, "Failed to authorize", e);
                        listener.onError(new RaveGoogleException(e));
                    }
                });
    }

    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public void fetchExternalContacts(@NonNull RaveContactsManager.RaveContactsListener listener) {
        authorizeContacts(new RaveAuthorizationResult() {
            @Override
            public void onAuthorized(AuthorizationResult authorizationResult) {
                // The access token is used for People API calls on the device; the task starts
                // only when a token is present.
                String accessToken = authorizationResult.getAccessToken();
                if (accessToken != null) {
                    new GetGoogleContactsTask(mContext, accessToken, listener).execute();
                }
            }

            @Override
            public void onError(RaveGoogleException e) {
                listener.onComplete(null, e);
            }
        });
    }

    /**
     * Passing null removes the key from SharedPreferences, which is how logOut clears it; apply
     * writes to disk asynchronously.
     */
    private void cacheGoogleUserId(String guid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.edit().putString(SHARED_PREF_KEY_GUID, guid).apply();
    }

    private String getCachedGoogleUserId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString(SHARED_PREF_KEY_GUID, null);
    }

    @Override
    public String getCurrentToken(RaveConnectPlugin.RaveTokenType tokenType) {
        // tokenType is ignored, so every token type returns the same cached ID token.
        return getCachedToken(TOKEN_KEY);
    }

    @Override
    public boolean isServiceAvailable() {
        return mIsPlayServicesAvailable;
    }

    @Override
    public String getConnectedId(RaveUser user) {
        return user.getGoogleId();
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        // The backend receives the cached ID token under "id_token"; the value is null when no one
        // is signed in.
        Map<String, String> authDict = new HashMap<>();
        authDict.put("id_token", getCurrentToken());
        return authDict;
    }

    @Override
    public String getRaveAuthKey() {
        return TOKEN_KEY;
    }

    @Override
    public ConnectState mapConnectResponse(JSONObject data) throws JSONException {
        // getJSONObject and getBoolean throw JSONException when "google", "user" or "connected" is
        // missing, while a missing google_uid gives an empty string.
        ConnectState cs = new ConnectState();
        final JSONObject google = data.getJSONObject("google");
        cs.isConnected = google.getBoolean("connected");
        final JSONObject user = data.getJSONObject("user");
        cs.userId = user.optString("google_uid");
        return cs;
    }

    @Override
    protected void checkTokenUidMatchesRaveId(RaveUser user, UIDMatchListener listener) {
        // With no cached id the check reports false along with an exception; otherwise it is a
        // plain string comparison with the user's stored Google id.
        final String googleId = getCachedGoogleUserId();
        if (googleId == null) {
            listener.onCompletion(false, new RaveException("No GoogleUID available to check"));
        } else {
            listener.onCompletion(googleId.equals(user.getGoogleId()), null);
        }
    }

    @Override
    public String getCurrentUid() {
        return getCachedGoogleUserId();
    }

    /**
     * Callback used by authorizeContacts to report either the granted authorization or the
     * failure.
     */
    private interface RaveAuthorizationResult {
        void onAuthorized(AuthorizationResult authorizationResult);
        void onError(RaveGoogleException e);
    }

    /**
     * Reads the user ID ('sub' claim) from the payload of a Google ID token.
     */
    private String extractUserIdFromIdToken(String idToken) {
        // Bad Base64 input throws IllegalArgumentException, and a bad payload throws
        // JSONException; both are logged and turned into null.
        try{
            // Split the token into its three parts (header, payload, signature)
            String[] tokenParts = idToken.split("\\.");

            // The second part contains the payload (user data)
            if (tokenParts.length < 2) {
                return null;
            }

            // Decode the payload from Base64 to a JSON string
            String base64Payload = tokenParts[1];
            // URL_SAFE decoding matches the base64url encoding used in JWT segments, and the bytes
            // become a string in the platform's default charset.
            String payload = new String(Base64.decode(base64Payload, Base64.URL_SAFE));

            // Parse the JSON payload and fetch the 'sub' claim, which is the user ID
            JSONObject json = new JSONObject(payload);
            // optString returns an empty string rather than null when "sub" is absent, so an empty
            // id can be cached.
            return json.optString("sub");
        } catch (JSONException | IllegalArgumentException e) {
            RaveLog.e(TAG, "Failed to parse ID Token", e);
            return null;
        }
    }
}
