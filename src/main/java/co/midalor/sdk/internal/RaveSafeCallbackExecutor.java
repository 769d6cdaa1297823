/*
 * Wraps SDK listener and observer interfaces in adapters of the same type that capture the current
 * thread's Looper when the wrapper is made. When an adapter is later invoked, call skips a null
 * callback. Otherwise it runs the callback at once or posts it to a Handler on the captured
 * looper. safeExecute then runs it and logs any Throwable under the given tag instead of letting
 * it propagate. The overloads differ mainly in which arguments they forward, so each one must be
 * called on the thread whose looper should receive the results.
 */
package co.midalor.sdk.internal;

import android.os.Handler;
import android.os.Looper;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.core.AccessTokenListener;
import co.midalor.sdk.core.RaveAppDataKeysManager;
import co.midalor.sdk.core.RaveAuthenticationManager;
import co.midalor.sdk.core.RaveContactsManager;
import co.midalor.sdk.core.RaveFriendsManager;
import co.midalor.sdk.core.RaveGiftsManager;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationManager;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationPolicy;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.sdk.internal.util.Testing;
import co.midalor.sdk.login.RaveLoginStatusListener;
import co.midalor.util.logger.RaveLog;

/**
 * Wraps callbacks so that they run on the looper of the thread that created the wrapper and
 * so that exceptions thrown by the app's callback code are logged instead of crashing the SDK.
 */
public class RaveSafeCallbackExecutor {

