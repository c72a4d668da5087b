/*
 * Wraps a CustomAlert in a DialogFragment. Callers set the title, message, button name, extra view
 * and listener on the fragment before it is shown. onCreateDialog then passes all of them through
 * CustomAlert's builder and returns the dialog that builder produces.
 */
package in.gov.belvavio.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import in.gov.belvavio.Helpers.CustomAlert;

public class AlertDialogFragment extends DialogFragment {

    private String title = null;
    private String message = null;
    private String buttonName = null;
    View view;
    CustomAlert.CustomAlertListener customAlertListener;

    public AlertDialogFragment() {
    }

    public void setCustomAlertListener(CustomAlert.CustomAlertListener customAlertListener){
        this.customAlertListener = customAlertListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    /**
     * Returns the view given to setView, not a view inflated by the fragment, and it is null until
     * setView is called.
     */
    @Nullable
    @Override
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomAlert.CustomAlertBuilder customAlertBuilder = new CustomAlert.CustomAlertBuilder(getActivity());
        customAlertBuilder.addTitle(title);
        customAlertBuilder.addMessage(message);
        customAlertBuilder.addButtonName(buttonName);
        customAlertBuilder.addView(view);
        CustomAlert customAlert = customAlertBuilder.build();
        customAlert.setCustomAlertListener(customAlertListener);
        return customAlert.provideDialog();
    }
}
