/*
 * Builds and publishes a multiple-choice question from the question-creation screen inherited from
 * QuestionCreateActivity. onDisplayViews stores the view holder that onPosted later reads the
 * explanation from, hides the add-option list, sets the answer adapter and calls proceed. onPosted
 * chains asynchronous steps: a user-info update tagged for multiple choice, then saving the
 * question post, then, if choices and an answer are provided, filling in the post and handing it
 * to savePost. The lifecycle overrides record start-up times with Firebase Performance, and the
 * menu adds an info item that reopens the first-MCQ dialog.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Helpers.CustomAlert;
import in.gov.belvavio.Helpers.QuestionsPostDAO;
import in.gov.belvavio.model.Post;

public class MultipleChoicePost extends QuestionCreateActivity {
    /**
     * Set by onDisplayViews and read by onPosted for the explanation text, so onDisplayViews must
     * have run before a post is submitted.
     */
    QuestionViewHolder questionViewHolder;
    @Override
    public void onPosted(final Post post) {
        // The user info update must succeed before anything about the post is saved; on failure
        // a toast is shown and nothing is posted.
        updateUserInfo(new UpdateUserInfoListner() {
            @Override
            public void onSuccess() {
                post.setExplanation(questionViewHolder.explanation_question_title.getText().toString().trim());
                showProgressDialog("Posting MultipleChoice Question");

                // The question post is saved only after the user-info update has succeeded. If the
                // save fails, the progress dialog shown just above is hidden and the error message
                // is toasted.
                saveQuestionPost(post, new QuestionsPostDAO.OnQuestionPost() {
                    @Override
                    public void onSuccess() {
                        // Runs after the question post is saved. The released flag and post type
                        // are set on the object before the checks below, so they are set even when
                        // validation then fails.
                        post.setReleased(false);
                        post.setPostType(Post.PostType.MULTIPLE_CHOICE);
                        // providechoices is called again for each check and for the final
                        // assignment. A null result goes to onChoiceValidatedError and a null
                        // answer goes to onAnswerValidatedError, and in either case savePost is
                        // not reached.
                        if (providechoices() == null) {
                            onChoiceValidatedError();
                        } else if (provideAnswer(providechoices()) == null) {
                            onAnswerValidatedError();
                        } else {
                            post.setChoice(providechoices());
                            post.setTeacherAnswer(provideAnswer(providechoices()));
                            savePost(post, providechoices());
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        hideProgressDialog();
                        Toast.makeText(MultipleChoicePost.this, "Error " + message, Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                Toast.makeText(MultipleChoicePost.this, "Error " + message, Toast.LENGTH_SHORT).show();

            }
        }, UpdateEnum.UPADATE_USER_MCQ);

    }

    @Override
    public void onDisplayViews(QuestionViewHolder questionViewHolder) {
        this.questionViewHolder = questionViewHolder;
        questionViewHolder.recycler_view_add_option.setVisibility(View.GONE);
        setAnswerAdapter();
        // isNormal is fixed at false, so the else branch runs and proceed is called at once,
        // without the first-MCQ alert.
        Boolean isNormal = false;
        if (isNormal) {
            handleFirstMcq(new CustomAlert.CustomAlertListener() {
                @Override
                public void onButtonClicked() {
                    proceed();
                }
            });

        }
        else{
            proceed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.new_post_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.new_post_info:
                // Shows the first-MCQ help with a null listener, unlike onDisplayViews, which
                // passes proceed as the follow-up. Returning true consumes the item.
                handleFirstMcq(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start-up marker is recorded before the superclass call, so the timestamp is taken
        // before the superclass work runs.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.MultipleChoicePost");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Multiple Choice Post");
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.MultipleChoicePost");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.MultipleChoicePost");
        super.onStart();
    }
}
