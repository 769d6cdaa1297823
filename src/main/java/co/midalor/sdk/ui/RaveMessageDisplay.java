package co.midalor.sdk.ui;

import android.app.Activity;

import co.midalor.sdk.RaveException;

/**
 * Class that handles displaying error messages to users.  RaveMessageDisplay
 * instances handle display messages such as errors to users, such as 
 * creating an alert dialog.  To use your own message display implementation,
 * create one that implements the RaveMessageDisplay interface.
 * @see RaveDefaultMessageDisplay
 */
public interface RaveMessageDisplay {


    /**
     * Defines result when displaying a confirmation alert message.
     */
    interface ResponseHandler {

        /**
         * Handles the result of the confirmation display message.
         *
         * @param buttonIdx The index of the button that has been pressed to trigger
         *                  this response.
         */
        void onResponse(int buttonIdx);
    }

    /**
     * Defines result when displaying a generic point alert message.
     */
    interface ConfirmHandler {

        /**
         * Confirms the alert message by acknowledging the dismissal of the
         * message through callback.
         */
        void onConfirm();
    }

    /**
     * Show a description of an error before the UX is in defined state.
     * @param e The RaveException of the error.
     */
    void showError(RaveException e);
    
     /**
     * Show an error message before the UX is in defined state.
     * @param msg A message displayed to the user.
     */
    void showMessage(CharSequence msg);


    /**
     * Display a confirmation message.
     *
     * @param title The title of the confirmation message.
     * @param message The confirmation message to display to the user.
     * @param handler The callback that works with the confirmation choice.
     */
    void showConfirmationMessage(CharSequence title, CharSequence message, ConfirmHandler handler);

    /**
     * Display a message with custom button titles for the user to choose from.
     *
     * @param title The title of the confirmation message.
     * @param message The confirmation message to display to the user.
     * @param buttonTitles Custom button titles.
     * @param handler The callback that works with the confirmation choice.
     */
    void showConfirmationMessage(CharSequence title, CharSequence message,
                                      CharSequence[] buttonTitles, ResponseHandler handler);

    /**
     * Display an alert message with a positive and a negative button.
     *
     * @param title The title of the confirmation message.
     * @param message The confirmation message to display to the user.
     * @param buttonTitles Positive and negative button titles.
     * @param handler The callback that works with the confirmation choice.
     */
    void showPositiveNegativeMessage(CharSequence title, CharSequence message,
                                      CharSequence[] buttonTitles, ResponseHandler handler);

    /**
     * Called when the lifecycle method onStart is called.
     *
     * @param activity The activity that is starting
     */
    void onStart(Activity activity);

    /**
     * Called when the lifecycle method onStop is called.
     */
    void onStop();

}
