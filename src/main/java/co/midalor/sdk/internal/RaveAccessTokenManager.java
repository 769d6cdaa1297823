/*
 * Hands callers an access token, reusing one cached in private SharedPreferences when it has more
 * than a day of life left. fetchAccessToken is the entry point. A missing or near-expiry token
 * leads to fetchNewAccessToken, which calls /me/token. In offline mode the cached token is
 * returned as is. Otherwise validateAccessToken checks it against /me/token/<token>: a valid
 * result refreshes the stored expiry, and an invalid one falls back to a new fetch. Both server
 * calls run through the inherited server gateway queue and report back by callback. clearCache
 * empties the stored token and expiry.
 */
package co.midalor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.internal.core.RaveCoreSupport;
import co.midalor.util.logger.RaveLog;

import java.util.Date;

import okhttp3.Request;

import org.json.JSONException;

public class RaveAccessTokenManager extends RaveCoreSupport {
    private static final String TAG = "RaveAccessTokenManager";

    /**
     * 86,400,000 ms; the validity period is seven of these, 604,800,000 ms.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000;
    private static final long ACCESS_TOKEN_VALIDITY_PERIOD = 7 * DAY_MS;
    /**
     * Used both as the preferences file name and as the prefix of the two stored keys.
     */
    private static final String SHARED_PREFS_KEY = RaveAccessTokenManager.class.getSimpleName();
    private static final String SHARED_PREFS_KEY_ACCESS_TOKEN_EXPIRE = SHARED_PREFS_KEY + ".AccessTokenExpire";
    private static final String SHARED_PREFS_KEY_ACCESS_TOKEN = SHARED_PREFS_KEY + ".AccessToken";

    public RaveAccessTokenManager(Context context) {
        super(context);
    }

    /**
     * Removes both the token and its expiry, so the next fetchAccessToken takes the new-token
     * path.
     */
    public static void clearCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        prefs.edit()
                .clear()
                .apply();
    }

    public static void fetchAccessToken(Context context, AccessTokenListener listener) {
        // All later callbacks in this method go through the wrapper returned here, not the
        // caller's listener itself.
        listener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
        // A missing expiry reads as 0, so expire minus now is negative and forces a refetch.
        final long expire = prefs.getLong(SHARED_PREFS_KEY_ACCESS_TOKEN_EXPIRE, 0);
        final String token = prefs.getString(SHARED_PREFS_KEY_ACCESS_TOKEN, null);
        AccessTokenListener safeListener = listener;
        long currentTime = System.currentTimeMillis();
        // Refetches in the token's last day. Example: a token stored 6.5 days ago has expiry 7
        // days after storing, leaving 0.5 day, which is less than DAY_MS, so a new token is
        // requested.
        if (token == null || (expire - currentTime) < DAY_MS) {
            RaveLog.d(TAG, "Getting new token");
            fetchNewAccessToken(context, safeListener);
        } else {
            // Offline mode skips the server check and returns the cached token without touching
            // its stored expiry.
            if (MidaLor.isOfflineMode()) {
                RaveLog.d(TAG, "Returning existing token");
                safeListener.onComplete(token, null);
            }
            else {
                validateAccessToken(token, new RaveAccessTokenValidationListener() {
                    @Override
                    public void onComplete(boolean isValid, Date expires, RaveException error) {
                        if (isValid) {
                            final long expiresMs;
                            expiresMs = expires.getTime();
                            // Replaces the local seven-day estimate with the expiry reported by
                            // the server.
                            prefs.edit()
                                    .putLong(SHARED_PREFS_KEY_ACCESS_TOKEN_EXPIRE, expiresMs)
                                    .apply();
                            safeListener.onComplete(token, null);
                        } else {
                            // Reached both when the server says invalid and when the validation
                            // request failed, because an error is reported with isValid false.
                            fetchNewAccessToken(context, safeListener);
                        }
                    }
                });
            }
        }
    }

    /**
     * On success, stores the token together with an expiry of now plus seven days, then reports
     * it; on failure, leaves the stored values untouched.
     */
    private static void fetchNewAccessToken(final Context context, final AccessTokenListener listener) {
        String path = "/me/token";
        Request.Builder req = getServerGateway().createJSONGETRequest(path);
        getServerGateway().queueRequest(req, (data, error) -> {
            if (error != null) {
                listener.onComplete(null, error);
            } else {
                try {
                    String token = data.getString("token");
                    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE);
                    prefs.edit().putLong(SHARED_PREFS_KEY_ACCESS_TOKEN_EXPIRE, System.currentTimeMillis() + ACCESS_TOKEN_VALIDITY_PERIOD)
                        .putString(SHARED_PREFS_KEY_ACCESS_TOKEN, token)
                            .apply();
                    // error is null on this branch, so callers see success.
                    listener.onComplete(token, error);
                } catch (JSONException e) {
                    // A response without a token field ends here and is reported as a
                    // RaveException; nothing is stored.
                    listener.onComplete(null, new RaveException(e));
                }
            }
        });
    }

    private static void validateAccessToken(String token, final @NonNull RaveAccessTokenValidationListener listener) {
        String path = "/me/token/%s";
        // The token is inserted into the path as is by String.format.
        Request.Builder req = getServerGateway().createJSONGETRequest(String.format(path, token));
        getServerGateway().queueRequest(req, (data, error) -> {
            if (error != null) {
                listener.onComplete(false, null, error);
            } else {
                try {
                    // Both is_valid and expires must be present. If either is missing, the
                    // JSONException branch reports false with a null date.
                    boolean is_valid = data.getBoolean("is_valid");

                    String expires = data.getString("expires");
                    Date expireDate = fromServerDate(expires);

                    listener.onComplete(is_valid, expireDate, error);
                } catch (JSONException e) {
                    listener.onComplete(false, null, new RaveException(e));
                }
            }
        });
    }

    /**
     * Callback for the server check. The expiry date is passed only on a parsed response and is
     * null on either error path.
     */
    public interface RaveAccessTokenValidationListener {
        void onComplete(boolean is_valid, Date expires, RaveException error);
    }



}
