/*
 * An Android test screen that builds its layout in code and logs into Facebook in one of two
 * modes. A normal login leaves the token as the SDK's current access token. A special login moves
 * the token into private SharedPreferences and clears the current token. onCreate sets up the SDK
 * and callback manager before building the UI. createSession registers a login callback and starts
 * the login; onActivityResult passes the result back to that callback. updateUI reads both token
 * sources to set the status label, on resume and after each login or clear.
 */
package co.midalor.sdk.test;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.midalor.sdk.RaveCanceledException;
import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class FacebookTestSessionActivity extends Activity {

    public interface SessionKeyListener {
        void onSessionKey(final String sessionKey);
    }

    private static final String TAG = "FBTestSessionActivity";
    private static final String SHARED_PREF_KEY = "co.midalor.fbtest";
    /**
     * Entry key inside the preference file named by SHARED_PREF_KEY; the stored special token
     * lives only under this key.
     */
    private static final String SHARED_PREF_KEY_SPECIAL_TOKEN = "SpecialToken";

    private Button createNormalSession;
    private Button createSpecialSession;
    private Button clearSession;
    private Button requestPermissionButton;

    /**
     * Static, so the mode last chosen by createSession is shared by every instance of this
     * activity in the process.
     */
    private static boolean SpecialStorage = false;

    private TextView statusLabel;

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application ID and logging behaviours are set before sdkInitialize, so they are in
        // place when the SDK starts; the lambda only logs once initialization completes.
        FacebookSdk.setApplicationId(RaveSettings.get(RaveSettings.Facebook.ApplicationId));
        FacebookSdk.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.CACHE);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
        FacebookSdk.sdkInitialize(getApplicationContext(), () -> RaveLog.d(TAG, "Facebook SDK initialized"));

        callbackManager = CallbackManager.Factory.create();

        callbackManager = CallbackManager.Factory.create();

        createUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here keeps the label current when the activity comes back into view, for
        // example on return from the Facebook login screen.
        updateUI();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the callback registered in createSession never receives the
        // login outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // ---------------------------------------------------------
    // Private Methods
    // ---------------------------------------------------------

    // CREATE UI ---------------------------------------------------------------
    private void createUI() {
        LinearLayout.LayoutParams generalParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and padding are given in dp and converted, e.g. 20 at 320 dpi gives 40 px.
        generalParams.bottomMargin = toPx(20);

        // Main screen layout
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setOrientation(LinearLayout.VERTICAL);
        baseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baseLayout.setBackgroundColor(0xff000000);
        baseLayout.setPadding(toPx(50), toPx(50), toPx(50), toPx(50));

        // Status label
        statusLabel = new TextView(this);
        statusLabel.setText("Status");
        statusLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        statusLabel.setLayoutParams(generalParams);
        statusLabel.setTextColor(Color.WHITE);

        // create normal
        createNormalSession = new Button(this);
        createNormalSession.setText("Create Normal Session");
        createNormalSession.setGravity(Gravity.CENTER_HORIZONTAL);
        createNormalSession.setLayoutParams(generalParams);
        createNormalSession.setTextColor(Color.WHITE);
        createNormalSession.setOnClickListener((v) -> createSession(false));

        // create special
        createSpecialSession = new Button(this);
        createSpecialSession.setText("Create Special Session");
        createSpecialSession.setGravity(Gravity.CENTER_HORIZONTAL);
        createSpecialSession.setLayoutParams(generalParams);
        createSpecialSession.setTextColor(Color.WHITE);
        createSpecialSession.setOnClickListener((v) -> createSession(true));

        // clear Session
        clearSession = new Button(this);
        clearSession.setText("Clear Session");
        clearSession.setGravity(Gravity.CENTER_HORIZONTAL);
        clearSession.setLayoutParams(generalParams);
        clearSession.setTextColor(Color.WHITE);
        clearSession.setOnClickListener((v) -> {
            // Logging out clears the SDK's current token. Storing null then removes the saved
            // special token, so both sessions read as absent in updateUI.
            LoginManager.getInstance().logOut();
            Toast.makeText(this, "Session Cleared", Toast.LENGTH_SHORT).show();
            setSpecialFacebookToken(this, null);
            updateUI();
        });

        // Request permission
        requestPermissionButton = new Button(this);
        requestPermissionButton.setText("Request extended permission");
        requestPermissionButton.setGravity(Gravity.CENTER_HORIZONTAL);
        requestPermissionButton.setLayoutParams(generalParams);
        requestPermissionButton.setTextColor(Color.WHITE);
        // This button only re-reads the session state into the label.
        requestPermissionButton.setOnClickListener((v) -> {
            updateUI();
        });

        baseLayout.addView(statusLabel);
        baseLayout.addView(createNormalSession);
        baseLayout.addView(createSpecialSession);
        baseLayout.addView(clearSession);
        baseLayout.addView(requestPermissionButton);

        setContentView(baseLayout);
    }

    /**
     * Scales by densityDpi / 160, the baseline density. For example, 50 at 480 dpi gives 150 px.
     * The cast truncates, so 20 at 213 dpi gives 26.625, then 26.
     */
    protected int toPx(float size) {
        Resources r = getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = size * (metrics.densityDpi / 160f);
        return (int) px;
    }

    private void updateUI() {
        boolean defaultSession = checkForDefaultSession();
        // A special session counts as present whenever any string is stored. The token's validity
        // is not checked.
        boolean specialSession = getSpecialFacebookToken(this) != null;

        // Both flags are tested first, so the combined message wins over either single one.
        if (defaultSession && specialSession) {
            statusLabel.setText("Special and Default Session Exists");
        } else if (defaultSession) {
            statusLabel.setText("Default Session Exists");
        } else if (specialSession) {
            statusLabel.setText("Special Session Exists");
        } else {
            statusLabel.setText("No Session Found");
        }
    }

    /**
     * Each outcome first re-registers a null callback on the shared manager, replacing this one.
     * It then notifies the listener with null on success, with RaveCanceledException on cancel, or
     * with the wrapped FacebookException on error.
     */
    private FacebookCallback<LoginResult> createLoginCallback(RaveCompletionListener listener) {
        return new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                RaveLog.d(TAG, "Success");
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
                listener.onComplete(new RaveException(exception));
            }
        };
    }

    /**
     * Splits the comma-separated ReadPermissions setting and trims each part. For example, "email,
     * public_profile" becomes [email, public_profile]. StringTokenizer skips empty segments
     * between adjacent commas.
     */
    public void createSession(boolean special) {
        SpecialStorage = special;

        List<String> permissions = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(RaveSettings.get(RaveSettings.Facebook.ReadPermissions), ",");
        while (st.hasMoreTokens()) {
            permissions.add(st.nextToken().trim());
        }

        RaveLog.d(TAG, "logging into Facebook with Read Permissions");
        // Registered anew on every createSession call, replacing any earlier callback. The
        // listener runs on success, cancel and error alike; in special mode the current token is
        // moved into storage only after a successful login.
        LoginManager.getInstance().registerCallback(callbackManager, createLoginCallback((error) -> {
            if (special && error == null && AccessToken.getCurrentAccessToken() != null) {
                String token = AccessToken.getCurrentAccessToken().getToken();
                // A null or empty token is not stored, so a special login that yields one leaves
                // the current session untouched.
                if (token != null && !"".equals(token)) {
                    // Save the current session but clear out the global session.
                    Log.i(TAG, "Saving token for special case");
                    setSpecialFacebookToken(this, token);
                    // Clearing the current token makes checkForDefaultSession false, so the label
                    // then reports only the special session.
                    AccessToken.setCurrentAccessToken(null);
                }
            }

            updateUI();
        }));
        // Starts the login flow. The outcome arrives later through onActivityResult and the
        // callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    private boolean checkForDefaultSession() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Any current token counts, including one that has expired.
        return accessToken != null;
    }

    public static void setSpecialFacebookToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_KEY, MODE_PRIVATE);
        // commit writes synchronously, so an updateUI right after sees the new value. Putting null
        // removes the entry rather than storing a value.
        prefs.edit().putString(SHARED_PREF_KEY_SPECIAL_TOKEN, token).commit();
    }

    public static String getSpecialFacebookToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_KEY, MODE_PRIVATE);
        // Returns null when no special token has been stored or after it was cleared.
        return prefs.getString(SHARED_PREF_KEY_SPECIAL_TOKEN, null);
    }
}
