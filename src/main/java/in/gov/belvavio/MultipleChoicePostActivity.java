/*
 * Shows a multiple-choice post and handles its submission for two roles, chosen by isCreator from
 * QuestionPostActivity. A creator's submit releases the post and writes the teacher answer under
 * the course post in the Realtime Database. A subscriber's submit splits the chosen answer on
 * commas and passes the list, with the signed-in user id, to QuestionsPostDAO, which reports back
 * through this activity's onSuccess or onFailure. After a successful submit, and on every
 * onResume, handleMultipleChoice hides the progress dialog and redraws the view for the current
 * role.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Helpers.QuestionsPostDAO;
import in.gov.belvavio.model.Post;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleChoicePostActivity extends QuestionPostActivity implements QuestionsPostDAO.OnQuestionPost {
    /**
     * This activity is passed to the DAO as its callback, so save results arrive through onSuccess
     * and onFailure below.
     */
    QuestionsPostDAO questionsPostDAO=new QuestionsPostDAO();

    /**
     * The loading dialog shown here stays up until handleMultipleChoice hides it. That method runs
     * from onResume and from the completion paths.
     */
    @Override
    public void onInit(View view) {
        showProgressDialog("Loading....");

    }

    @Override
    public void onSubmitClicked(Post post) {
        // The dialog stays up until a completion callback or handleMultipleChoice hides it, or an
        // exception is caught below.
        showProgressDialog("Loading...");
        // Only exceptions thrown while the handlers run synchronously are caught here.
        // handleCreator's completion listener catches its own exceptions.
        try {
            if (isCreator()) {
                handleCreator();
            } else {
                handleSubscriber(post);
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
            Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the local post released with the answer from provideAnswer, then copies both values to
     * the database. The view is redrawn only if the write succeeds. On failure the dialog is
     * hidden and no message is shown.
     */
    public void handleCreator() throws Exception {
        // Writes only the release flag and the answer under CoursePosts/courseId/postId; the rest
        // of the stored post may have changed since this screen's copy was made.
        DatabaseReference mRef = mDatabase.getReference("CoursePosts/" + post.getCourseId() + "/" + post.getPostId());
        post.setReleased(true);
        post.setTeacherAnswer(provideAnswer());
        Map<String, Object> release = new HashMap<>();
        release.put("released", true);
        release.put("teacherAnswer", post.getTeacherAnswer());
        mRef.updateChildren(release).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                hideProgressDialog();
                if (task.isSuccessful()) {
                    try {
                        handleMultipleChoice();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(MultipleChoicePostActivity.this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    public void handleSubscriber(Post post) throws Exception {
        String uId=((LocalState)getApplicationContext()).getSignedInUser().getUid();
        // A comma-separated answer such as "A,C" becomes the list [A, C]. An answer with no comma
        // becomes a one-element list.
        String[] arr=provideAnswer().split(",");
        List<String> ans;
        if(arr.length>0){
            ans=Arrays.asList(arr);
        }else{
            ans= Arrays.asList(provideAnswer());
        }
        // The save ends in this activity's onSuccess or onFailure, and both hide the dialog shown
        // by onSubmitClicked.
        questionsPostDAO.savePostDAO(post,ans,uId,this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.MultipleChoicePostActivity");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Multiple Choice Post");
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.MultipleChoicePostActivity");
        super.onResume();
        // Redraws on every resume, including the first one after onCreate.
        handleMultipleChoice();


    }

    /**
     * Hides any progress dialog first, because this is reached from resume and from both success
     * paths. It then shows the creator or non-creator view. Exceptions are only logged under the
     * check_info tag and printed, with no message to the user.
     */
    private void handleMultipleChoice() {
        try
        {
            hideProgressDialog();
            if (isCreator()) {
                handleMultipleCreator();
            } else {
                handleMultipleNonCreator();

            }
        }catch(Exception e)
        {
            Log.i("check_info","exception: "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess() {
        hideProgressDialog();
        handleMultipleChoice();
    }

    @Override
    public void onFailure(String message) {
        hideProgressDialog();
        Toast.makeText(this, "Failed: "+message, Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.MultipleChoicePostActivity");
        super.onStart();
    }
}
