/*
 * Collects feedback text, checks it with Utils.requiredField and writes a FeedBack record under a
 * newly pushed key. The progress dialog from BaseActivity stays up until the write completes. On
 * success the user is thanked and the screen closes. On failure the screen stays open with the
 * text in place, so it can be sent again.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

import in.gov.belvavio.model.FeedBack;

/**
 * The user writes feedback about the app; it is stored under "FeedBack/<pushed id>".
 */
public class FeedBackActivity extends BaseActivity {

    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // getSupportActionBar is null when the theme has no action bar, so this screen needs one.
        getSupportActionBar().setTitle("Feedback");

        feedbackText = (EditText) findViewById(R.id.feedback_text);
        Button sendButton = (Button) findViewById(R.id.feedback_send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless requiredField accepts the field. The text is trimmed
                // before it is stored.
                if (Utils.requiredField(feedbackText)) {
                    sendFeedBack(feedbackText.getText().toString().trim());
                }
            }
        });
    }

    private void sendFeedBack(String text) {
        showProgressDialog("Sending...");
        // push() creates the key on the device, so the record can carry its own id before the
        // write starts.
        DatabaseReference feedBackRef = mDatabase.getReference("FeedBack").push();
        // A user must be signed in to LocalState; with none, getUid is called on null and throws.
        String creatorId = ((LocalState) getApplication()).getSignedInUser().getUid();
        FeedBack feedBack = new FeedBack(creatorId, System.currentTimeMillis(), text, feedBackRef.getKey());
        feedBackRef.setValue(feedBack).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                hideProgressDialog();
                if (task.isSuccessful()) {
                    Toast.makeText(FeedBackActivity.this, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
                    // finish() is called only on success, so after a failure the typed text
                    // remains for a retry.
                    finish();
                } else {
                    Toast.makeText(FeedBackActivity.this, "Could not send the feedback", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
