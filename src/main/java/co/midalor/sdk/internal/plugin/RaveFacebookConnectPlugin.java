/*
 * Connects the SDK to Facebook: it sets up the Facebook SDK, obtains and caches access tokens,
 * keeps the Facebook user id in default preferences, and offers friend sync, contact fetching,
 * share and post dialogs, and token migration. initialize must run first, because it creates the
 * callbackManager that every login and share callback registers on, and that onActivityResult
 * forwards results to. Initialization finishes asynchronously, so onStart parks the deferred
 * app-link fetch in deferredFetch until the SDK callback runs it. A referral id from that fetch is
 * stored in private preferences, and getShareInstallId hands it out once.
 */
package co.midalor.sdk.internal.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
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
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class RaveFacebookConnectPlugin extends RaveConnectPluginBase {

    private static final String TAG = "RaveFacebookConnectPlugin";
    public static final String TYPE = "Facebook";
    public static final String DISPLAY_NAME = "Facebook";

    public static final String TOKEN_KEY = "Facebook"; // The key used to store & retrieve tokens

    /**
     * Server error code passed to the syncContacts error callback; it causes a full log out.
     */
    public static final int RAVE_FACEBOOK_GRAPH_API_OAUTH_ERROR = 302;
    /**
     * Server error code passed to the syncContacts error callback; it may trigger a data-access
     * reauthorization.
     */
    public static final int RAVE_FACEBOOK_GRAPH_API_SESSION_ERROR = 303;

    /**
     * Default-preferences key holding the Facebook user id; it is cleared whenever the cached
     * token is dropped or replaced.
     */
    private static final String SHARED_PREF_KEY_FBUID = "co.midalor.login.FacebookLoginProvider.fbuid";
    /**
     * Default-preferences key holding when a data-access reauthorization was last started, used to
     * allow at most one prompt per 90 days.
     */
    private static final String SHARED_PREF_KEY_REAUTHORIZE = "co.midalor.login.FacebookLoginProvider.reauthorize";

    private static final String SHARED_PREF_REQUEST = "co.midalor.FacebookLoginProvider.FbRequest";
    private static final String SHARED_PREF_REQUEST_KEY = "RequestId";

    private Context context;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;

    /**
     * Set by the upgrade methods; attemptTokenMigration installs this token as the current
     * Facebook access token.
     */
    private String upgradeToken;
    private String upgradeUserId;

    /**
     * Set only inside the SDK initialization callback; until then onStart defers its work.
     */
    private boolean isInitialized;
    /**
     * Holds the app-link fetch from an onStart call made before initialization; only the latest
     * one is kept, and it runs once.
     */
    private Runnable deferredFetch;

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        this.context = context;

        // The probe class belongs only to old Facebook SDKs. If it loads, the RuntimeException is
        // not caught by this catch and propagates out. If it doesn't load, the catch branch
        // performs the real setup.
        try {
            Class.forName("com.facebook.Session");
            throw new RuntimeException("Rave requires Facebook SDK 4 or higher for Facebook integration");
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
            FacebookSdk.setApplicationId(RaveSettings.get(RaveSettings.Facebook.ApplicationId));
            FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
            // The tracker, the app activation and any deferred fetch all wait for this callback,
            // because they need a ready SDK.
            FacebookSdk.sdkInitialize(context.getApplicationContext(), () -> {
                isInitialized = true;
                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        // Every token change goes through cacheToken, so the stored Facebook user
                        // id is cleared whenever the token is removed or replaced.
                        cacheToken((currentAccessToken != null) ? currentAccessToken.getToken() : null);
                    }
                };

                activateApp();
                RaveLog.d(TAG, "Facebook SDK initialized");
                if (deferredFetch != null) {
                    deferredFetch.run();
                    deferredFetch = null;
                }
            });
            callbackManager = CallbackManager.Factory.create();
        }
    }

     public void activateApp() {
        if (RaveSettings.getAsBoolean(RaveSettings.Facebook.AppEventsEnabled)) {
            // The cast requires that the context given to initialize be the Application itself
            // whenever app events are enabled.
            AppEventsLogger.activateApp((Application) context);
        }
    }

    @Override
    public void onStart(final Activity activity) {
        // The fetch reads the referral query parameter from a deferred app link and saves it for
        // getShareInstallId.
        Runnable fetch = () -> AppLinkData.fetchDeferredAppLinkData(activity, RaveSettings.get(RaveSettings.Facebook.ApplicationId),
                appLinkData -> {
                    if ((appLinkData != null) && (appLinkData.getTargetUri() != null)) {
                        String referralId = appLinkData.getTargetUri().getQueryParameter("referral");
                        RaveLog.d(TAG, "Referral ID = " + referralId);
                        saveFBRequestId(activity, referralId);
                    }
                });
        if (isInitialized) {
            // Tracking is started here rather than at creation, and only when not already
            // tracking, so repeated onStart calls are harmless.
            if ((accessTokenTracker != null) && !accessTokenTracker.isTracking()) {
                accessTokenTracker.startTracking();
            }
            fetch.run();
        } else {
            deferredFetch = fetch;
        }
    }

    @Override
    public String getKeyName() {
        return TYPE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook callback manager gets the first chance at the result; anything it doesn't
        // consume falls through to the base plugin.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return true;
        } else {
            return super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a one-shot login callback. Each outcome clears the callback registered on the shared
     * callbackManager before completing the listener, so a later login result doesn't reach this
     * listener again.
     */
    private FacebookCallback<LoginResult> createLoginCallback(final RaveCompletionListener listener) {
        return new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                RaveLog.d(TAG, "Success");

                // The token is cached before the user id is stored, because cacheToken may clear
                // the stored id when the token changes.
                RaveFacebookConnectPlugin.this.cacheToken(loginResult.getAccessToken().getToken());
                RaveFacebookConnectPlugin.this.onFacebookUserIdRetrieved(loginResult.getAccessToken().getUserId());

                LoginManager.getInstance().registerCallback(callbackManager, null);
                listener.onComplete(null);
            }

            @Override
            public void onCancel() {
                RaveLog.d(TAG, "Cancel");

                LoginManager.getInstance().registerCallback(callbackManager, null);
                listener.onComplete(new RaveCanceledException("canceled"));
            }

            @Override
            public void onError(FacebookException exception) {
                RaveLog.d(TAG, "Error - " + exception);

                LoginManager.getInstance().registerCallback(callbackManager, null);
                // A failure whose message contains CONNECTION_FAILURE becomes a no-network
                // exception, so callers can tell it apart from other login errors.
                if ((exception.getMessage() != null) && (exception.getMessage().contains("CONNECTION_FAILURE"))) {
                    listener.onComplete(new RaveNoNetworkException(exception.getMessage()));
                } else {
                    listener.onComplete(new RaveException(exception));
                }
            }
        };
    }

    @Override
    public void getNewToken(@NonNull RaveCompletionListener listener) {
        // An existing SDK token is reused without any login UI; it is only copied into the
        // plugin's token cache.
        if (AccessToken.getCurrentAccessToken() != null) {
            RaveLog.d(TAG, "Already have a FB access token");
            cacheToken(AccessToken.getCurrentAccessToken().getToken());
            listener.onComplete(null);
        } else {
            List<String> permissions = new ArrayList<>();
            // The permission setting is a comma-separated list. For example, "public_profile,
            // user_friends" yields two trimmed entries, and empty pieces such as those in "a,,b"
            // are skipped by the tokenizer.
            StringTokenizer st = new StringTokenizer(RaveSettings.get(RaveSettings.Facebook.ReadPermissions), ",");
            while (st.hasMoreTokens()) {
                permissions.add(st.nextToken().trim());
            }

            RaveLog.d(TAG, "logging into Facebook with Read Permissions");
            LoginManager.getInstance().registerCallback(callbackManager, this.createLoginCallback(listener));
            // Login runs through a proxy activity, so the activity result comes back to this
            // plugin and from there to the callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(getProxiedActivity(), permissions);
        }
    }

    private boolean isFBAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public Map<String, ?> getRaveAuthDictionary() {
        Map<String, String> authDict = new HashMap<>();
        authDict.put("token", getCurrentToken());
        return authDict;
    }

    @Override
    public String getRaveAuthKey() {
        return "facebook";
    }

    /**
     * Requires both a facebook and a user object in the response, or a JSONException is thrown. A
     * missing fb_uid gives an empty id rather than null.
     */
    public ConnectState mapConnectResponse(JSONObject data) throws JSONException {
        ConnectState cs = new ConnectState();

        JSONObject pluginData = data.getJSONObject("facebook");
        cs.isConnected = pluginData.getBoolean("connected");

        JSONObject user = data.getJSONObject("user");
        cs.userId = user.optString("fb_uid");

        return cs;
    }

    public String getConnectedId(RaveUser user) {
        return user.getFacebookId();
    }

    /**
     * Clears the stored Facebook user id when a cached token is dropped or replaced. For example,
     * a cached "A" followed by "B" or null clears it, while going from nothing to "A" keeps it.
     */
    private void cacheToken(String token) {
        String lastToken = getCurrentToken(RaveTokenType.ACCESS);
        if (((token == null) && (lastToken != null)) || ((lastToken != null) && !lastToken.equals(token))) {
            this.onFacebookUserIdRetrieved(null);
        }

        cacheToken(TOKEN_KEY, token);
    }

    @Override
    public String getCurrentToken(RaveTokenType type) {
        // The token type is ignored; every type returns the single token stored under TOKEN_KEY.
        return getCachedToken(TOKEN_KEY);
    }

    @Override
    public void syncFriends(@NonNull RaveCompletionListener listener) {
        doSyncContactLists(RaveSettings.Facebook.ContactSyncLists, listener);
    }

    @Override
    public void syncContacts(@NonNull RaveCompletionListener listener) {
        // Without a cached token the server sync is not attempted and the listener fails at once.
        if (getCurrentToken() == null) {
            listener.onComplete(new RaveException("No token available"));
        } else {
            // The callback is registered before postContacts, so that the result of this post
            // reaches it.
            MidaLor.getManager().getMeManager().setOperationCallback(new IOperationManager.IOperationCallback() {

                @Override
                public void publishResult(int operationCode, Object resultObj) {
                    saveLastContactsSyncDate();
                    RaveLog.i(TAG, "Added FB Friends");
                    listener.onComplete(null);
                }

                @Override
                public void error(int errorCode, String message) {
                    if (errorCode == RAVE_FACEBOOK_GRAPH_API_OAUTH_ERROR) {
                        logOut();
                    } else if (errorCode == RAVE_FACEBOOK_GRAPH_API_SESSION_ERROR) {
                        // A reauthorization prompt appears only if data access has lapsed or the
                        // last prompt is more than 90 days old. The time is saved before
                        // prompting, which holds off further prompts for the next 90 days.
                        java.util.Date lastReauthTime = getSavedDateForKey(SHARED_PREF_KEY_REAUTHORIZE);
                        if (!AccessToken.isDataAccessActive() || hasReAuthenticationAttemptExpired(lastReauthTime)) {
                            saveCurrentDateForKey(SHARED_PREF_KEY_REAUTHORIZE);
                            LoginManager loginManager = LoginManager.getInstance();
                            // After a successful reauthorization, syncContacts runs again with the
                            // same listener; a failed or canceled one does nothing more.
                            loginManager.registerCallback(callbackManager, createLoginCallback(exception -> {
                                if (exception == null) { // Don't sync unless the reauth was a success
                                    syncContacts(listener);
                                }
                            }));
                            loginManager.reauthorizeDataAccess(getProxiedActivity());
                        }
                    }

                    RaveLog.e(TAG, "Error adding FB Friends");
                    // This runs for every error code, including the two handled above, so the
                    // listener is completed with the error even while a reauthorization is
                    // pending.
                    listener.onComplete(RaveException.exception(errorCode, message));
                }
            });

            MidaLor.getManager().getMeManager().postContacts(ContactsSource.FACEBOOK.setExtraData(getCurrentToken()), null, null);
        }
    }

    @Override
    public void logOut() {
        // Clearing the cached token also clears the stored user id when a token existed; the later
        // explicit clear covers the case where none did.
        cacheToken(null);
        LoginManager.getInstance().logOut();
        onFacebookUserIdRetrieved(null);
        super.logOut();
    }

    @Override
    protected void checkTokenUidMatchesRaveId(final RaveUser user, UIDMatchListener listener) {
        // Fails with an exception when no Facebook id is known; otherwise it compares the known id
        // with the one on the given user.
        String fbUid = getCachedFacebookUserId();

        if (fbUid == null) {
            listener.onCompletion(false, new RaveException("No FacebookUID available to check"));
        } else {
            listener.onCompletion(fbUid.equals(user.getFacebookId()), null);
        }
    }

    @Override
    public String getCurrentUid() {
        return getCachedFacebookUserId();
    }

    private void onFacebookUserIdRetrieved(String fbuid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(SHARED_PREF_KEY_FBUID, fbuid).apply();
    }

    /**
     * Returns null until the SDK is initialized. After that it prefers the live token's user id
     * and falls back to the id saved in preferences.
     */
    private String getCachedFacebookUserId() {
        if (!FacebookSdk.isInitialized()) {
            return null;
        } else if (AccessToken.getCurrentAccessToken() != null) {
            return AccessToken.getCurrentAccessToken().getUserId();
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getString(SHARED_PREF_KEY_FBUID, null);
        }
    }

    @Override
    public boolean supportsShare() {
        return true;
    }

    @Override
    public void share(List<String> contactIds, String subject, String message, RaveConnectPluginShareRequestsListener listener) {
        // The random id is reported back to the listener only when sharing succeeds; the link
        // itself comes solely from the invite URL setting.
        int referralId = Math.abs(new Random().nextInt());
        String url = RaveSettings.get(RaveSettings.Facebook.AppInviteURL);
        // A missing or empty invite URL fails without showing a dialog, and is silent when there
        // is no listener.
        if ((url == null) || ("".equals(url))) {
            if (listener != null) {
                listener.onComplete(null, null, new RaveException("No invite URL provided"));
            }
        } else {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            ShareDialog dialog = new ShareDialog(this.getProxiedActivity());
            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // On success the listener receives a one-element list holding the referral id
                    // and an empty second list.
                    listener.onComplete(Arrays.asList(String.valueOf(referralId)), new ArrayList<>(), null);
                }

                @Override
                public void onCancel() {
                    listener.onComplete(null, null, new RaveCanceledException("canceled"));
                }

                @Override
                public void onError(FacebookException e) {
                    listener.onComplete(null, null, new RaveException(e));
                }
            });
            dialog.show(content);
        }
    }

    @Override
    public boolean supportsShareInstalled() {
        return true;
    }

    @Override
    public boolean supportsExternalContacts() {
        return true;
    }

    @Override
    public void fetchExternalContacts(@NonNull RaveContactsManager.RaveContactsListener listener) {
        GraphRequest request = GraphRequest.newMyFriendsRequest(
                AccessToken.getCurrentAccessToken(),
                (jsonArray, graphResponse) -> {
                    if (graphResponse.getError() != null) {
                        // Errors Facebook classes as login-recoverable are sent to the SDK's
                        // resolution flow. Success retries the whole fetch; cancel or error logs
                        // out before failing the listener.
                        if (graphResponse.getError().getCategory() == FacebookRequestError.Category.LOGIN_RECOVERABLE) {
                            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    fetchExternalContacts(listener);
                                }

                                @Override
                                public void onCancel() {
                                    logOut();
                                    listener.onComplete(null, new RaveCanceledException("canceled"));
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    logOut();
                                    listener.onComplete(null, new RaveException(error));
                                }
                            });
                            LoginManager.getInstance().resolveError(
                                    MidaLor.getManager().getCurrentActivity(),
                                    graphResponse
                            );
                        } else {
                            listener.onComplete(null, new RaveException(graphResponse.getError().getException()));
                        }
                    } else {
                        ArrayList<RaveContact> contacts = new ArrayList<>();
                        JSONObject obj;
                        // An entry lacking an id or name throws and is skipped silently, so the
                        // list can be shorter than the response. The picture URL is built from
                        // each id.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                obj = jsonArray.getJSONObject(i);
                                String id = obj.getString("id");
                                String name = obj.getString("name");
                                String profilePicURL = "http://graph.facebook.com/" + id + "/picture";
                                contacts.add(new RaveContactImpl("facebook", id, name, profilePicURL));
                            } catch (JSONException e) {
                            }
                        }
                        listener.onComplete(contacts, null);
                    }
                }
        );

        request.executeAsync();
    }

    @Override
    public void post(String subject, String message, @Nullable String pathToImage, RaveCompletionListener listener) {
        ShareContent content;
        // An image path produces a photo share, with the message as caption and the bitmap decoded
        // from the file. Otherwise a link share carries the message as a quote with no URL.
        if (pathToImage != null) {
            SharePhoto photo;
            File imageFile = new File(pathToImage);
            photo = new SharePhoto.Builder()
                    .setBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()))
                    .setCaption(message)
                    .build();
            content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
        } else {
            content = new ShareLinkContent.Builder()
                    .setQuote(message)
                    .setContentUrl(null)
                    .build();
        }

        // Dialog results arrive through the shared callbackManager, so onActivityResult must keep
        // forwarding to it.
        ShareDialog shareDialog = new ShareDialog(getProxiedActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharerResult) {
                listener.onComplete(null);
            }

            @Override
            public void onCancel() {
                listener.onComplete(new RaveCanceledException("canceled"));
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                listener.onComplete(new RaveException(error));
            }
        });
        shareDialog.show(content);
    }

    @Override
    public boolean supportsPost() {
        return true;
    }

    @Override
    public void useTokenForRaveUpgrade(String token) {
        upgradeToken = token;
    }

    /**
     * Records both the token and the Facebook id, which hasMigratableTokenData needs before it
     * counts an upgrade token as migratable.
     */
    public void useTokenForRaveUpgade(String token, String facebookId) {
        useTokenForRaveUpgrade(token);
        upgradeUserId = facebookId;
    }

    @Override
    public boolean hasMigratableTokenData() {
        // Falls back to an existing SDK token when the upgrade pair is incomplete. For example, a
        // token with no id is only migratable if the SDK already has a token.
        if (upgradeToken != null && upgradeUserId != null) {
            return true;
        } else {
            return (AccessToken.getCurrentAccessToken() != null);
        }

    }

    @Override
    public void attemptTokenMigration(RaveCompletionListener listener) {
        if (upgradeToken != null) {
            // The upgrade token becomes the SDK's current token, built with the configured
            // application id and the upgrade user id. Once it is tracking, the token tracker
            // caches it through cacheToken.
            AccessToken.setCurrentAccessToken(new AccessToken(
                    upgradeToken,
                    RaveSettings.get(RaveSettings.Facebook.ApplicationId),
                    upgradeUserId, null, null, null, null, null, null, null)
            );
            listener.onComplete(null);
        } else {
            // This branch expects a current SDK token, which hasMigratableTokenData reports when
            // no upgrade token is set.
            cacheToken(AccessToken.getCurrentAccessToken().getToken());
            listener.onComplete(null);
        }
    }

    @Override
    public boolean supportsTokenMigration() {
        return true;
    }

    @Override
    public String getShareInstallId() {
        // The referral id is handed out once and then cleared. For example, a stored "123" is
        // returned by the first call and null by later ones.
        String shareInstallId = getFBRequestId(MidaLor.getManager().getCurrentActivity());
        if (shareInstallId != null) {
            clearShareInstallId();
        }
        return shareInstallId;
    }

    private void clearShareInstallId() {
        Activity activity = MidaLor.getManager().getCurrentActivity();
        String externalId = getFBRequestId(activity);
        if (externalId != null) {
            // Putting null into SharedPreferences removes the key, so later reads return null.
            saveFBRequestId(activity, null);
        }
    }

    private void saveFBRequestId(Activity activity, String requestId) {
        SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREF_REQUEST, Context.MODE_PRIVATE);
        prefs.edit().putString(SHARED_PREF_REQUEST_KEY, requestId).apply();
    }

    private String getFBRequestId(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREF_REQUEST, Context.MODE_PRIVATE);
        return prefs.getString(SHARED_PREF_REQUEST_KEY, null);
    }

    private Activity getProxiedActivity() {
        // A new proxy is built on each call, wrapping whichever activity is current at that moment
        // together with this plugin.
        return new RaveConnectPluginProxyActivity(
                this,
                MidaLor.getManager().getCurrentActivity()
        );
    }

    private boolean hasReAuthenticationAttemptExpired(Date lastReauthTime) {
        // 60*60*24*90 = 7,776,000 fits in an int; the final 1000L promotes the product to a long,
        // giving 7,776,000,000 ms, or 90 days.
        long ninetyDaysInMillis = 60 * 60 * 24 * 90 * 1000L;
        return lastReauthTime == null || System.currentTimeMillis() - lastReauthTime.getTime() > ninetyDaysInMillis;
    }

}
