/*
 * Sends permission checks and requests either to an app-supplied PermissionHandler, when one is
 * set, or to the platform compatibility APIs. A default request may first show a rationale dialog.
 * It then launches RaveUniversalActivity as a proxy, carrying the permission and a request code.
 * The callback is held in a static map under that code until onRequestPermissionsResult delivers
 * the result and removes it. All state here is static, so every caller in the process shares the
 * handler, the code counter and the pending callbacks.
 */
package co.midalor.sdk.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveUniversalActivity;

import java.util.HashMap;

/**
 * Manages permission checking and requesting.
 */
public class RavePermissionManager {

    /**
     * Highest request code handed out, so codes stay within 0..255.
     */
    private static final int MAX_REQ_CODE                                                   = 255;
    /**
     * Next code to hand out. Only the three-argument requestPermission advances it.
     */
    private static int reqCode                                                              = 0;
    /**
     * Pending callbacks keyed by request code. An entry stays until a result for its code arrives.
     * Reusing a code replaces whatever callback is still stored under it.
     */
    private static HashMap<Integer, PermissionRequestCallback> callbackMap                  = new HashMap<>();
    /**
     * Callback interface for request completion.
     */
    public interface PermissionRequestCallback {

        /**
         * Callback for request completion.
         *
         * @param permissions   requested permissions
         * @param grantResults  int array of the grant results
         */
        void onRequestCompleted(final String[] permissions, final int[] grantResults);
    }

    /**
     * When set, handles all permission checks and requests in place of the default logic.
     */
    public static PermissionHandler permissionHandler = null;


    /**
     * Replaces the default logic. Once permissionHandler is set, the four check and request
     * methods delegate to the matching method here and skip their own behavior.
     * onRequestPermissionsResult does not consult it.
     */
    public interface PermissionHandler {

        boolean shouldShowRequestPermissionRationale(
                @NonNull final Activity activity, @NonNull final String permission);

        boolean checkPermission(@NonNull final Context context, @NonNull final String permission);

        void requestPermission(
                @NonNull final Activity activity,
                @NonNull final String permission,
                @Nullable final String rationaleResource,
                @NonNull final PermissionRequestCallback callback);

        void requestPermission(
                @NonNull final Activity activity,
                @NonNull final String permission,
                @NonNull final PermissionRequestCallback callback);
    }

    /* Wraps: ActivityCompat.shouldShowRequestPermissionRationale(Activity,String) */
    public static boolean shouldShowRequestPermissionRationale(
            @NonNull final Activity activity, @NonNull final String permission) {
        if (RavePermissionManager.permissionHandler != null) {
            return RavePermissionManager.permissionHandler.shouldShowRequestPermissionRationale(
                    activity, permission);
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /* Wraps: ContextCompat.checkSelfPermission(Context,String) */
    public static boolean checkPermission(
            @NonNull final Context context, @NonNull final String permission) {
        // With a handler set, its boolean answer is returned as-is, with no mapping through
        // PackageManager constants.
        if (RavePermissionManager.permissionHandler != null) {
            return RavePermissionManager.permissionHandler.checkPermission(context, permission);
        }
        // checkSelfPermission returns an int. Only PERMISSION_GRANTED maps to true, and any other
        // value maps to false.
        return (ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests a permission, first showing a rationale dialog when a rationale
     * is given and should be shown. Cancelling the dialog reports the
     * permission as denied.
     *
     * @param activity          current activity
     * @param permission        required permission
     * @param rationaleResource string table resource name for rationale prompt
     * @param callback          completion callback returns request results
     */
    public static void requestPermission(
            @NonNull final Activity activity,
            @NonNull final String permission,
            @Nullable final String rationaleResource,
            @NonNull final PermissionRequestCallback callback) {
        // With a handler set, the rationale dialog, request code and proxy activity are all
        // bypassed.
        if (RavePermissionManager.permissionHandler != null) {
            RavePermissionManager.permissionHandler.requestPermission(
                    activity, permission, rationaleResource, callback);
            return;
        }
        // A null rationaleResource skips the dialog even when the platform says a rationale should
        // be shown. The rationale check here also goes through the static wrapper.
        if ((rationaleResource != null) &&
                RavePermissionManager.shouldShowRequestPermissionRationale(activity, permission)) {
            // display rationale first
            final CharSequence message =
                RaveAssetsContext.getInstance().getString(activity, rationaleResource);
            // The button labels are looked up by resource name through RaveAssetsContext, just
            // like the rationale message.
            final CharSequence oklabel = RaveAssetsContext.getInstance().getString(activity, "Ok");
            final CharSequence cancelLabel =
                    RaveAssetsContext.getInstance().getString(activity, "Cancel");
            // The dialog has three outcomes. OK continues to the proxy request. The negative
            // button and a cancelled dialog each report a single DENIED result without asking the
            // system.
            new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(oklabel, (dialog, which) ->
                        RavePermissionManager.requestPermission(activity, permission, callback))
                .setNegativeButton(cancelLabel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onRequestCompleted(
                                new String[] {permission},
                                new int[] {PackageManager.PERMISSION_DENIED});
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onRequestCompleted(
                                new String[] {permission},
                                new int[] {PackageManager.PERMISSION_DENIED});
                    }
                }).create().show();
        } else {
            // no rationale to show, so request directly
            RavePermissionManager.requestPermission(activity, permission, callback);
        }
    }

    /**
     * Requests a permission through a proxy RaveUniversalActivity, keeping the
     * callback under a request code until the result arrives.
     *
     * @param activity   current activity
     * @param permission required permission
     * @param callback   completion callback returns request results
     */
    public static void requestPermission(
            @NonNull final Activity activity,
            @NonNull final String permission,
            @NonNull final PermissionRequestCallback callback) {
        if (RavePermissionManager.permissionHandler != null) {
            RavePermissionManager.permissionHandler.requestPermission(
                    activity, permission, callback);
            return;
        }

        // Post-increment, so this request takes the current value. Example: with reqCode at 256,
        // req is 256, which exceeds 255. The request then uses 0 and the counter restarts at 1,
        // giving the sequence 254, 255, 0, 1.
        int req = RavePermissionManager.reqCode++;
        if (req > RavePermissionManager.MAX_REQ_CODE) {
            req = 0;
            RavePermissionManager.reqCode = 1;
        }
        // The callback is stored before the activity starts, so it is already present when a
        // result for this code is delivered.
        RavePermissionManager.callbackMap.put(req, callback);

        final Intent i = new Intent(activity, RaveUniversalActivity.class);
        i.putExtra("co.midalor.sdk.RaveUniversalActivity.IsProxy", true);
        i.putExtra("co.midalor.sdk.RaveUniversalActivity.ProxiedPermissionRequest", permission);
        // onRequestPermissionsResult looks up the callback by this same code.
        i.putExtra("co.midalor.sdk.RaveUniversalActivity.RequestCode", req);
        activity.startActivity(i);
    }

    public static void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String permissions[],
            @NonNull final int[] grantResults) {
        // Uses remove rather than get, so a stored callback fires at most once. An unknown or
        // already-used code finds nothing, and the result is dropped.
        final PermissionRequestCallback callback =
                RavePermissionManager.callbackMap.remove(requestCode);
        if (callback != null) {
            callback.onRequestCompleted(permissions, grantResults);
        }
    }
}