    /**
     * Wrap on the thread that should receive the result. A thread without a looper captures null,
     * and the callback then runs on whichever thread invokes the adapter.
     */
    public static RaveCompletionListener safeExecuteOnSameThread(
            final String tag,
            final RaveCompletionListener listener) {
        final Looper originLooper = Looper.myLooper();
        // The exception passed at completion is captured by the inner lambda, so a delivery posted
        // later still sees that value.
        return exception -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(exception));
    }

    /**
     * The token and the exception are forwarded together in one onComplete call. A null listener
     * still yields an adapter, which accepts results and does nothing.
     */
    public static AccessTokenListener safeExecuteOnSameThread(
            final String tag,
            final AccessTokenListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (accessToken, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(accessToken, exception));
    }

    /**
     * The user and the exception reach the listener unchanged, including a null user paired with
     * an exception.
     */
    public static RaveUsersManager.RaveUserListener safeExecuteOnSameThread(
            final String tag,
            final RaveUsersManager.RaveUserListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (user, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(user, exception));
    }

    /**
     * Three values pass through in the order received: the validity flag, the expiry and the
     * exception.
     */
    public static RaveAccessTokenManager.RaveAccessTokenValidationListener safeExecuteOnSameThread(
            final String tag,
            final RaveAccessTokenManager.RaveAccessTokenValidationListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (isValid, expires, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(isValid, expires, exception));
    }

    /**
     * Four-argument variant. The selected, rejected and unresolved keys arrive in one delivery,
     * never split across calls.
     */
    public static RaveAppDataKeysManager.RaveAppDataKeysStateListener safeExecuteOnSameThread(
            final String tag,
            final RaveAppDataKeysManager.RaveAppDataKeysStateListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (selectedKey, rejectedKeys, unresolvedKeys, exception) ->
                RaveSafeCallbackExecutor.call(tag, originLooper, listener,
                        l -> l.onComplete(selectedKey, rejectedKeys, unresolvedKeys, exception));
    }

    /**
     * A list of keys plus the exception, forwarded in one onComplete call.
     */
    public static RaveAppDataKeysManager.AppDataKeyListListener safeExecuteOnSameThread(
            final String tag,
            final RaveAppDataKeysManager.AppDataKeyListListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (keys, exception) -> RaveSafeCallbackExecutor.call(
                        tag, originLooper, listener, l -> l.onComplete(keys, exception));
    }

    /**
     * Keeps the connection flag, user id and exception in the order received.
     */
    public static RaveAuthenticationManager.RaveConnectStateListener safeExecuteOnSameThread(
            final String tag,
            final RaveAuthenticationManager.RaveConnectStateListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (isConnected, userId, exception) -> RaveSafeCallbackExecutor.call(
                        tag, originLooper, listener,
                        l -> l.onComplete(isConnected, userId, exception));
    }

    /**
     * The readiness flag and the exception are delivered together on the origin looper.
     */
    public static RaveAuthenticationManager.RaveReadinessListener safeExecuteOnSameThread(
            final String tag,
            final RaveAuthenticationManager.RaveReadinessListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (isReady, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(isReady, exception));
    }

    /**
     * The contacts and the exception are forwarded unchanged.
     */
    public static RaveContactsManager.RaveContactsListener safeExecuteOnSameThread(
            final String tag,
            final RaveContactsManager.RaveContactsListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (contacts, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(contacts, exception));
    }

    /**
     * A single key result. It shares the two-argument shape of the key-list and key-set variants,
     * but the target listener type differs.
     */
    public static RaveAppDataKeysManager.AppDataKeyListener safeExecuteOnSameThread(
            final String tag,
            final RaveAppDataKeysManager.AppDataKeyListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (key, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(key, exception));
    }

    public static RaveAppDataKeysManager.AppDataKeySetListener safeExecuteOnSameThread(
            final String tag,
            final RaveAppDataKeysManager.AppDataKeySetListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (keys, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(keys, exception));
    }

    /**
     * Share requests plus the exception, in one delivery.
     */
    public static RaveSharingManager.RaveShareRequestsListener safeExecuteOnSameThread(
            final String tag,
            final RaveSharingManager.RaveShareRequestsListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (requests, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(requests, exception));
    }

    public static RaveGroupsManager.RaveUserInGroupListener safeExecuteOnSameThread(
            final String tag,
            final RaveGroupsManager.RaveUserInGroupListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (role, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(role, exception));
    }

    /**
     * Friend requests are forwarded together with the exception.
     */
    public static RaveFriendsManager.RaveFriendsRequestListener safeExecuteOnSameThread(
            final String tag,
            final RaveFriendsManager.RaveFriendsRequestListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (requests, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(requests, exception));
    }

    public static RaveFriendsManager.RaveFriendTokenListener safeExecuteOnSameThread(
            final String tag,
            final RaveFriendsManager.RaveFriendTokenListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (token, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(token, exception));
    }

    /**
     * Four values, the succeeded, failed and errors results plus the exception, go to the listener
     * in one call.
     */
    public static RaveGiftsManager.RaveGiftResultListener safeExecuteOnSameThread(
            final String tag,
            final RaveGiftsManager.RaveGiftResultListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (succeeded, failed, errors, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener,
                l -> l.onComplete(succeeded, failed, errors, exception));
    }

    /**
     * The key, the request id and the exception are forwarded in the order received.
     */
    public static RaveGiftsManager.RaveGiftContentListener safeExecuteOnSameThread(
            final String tag,
            final RaveGiftsManager.RaveGiftContentListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (key, requestId, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(key, requestId, exception));
    }

    public static RaveGiftsManager.RaveContactsGiftResultListener safeExecuteOnSameThread(
            final String tag,
            final RaveGiftsManager.RaveContactsGiftResultListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (giftResults, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(giftResults, exception));
    }

    /**
     * The requests and the gift results are delivered together with the exception.
     */
    public static RaveGiftsManager.RaveGiftAndShareResultListener safeExecuteOnSameThread(
            final String tag,
            final RaveGiftsManager.RaveGiftAndShareResultListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (requests, giftResults, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener,
                l -> l.onComplete(requests, giftResults, exception));
    }

    /**
     * The backup codes and the exception are forwarded unchanged.
     */
    public static RaveTwoFactorAuthenticationManager.RaveActivationListener safeExecuteOnSameThread(
            final String tag,
            final RaveTwoFactorAuthenticationManager.RaveActivationListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (backupCodes, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(backupCodes, exception));
    }

    /**
     * Not a completion listener. onPresentChallenge receives the code, with the same looper
     * routing and error logging.
     */
    public static RaveTwoFactorAuthenticationPolicy safeExecuteOnSameThread(
            final String tag,
            final RaveTwoFactorAuthenticationPolicy listener) {
        final Looper originLooper = Looper.myLooper();
        return code -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onPresentChallenge(code));
    }

    public static RaveTwoFactorAuthenticationURLHandler safeExecuteOnSameThread(
            final String tag,
            final RaveTwoFactorAuthenticationURLHandler listener) {
        final Looper originLooper = Looper.myLooper();
        return new RaveTwoFactorAuthenticationURLHandler() {
            @Override
            public boolean canHandleURL(String url) {
                // canHandleURL answers directly on the calling thread, without posting and outside
                // safeExecute, because its boolean is needed immediately. A null listener answers
                // false.
                return listener != null && listener.canHandleURL(url);
            }

            @Override
            public void handleUrl(String url) {
                // Only handleUrl goes through call, so it may be posted to the origin looper and
                // its exceptions are logged.
                RaveSafeCallbackExecutor.call(tag, originLooper, listener, l -> l.handleUrl(url));
            }
        };
    }

    /**
     * Pending changes and the exception reach the listener in one delivery.
     */
    public static RaveUsersManager.RaveUserUpdateListener safeExecuteOnSameThread(
            final String tag,
            final RaveUsersManager.RaveUserUpdateListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (pendingChanges, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(pendingChanges, exception));
    }

    public static RaveUsersManager.RaveUsersListener safeExecuteOnSameThread(
            final String tag,
            final RaveUsersManager.RaveUsersListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (users, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(users, exception));
    }

    /**
     * The identities and the exception are forwarded unchanged.
     */
    public static RaveUsersManager.RaveIdentitiesListener safeExecuteOnSameThread(
            final String tag,
            final RaveUsersManager.RaveIdentitiesListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (identities, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(identities, exception));
    }

    /**
     * The exists and hasPassword flags and the exception keep the order received.
     */
    public static RaveUsersManager.RaveAccountExistsListener safeExecuteOnSameThread(
            final String tag,
            final RaveUsersManager.RaveAccountExistsListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (exists, hasPassword, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(exists, hasPassword, exception));
    }

    public static RaveUsersManager.RaveCustomMetadataListener safeExecuteOnSameThread(
            final String tag,
            final RaveUsersManager.RaveCustomMetadataListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (customMetadata, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener, l -> l.onComplete(customMetadata, exception));
    }

    /**
     * Forwards to onLoginStatusChanged rather than onComplete, with the status and the exception.
     */
    public static RaveLoginStatusListener safeExecuteOnSameThread(
            final String tag,
            final RaveLoginStatusListener listener) {
        final Looper originLooper = Looper.myLooper();
        return (loginStatus, exception) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, listener,
                l -> l.onLoginStatusChanged(loginStatus, exception));
    }


    /*
     * Observer Calls
     */

    public static RaveAppDataKeysManager.RaveAppDataKeysStateObserver safeExecuteOnSameThread(
            final String tag,
            final RaveAppDataKeysManager.RaveAppDataKeysStateObserver observer) {
        // Observers use the same routing. Each notification is delivered separately, on the looper
        // of the thread that created this wrapper.
        final Looper originLooper = Looper.myLooper();
        return (selectedKey, unresolvedKeys) -> RaveSafeCallbackExecutor.call(
                tag, originLooper, observer,
                l -> l.appDataKeyStateChanged(selectedKey, unresolvedKeys));
    }

    /**
     * changedKeys is forwarded to userChanged on the origin looper. Errors are logged, not
     * propagated.
     */
    public static RaveUsersManager.RaveCurrentUserObserver safeExecuteOnSameThread(
            final String tag,
            final RaveUsersManager.RaveCurrentUserObserver observer) {
        final Looper originLooper = Looper.myLooper();
        return changedKeys -> RaveSafeCallbackExecutor.call(
                tag, originLooper, observer, l -> l.userChanged(changedKeys));
    }


    /*
     * Utilities
     */

    @FunctionalInterface
    interface CallbackExecution<T> {

        /**
         * Declared to throw Exception so the wrapped invocation need not handle checked
         * exceptions. safeExecute catches them.
         */
        void call(T item) throws Exception;
    }

    /**
     * T is the wrapped listener type. caller already holds the arguments bound when the adapter
     * was invoked.
     */
    private static <T> void call(
            final String tag,
            final Looper originLooper,
            final T callback,
            final CallbackExecution<T> caller) {
        // A null callback makes the delivery a no-op rather than an error.
        if (callback != null) {
            // The invoking thread's looper, compared by identity with the one captured at wrap
            // time.
            final Looper currentLooper = Looper.myLooper();
            // run directly when already on the origin looper, otherwise post back to it
            if (Testing.isRobolectricBuild() || (originLooper == null) ||
                    (originLooper == currentLooper)) {
                // Synchronous path: the callback has finished, or its error has been logged,
                // before the adapter returns. Robolectric builds always take this path.
                RaveSafeCallbackExecutor.safeExecute(tag, callback, caller);
            } else {
                // Asynchronous path: a new Handler per delivery queues the call on the origin
                // looper, so the adapter returns before the callback runs.
                new Handler(originLooper).post(() ->
                        RaveSafeCallbackExecutor.safeExecute(tag, callback, caller));
            }
        }
    }

    private static <T> void safeExecute(
            final String tag,
            final T callback,
            final CallbackExecution<T> caller) {
        try {
            // Runs the bound invocation against the listener.
            caller.call(callback);
        } catch (Throwable t) {
            // Catching Throwable covers Errors as well as exceptions. The log names the callback's
            // runtime class.
            RaveLog.e(tag, "Error calling " + callback.getClass().getName(), t);
        }
    }
}
