/*
 * Builds an AlertDialog from values that CustomAlertBuilder gathers and copies into CustomAlert's
 * final fields when build() is called. The listener is set afterwards and read only when the
 * button is clicked, so it can be set even after provideDialog(), as long as that happens before
 * the click. Each provideDialog() call creates a new dialog from the same values.
 */
package in.gov.belvavio.Helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A dialog with a title, an optional message and view, and one button that closes it and tells
 * the listener, when there is one.
 */
public class CustomAlert {

    public interface CustomAlertListener {
        void onButtonClicked();
    }

    private final Context context;
    private final String title;
    private final String message;
    private final String buttonName;
    private final View view;
    /**
     * Not part of the builder and not final. It may stay null, in which case a click only closes
     * the dialog.
     */
    private CustomAlertListener customAlertListener;

    private CustomAlert(CustomAlertBuilder builder) {
        this.context = builder.context;
        this.title = builder.title;
        this.message = builder.message;
        this.buttonName = builder.buttonName;
        this.view = builder.view;
    }

    public void setCustomAlertListener(CustomAlertListener customAlertListener) {
        this.customAlertListener = customAlertListener;
    }

    public Dialog provideDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs.
                        dialog.dismiss();
                        if (customAlertListener != null) {
                            customAlertListener.onButtonClicked();
                        }
                    }
                });
        // Only a message that was given is set. The title, view and button name are passed even
        // when they are null.
        if (message != null) {
            builder.setMessage(message);
        }
        return builder.create();
    }

    /**
     * Each add method returns the builder so calls can be chained. Only the context is required;
     * every other value stays null unless it is set.
     */
    public static class CustomAlertBuilder {
        private final Context context;
        private String title;
        private String message;
        private String buttonName;
        private View view;

        public CustomAlertBuilder(Context context) {
            this.context = context;
        }

        public CustomAlertBuilder addTitle(String title) {
            this.title = title;
            return this;
        }

        public CustomAlertBuilder addMessage(String message) {
            this.message = message;
            return this;
        }

        public CustomAlertBuilder addButtonName(String buttonName) {
            this.buttonName = buttonName;
            return this;
        }

        public CustomAlertBuilder addView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Every call makes a new CustomAlert from the builder's current values, so one builder can
         * produce several alerts.
         */
        public CustomAlert build() {
            return new CustomAlert(this);
        }
    }
}
