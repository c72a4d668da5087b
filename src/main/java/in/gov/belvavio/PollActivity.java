/*
 * Poll form of the question-creation screen from QuestionCreateActivity. When views are shown it
 * hides the answer row, and its menu item calls handleFirstPoll. Posting runs three asynchronous
 * steps in order: it updates the user info for a poll, saves the question post, and then attaches
 * the poll choices, marks the post as POLL and saves it with savePost. A failure in either of the
 * first two steps hides the progress dialog and shows an "Error" toast. Missing choices go to
 * onChoiceValidatedError instead.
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

public class PollActivity extends QuestionCreateActivity {


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass menu is inflated first, and the new_post_menu items are added to that
        // same menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.new_post_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super runs for every item; only new_post_info is handled here, and any other item
        // returns the superclass result.
        super.onOptionsItemSelected(item);
        boolean ret;
        switch (item.getItemId()) {

            case R.id.new_post_info:
                handleFirstPoll(null);
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;


    }


    @Override
    public void onDisplayViews(QuestionViewHolder viewHolder) {
        // The answer row is hidden for this screen before proceed() continues the display flow.
        viewHolder.linear_answer.setVisibility(View.GONE);
        final Boolean isNormal = false;
        if (isNormal) {
            handleFirstPoll(new CustomAlert.CustomAlertListener() {
                @Override
                public void onButtonClicked() {
                    proceed();
                }
            });
        } else {
            proceed();
        }

    }

    @Override
    public void onPosted(final Post post) {
        updateUserInfo(new QuestionCreateActivity.UpdateUserInfoListner() {
            @Override
            public void onSuccess() {
                // A null from providePollchoices stops the flow before the question post is saved,
                // though the user update has already run by then.
                if (providePollchoices() == null) {
                    onChoiceValidatedError();
                } else {
                    saveQuestionPost(post, new QuestionsPostDAO.OnQuestionPost() {
                        @Override
                        public void onSuccess() {
                            // Checked again once the asynchronous save has finished; the same call
                            // supplies the list given to setChoice and to savePost.
                            if (providePollchoices() == null) {
                                onChoiceValidatedError();
                            } else {
                                post.setChoice(providePollchoices());
                                post.setPostType(Post.PostType.POLL);
                                // The progress dialog stays open while savePost runs.
                                showProgressDialog("Posting Poll");
                                savePost(post, providePollchoices());
                            }
                        }

                        @Override
                        public void onFailure(String reason) {
                            hideProgressDialog();
                            Toast.makeText(PollActivity.this, "Error " + reason, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

            // A failed user-info update saves no post; the form stays with a message.
            @Override
            public void onFailure(String message) {
                hideProgressDialog();
                Toast.makeText(PollActivity.this, "Error " + message, Toast.LENGTH_SHORT).show();
            }
        },QuestionCreateActivity.UpdateEnum.UPDATE_USER_POLL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.PollActivity");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Poll Post");
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.PollActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.PollActivity");
        super.onStart();
    }
}
