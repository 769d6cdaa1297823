package co.midalor.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Collects dialog settings in nullable fields through chained setters. When buildAndShow runs, it
 * hands only the settings that were set to a fresh AlertDialog.Builder, which creates and shows
 * the dialog. Fields are never cleared, so the same builder can show identical dialogs again, and
 * calling a setter twice keeps only the last value.
 */
public class RaveAlertDialogBuilder {

    private CharSequence title;
    private CharSequence message;

    private AlertButton positiveButton;
    private AlertButton negativeButton;

    private CharSequence[] items;
    private DialogInterface.OnClickListener itemListener;

    private DialogInterface.OnCancelListener cancelListener;

    /**
     * A boxed Boolean, so null means it was never set and AlertDialog's own default cancelable
     * behavior stays in place.
     */
    private Boolean cancelable;

    private View view;

    /**
     * Holds a button's label and click listener together, so a button counts as set whenever its
     * setter was called, even with a null listener.
     */
    private static class AlertButton {
        private final CharSequence text;

        private final DialogInterface.OnClickListener onClickListener;

        public AlertButton(CharSequence text,
                           DialogInterface.OnClickListener onClickListener) {
            this.text = text;
            this.onClickListener = onClickListener;
        }
    }

    public RaveAlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public RaveAlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public RaveAlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        this.positiveButton = new AlertButton(text, onClickListener);
        return this;
    }

    public RaveAlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        this.negativeButton = new AlertButton(text, onClickListener);
        return this;
    }

    public RaveAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.cancelListener = onCancelListener;
        return this;
    }

    public RaveAlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RaveAlertDialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public RaveAlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener itemListener) {
        this.items = items;
        this.itemListener = itemListener;
        return this;
    }

    public AlertDialog buildAndShow(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton.text, positiveButton.onClickListener);
        }

        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton.text, negativeButton.onClickListener);
        }

        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
        }

        if (cancelable != null) {
            builder.setCancelable(cancelable);
        }

        if (items != null) {
            // itemListener is passed along with the items even if it is null, because setItems
            // stores both together.
            builder.setItems(items, itemListener);
        }

        if (view != null) {
            builder.setView(view);
        }

        // show both creates and displays the dialog, so the context must be able to host a window,
        // such as an Activity.
        return builder.show();
    }
}
