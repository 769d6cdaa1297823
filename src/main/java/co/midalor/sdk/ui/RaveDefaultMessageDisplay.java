package co.midalor.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;

/**
 * Default message display if you haven't specified one.  RaveMessageDisplay
 * instances handle display messages such as errors to users, such as 
 * creating an alert dialog.  To use your own message display implementation,
 * create one that implements the RaveMessageDisplay interface.
 */
public class RaveDefaultMessageDisplay implements RaveMessageDisplay {
    
    /**
     * Only one dialog is tracked at a time. The builder is kept apart from the dialog so a pending
     * dialog can be rebuilt for the next started activity.
     */
    private Activity activity;
    private RaveAlertDialogBuilder currentBuilder;
    private AlertDialog currentDialog;
    
    /**
     * Show a description of an error before the UX is in defined state.
     * @param e The RaveException of the error.
     */
    public void showError(RaveException e) {
        // A null exception shows nothing.
        if (e != null) {
            CharSequence errorText = RaveAssetsContext.getInstance().getString(activity, "Error");
            CharSequence okText = RaveAssetsContext.getInstance().getString(activity, "OK");
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder()
            .setTitle(errorText)
            .setMessage(e.getLocalizedMessage())
            .setPositiveButton(okText,
                    (DialogInterface dialog, int which) -> this.dialogCleared())
            .setOnCancelListener((DialogInterface dialog) -> this.dialogCleared());
            this.registerDialogBuilderAndShow(builder);
        }
    }

    /**
     * Show an error message before the UX is in defined state.
     * @param message A message displayed to the user.
     */
    public void showMessage(CharSequence message) {
        // A scene's own alert is preferred when the top non-dialog view has a scene context. This
        // path returns even for a null message; the fallback dialog below skips a null message.
        SceneContextView rootView = MidaLor.getManager().getSceneViewManager().getTopNonDialogView();
        if (rootView != null) {
            RaveSceneContext sceneContext = rootView.getSceneContext();
            if (sceneContext != null) {
                sceneContext.showMessageAlertDialog(message);
                return;
            }
        }
        if (message != null) {
            CharSequence okText = RaveAssetsContext.getInstance().getString(activity, "OK");
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder()
            .setMessage(RaveAssetsContext.getInstance().getString(activity, message))
            .setPositiveButton(okText,
                    (DialogInterface dialog, int which) -> this.dialogCleared())
            .setOnCancelListener((DialogInterface dialog) -> this.dialogCleared());
            this.registerDialogBuilderAndShow(builder);
        }
    }

    /**
     * Display a confirmation message.
     * @param title The title of the confirmation message.
     * @param message The confirmation message to display to the user.
     * @param handler The callback that works with the confirmation choice.
     */
    @Override
    public void showConfirmationMessage(CharSequence title, CharSequence message, ConfirmHandler handler) {
        if (message != null) {
            CharSequence okText = RaveAssetsContext.getInstance().getString(activity, "OK");
            RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder()
            .setTitle(RaveAssetsContext.getInstance().getString(activity, title))
            .setMessage(RaveAssetsContext.getInstance().getString(activity, message))
            .setCancelable(false)
            .setPositiveButton(okText,
                    (DialogInterface dialog, int which) -> {
                        this.dialogCleared();
                        if (handler != null) {
                            handler.onConfirm();
                        }
                    });

            this.registerDialogBuilderAndShow(builder);
        }
    }

    public void showConfirmationMessage(CharSequence title, CharSequence message, CharSequence[] buttonTitles, ResponseHandler handler) {
        // The tapped item's index is passed unchanged, so indices follow the order of
        // buttonTitles. Unlike the other methods, title and message are not checked for null.
        RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder()
        .setTitle(RaveAssetsContext.getInstance().getString(activity, title))
        .setMessage(RaveAssetsContext.getInstance().getString(activity, message))
        .setCancelable(false).setItems(buttonTitles,
                (DialogInterface dialog, int which) -> {
            this.dialogCleared();
            if (handler != null) {
                handler.onResponse(which);
            }
        });

        this.registerDialogBuilderAndShow(builder);
    }

    public void showPositiveNegativeMessage(CharSequence title, CharSequence message, CharSequence[] buttonTitles,
            ResponseHandler handler) {
        // buttonTitles needs at least two entries, and handler must be non-null. Positive reports
        // 0 and negative reports 1.
        RaveAlertDialogBuilder builder = new RaveAlertDialogBuilder()
        .setTitle(RaveAssetsContext.getInstance().getString(activity, title))
        .setMessage(RaveAssetsContext.getInstance().getString(activity, message))
        .setPositiveButton(RaveAssetsContext.getInstance().getString(activity, buttonTitles[0]),
                (DialogInterface dialog, int which) -> {
            this.dialogCleared();
            handler.onResponse(0);
        })
        .setNegativeButton(RaveAssetsContext.getInstance().getString(activity, buttonTitles[1]),
                (DialogInterface dialog, int which) -> {
            this.dialogCleared();
            handler.onResponse(1);
        })
        .setOnCancelListener((DialogInterface dialog) -> {
            this.dialogCleared();
            handler.onResponse(1);
        });
        this.registerDialogBuilderAndShow(builder);
    }

    /**
     * Clearing both fields means no dialog is pending, so onStart will not rebuild one.
     */
    private void dialogCleared() {
        currentBuilder = null;
        currentDialog = null;
    }

    private void registerDialogBuilderAndShow(RaveAlertDialogBuilder builder) {
        // Any showing dialog is replaced. The dismiss and the new build both run on the UI
        // thread, so each request replaces the dialog shown by the one before it.
        currentBuilder = builder;
        activity.runOnUiThread(() -> {
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            currentDialog = builder.buildAndShow(activity);
        });
    }

    /**
     * Stores the started activity and shows again a pending dialog, if any.
     *
     * @param activity The activity that is starting
     */
    @Override
    public void onStart(Activity activity) {
        this.activity = activity;
        // A dialog is rebuilt only if a builder is pending, replacing any dialog still tied to a
        // stopped activity, for example one requested after onStop.
        if (currentBuilder != null) {
            activity.runOnUiThread(() -> {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                currentDialog = currentBuilder.buildAndShow(activity);
            });
        }
    }

    /**
     * Dismisses the dialog currently shown, keeping its builder for the next start.
     */
    @Override
    public void onStop() {

        // The builder is kept so the next onStart shows the dialog again.
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

}
