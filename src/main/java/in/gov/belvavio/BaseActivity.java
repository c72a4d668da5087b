package in.gov.belvavio;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Base of the app's screens: the database handle and one shared progress dialog.
 */
public class BaseActivity extends AppCompatActivity {

    protected FirebaseDatabase mDatabase;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = FirebaseDatabase.getInstance();
    }

    /**
     * Shows the progress dialog, or updates its message when it is already showing.
     */
    public void showProgressDialog(String message) {
        // The dialog is created once and then reused, so repeated calls update one dialog and
        // never stack several.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            // A touch outside does not close it; hideProgressDialog does.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A failed task hides the progress dialog and shows the message; returns whether it failed.
     */
    public boolean taskFailed(Task<Void> task, String message) {
        // On success the dialog stays up; the caller hides it when its work is done.
        if (task.isSuccessful()) {
            return false;
        }
        hideProgressDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        return true;
    }
}
