/*
 * Poll screen built on QuestionPostActivity that also acts as its own QuestionsPostDAO callback.
 * onSubmitClicked shows a progress dialog and passes the post, the comma-split answer choices and
 * the signed-in user's uid to savePostDAO. onSuccess or onFailure then hides the dialog. On
 * success the poll is reloaded through handlePoll, which onResume also calls.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Helpers.QuestionsPostDAO;
import in.gov.belvavio.model.Post;

import java.util.Arrays;
import java.util.List;

public class PollPostActivity extends QuestionPostActivity implements QuestionsPostDAO.OnQuestionPost {

    /**
     * Created in onCreate, which runs before onResume and before any submit, so handleCreate finds
     * it set.
     */
    QuestionsPostDAO questionsPostDAO;


    @Override
    public void onInit(View view) {
    }

    @Override
    public void onSubmitClicked(Post post) {
        showProgressDialog("Loading...");
        try {
            handleCreate(post);
        } catch (Exception e) {
            hideProgressDialog();
            Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void handleCreate(Post post) throws Exception {
        // The application context must be a LocalState with a signed-in user; otherwise the cast
        // or getUid throws, and the catch in onSubmitClicked shows the message.
        String uId = ((LocalState) getApplicationContext()).getSignedInUser().getUid();
        // The answer is split on commas with no trimming, so "Yes, No" gives ["Yes", " No"] and an
        // empty answer gives one empty string.
        String[] choiceStr = provideAnswer().split(",");
        List<String> strList;
        // split drops trailing empty strings, so an answer made only of commas, such as ",,",
        // gives length 0 and the whole answer becomes the single choice.
        if (choiceStr.length > 0) {
            strList = Arrays.asList(choiceStr);

        } else {
            strList = Arrays.asList(provideAnswer());
        }
        // Passing this makes onSuccess or onFailure below the callback for the save.
        questionsPostDAO.savePostDAO(post, strList, uId, this);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.PollPostActivity");
        super.onResume();
        try {
            handlePoll();
        } catch (Exception e) {
            Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.PollPostActivity");
        super.onCreate(savedInstanceState);
        questionsPostDAO = new QuestionsPostDAO();
        getSupportActionBar().setTitle("Poll Post");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onSuccess() {
        hideProgressDialog();
        try {
            // Reloads the poll after a successful save, the same call onResume makes.
            handlePoll();
        } catch (Exception e) {
            Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(String failure) {
        hideProgressDialog();
        Toast.makeText(this, "Failed: " + failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.PollPostActivity");
        super.onStart();
    }
}
