package co.midalor.sdk.ui;

/**
 * Shows progress to the user while the SDK waits on a long operation. Set your own with
 * MidaLor.setProgressDisplay; RaveDefaultProgressDisplay shows nothing.
 */
public interface RaveProgressDisplay {

    /**
     * Show the progress display.
     *
     * @param msg The message to display.
     * @param callback The callback to invoke when the user cancels the display, may be null.
     */
    void show(CharSequence msg, CancelHandler callback);

    /**
     * Change the message of the progress display.
     *
     * @param msg The message to display.
     */
    void setMessage(CharSequence msg);

    /**
     * Dismiss the progress display.
     */
    void dismiss();
}
