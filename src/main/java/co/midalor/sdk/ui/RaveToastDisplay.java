package co.midalor.sdk.ui;

import android.content.Context;

/**
 * Shows toast messages for RaveToast. Set your own with RaveToast.setImplementation;
 * RaveToastImplementation is the default. RaveToast calls both methods on the UI thread.
 */
public interface RaveToastDisplay {

    /**
     * Show a plain toast message.
     *
     * @param context The context from which the toast is shown.
     * @param msg The message to show.
     */
    void showToast(Context context, String msg);

    /**
     * Show the welcome-back toast for a returning user.
     *
     * @param context The context from which the toast is shown.
     * @param userDisplayName The display name of the current user.
     */
    void showWelcomeUserToast(Context context, String userDisplayName);
}
