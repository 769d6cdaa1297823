/*
 * Turns time-based two-factor authentication on and off for the signed-in user through the
 * server's /me/totp endpoints. The app supplies policies that present a challenge and pass back a
 * code, plus a URL handler. Each is set through a setter that wraps it for safe callbacks, and it
 * must be set before enabling or disabling. Enabling fetches a provisioning URL and secret, sets
 * up the activation challenge, passes the URL to the handler, then POSTs the code with the secret
 * and returns backup codes. Disabling asks the deactivation policy for a code and sends a DELETE.
 * Both refresh the current user through usersManager.updateCurrent before reporting success.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;

import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaveTwoFactorAuthenticationManagerImpl extends RaveCoreSupport implements RaveTwoFactorAuthenticationManager {

    private static final String TAG = "RaveTwoFactorAuthenticationManager";

    /**
     * Each policy is stored already wrapped, or null when cleared. A null activation or
     * deactivation policy makes the matching operation fail early with code 42.
     */
    private RaveTwoFactorAuthenticationPolicy mActivationPolicy;
    private RaveTwoFactorAuthenticationPolicy mDeactivationPolicy;
    /**
     * Only exposed through getChallengePolicy; nothing in this class calls it.
     */
    private RaveTwoFactorAuthenticationPolicy mChallengePolicy;
    private RaveTwoFactorAuthenticationURLHandler mUrlHandler;

    public static String lastUsedToken = null;

    public RaveTwoFactorAuthenticationManagerImpl(Context context) {
        super(context);
    }

    /**
     * Passing null clears the policy, and enableTwoFactorAuthentication then reports the
     * missing-policy error.
     */
    @Override
    public void setActivationPolicy(RaveTwoFactorAuthenticationPolicy policy) {
        if (policy != null) {
            mActivationPolicy = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, policy);
        } else {
            mActivationPolicy = null;
        }
    }

    @Override
    public void setDeactivationPolicy(RaveTwoFactorAuthenticationPolicy policy) {
        if (policy != null) {
            mDeactivationPolicy = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, policy);
        } else {
            mDeactivationPolicy = null;
        }
    }

    @Override
    public void setChallengePolicy(RaveTwoFactorAuthenticationPolicy policy) {
        if (policy != null) {
            mChallengePolicy = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, policy);
        } else {
            mChallengePolicy = null;
        }
    }

    @Override
    public void setUrlHandler(RaveTwoFactorAuthenticationURLHandler handler) {
        if (handler != null) {
            mUrlHandler = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, handler);
        } else {
            mUrlHandler = null;
        }
    }

    /**
     * Checks run in a fixed order: offline, anonymous user (41), missing URL handler (42), missing
     * activation policy (42). The first failure is reported with a null code list and nothing is
     * sent to the server.
     */
    @Override
    public void enableTwoFactorAuthentication(RaveActivationListener listener) {
        RaveActivationListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        if (MidaLor.isOfflineMode()) {
            safeListener.onComplete(null, RaveException.exception("Must be online to use this functionality."));
            return;
        }
        if (!MidaLor.isAuthenticated()) {
            safeListener.onComplete(null, RaveException.exception(41, "Two-Factor authentication unavailable to anonymous users."));
            return;
        }
        if (mUrlHandler == null) {
            safeListener.onComplete(null, RaveException.exception(42, "Missing URL Handler. Implement a URL handler to handle the provisioning URL."));
            return;
        }
        if (mActivationPolicy == null) {
            safeListener.onComplete(null, RaveException.exception(42, "Missing activation policy. Implement a policy to handle activation."));
            return;
        }
        // A fetch failure is passed through unchanged. On success, whether the flow goes on
        // depends on the URL handler in maybeLaunchActivationSequence.
        fetchProvisioningUrl((url, secret, exception) -> {
            if (exception != null) {
                safeListener.onComplete(null, exception);
            } else {
                maybeLaunchActivationSequence(url, secret, safeListener);
            }
        });
    }

    @Override
    public void disableTwoFactorAuthentication(RaveCompletionListener listener) {
        RaveCompletionListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        if (MidaLor.isOfflineMode()) {
            safeListener.onComplete(RaveException.exception("Must be online to use this functionality."));
            return;
        }
        if (!MidaLor.isAuthenticated()) {
            safeListener.onComplete(RaveException.exception(41, "Two-Factor authentication unavailable to anonymous users."));
            return;
        }
        if (mDeactivationPolicy == null) {
            safeListener.onComplete(RaveException.exception(42, "Missing deactivation policy. Implement a policy to handle deactivation."));
            return;
        }

        // No request is made until the policy calls back with a code, and the policy decides
        // whether that ever happens.
        mDeactivationPolicy.onPresentChallenge(code -> submitDeactivationCode(code, safeListener));
    }

    @Override
    public RaveTwoFactorAuthenticationPolicy getChallengePolicy() {
        return mChallengePolicy;
    }

    public RaveTwoFactorAuthenticationPolicy getActivationPolicy() {
        return mActivationPolicy;
    }

    public RaveTwoFactorAuthenticationPolicy getDeactivationPolicy() {
        return mDeactivationPolicy;
    }

    /**
     * A code of exactly six ASCII digits is sent as otp_code without encoding; anything else is
     * URI-encoded as backup_code. Example: "123456" gives /me/totp?otp_code=123456, and "ab cd"
     * gives /me/totp?backup_code=ab%20cd. An empty string does not match the pattern and is sent
     * as an empty backup_code. Only null is rejected here.
     */
    private void submitDeactivationCode(String code, @NonNull RaveCompletionListener listener) {
        String path = "/me/totp";
        final String sixDigitCodePattern = "^[0-9]{6}$";
        if (code == null) {
            listener.onComplete(RaveException.exception("Invalid code provided"));
            return;
        }
        if (Pattern.matches(sixDigitCodePattern, code)) {
            path += String.format("?otp_code=%s", code);
        } else {
            path += String.format("?backup_code=%s", Uri.encode(code));
        }
        Request.Builder request = getServerGateway().createJSONDELETERequest(path, null);
        getServerGateway().queueRequest(request, (data, error) -> {
            if (error != null) {
                listener.onComplete(error);
            } else {
                // On success the listener is handed to updateCurrent, so the caller hears back
                // only after the user refresh finishes, with its result.
                MidaLor.usersManager.updateCurrent(listener);
            }
        });
    }

    /**
     * Expects provisioning_uri and secret in the response. If either key is missing,
     * JSONObject.get throws and the listener gets the parse error with null values.
     */
    private void fetchProvisioningUrl(TwoFactorAuthenticationProvisioningURLListener listener) {
        Request.Builder request = getServerGateway().createJSONGETRequest("/me/totp/provisioning");

        getServerGateway().queueRequest(request, (data, error) -> {
            if (error != null) {
                listener.onComplete(null, null, error);
                return;
            }
            try {
                String provisioningUri = (String) data.get("provisioning_uri");
                String secret = (String) data.get("secret");

                listener.onComplete(provisioningUri, secret, null);
            } catch (JSONException e) {
                listener.onComplete(null, null, RaveException.exception("Error parsing provisioning URL"));
            }
        });
    }

    /**
     * The challenge is set up before the URL is passed on, so the code callback already exists
     * when the handler acts. If the handler cannot open the URL, error 40 is reported and the
     * policy is never called.
     */
    private void maybeLaunchActivationSequence(String url, String secret, RaveActivationListener listener) {
        if (mUrlHandler.canHandleURL(url)) {
            mActivationPolicy.onPresentChallenge(code -> submitActivationCode(code, secret, listener));
            mUrlHandler.handleUrl(url);
        } else {
            listener.onComplete(null, RaveException.exception(40, "Unable to open provisioning URL"));
        }
    }

    /**
     * A null or empty code is rejected without a request. Otherwise the code and the secret from
     * the provisioning step are POSTed together.
     */
    private void submitActivationCode(String code, String secret, final RaveActivationListener listener) {
        if (!TextUtils.isEmpty(code)) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("code", code);
                payload.put("secret", secret);
            } catch (JSONException e) {
                listener.onComplete(null, RaveException.exception("Unable to create payload for activation."));
            }
            Request.Builder request = getServerGateway().createJSONPOSTRequest("me/totp/provisioning", payload);
            getServerGateway().queueRequest(request, (data, error) -> {
                if (error != null) {
                    listener.onComplete(null, error);
                    return;
                }

                try {
                    // Each backup_codes element is read as a String. The codes go to the listener
                    // only after updateCurrent succeeds; if the refresh fails, the listener gets
                    // only its exception and the codes are dropped.
                    JSONArray backupCodes = (JSONArray) data.get("backup_codes");
                    ArrayList<String> codes = new ArrayList<>();
                    for (int i = 0; i < backupCodes.length(); i++) {
                        codes.add((String) backupCodes.get(i));
                    }

                    MidaLor.usersManager.updateCurrent(exception -> {
                        if (exception != null) {
                            listener.onComplete(null, exception);
                        } else {
                            listener.onComplete(codes, null);
                        }
                    });
                } catch (JSONException e) {
                    listener.onComplete(null, RaveException.exception("Error parsing response for activation."));
                }
            });
        } else {
            listener.onComplete(null, RaveException.exception("Invalid code provided"));
        }
    }

    /**
     * Either the exception is null and uri and secret come from the response, or the exception is
     * set and both are null.
     */
    private interface TwoFactorAuthenticationProvisioningURLListener {
        void onComplete(String provisioningUri, String secret, RaveException exception);
    }
}
