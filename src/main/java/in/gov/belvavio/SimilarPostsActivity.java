/*
 * Lists the posts marked as similar to one post, using a Firebase index adapter: keys under the
 * post's similarPosts node are looked up as posts in the same course. The post and course details
 * arrive as intent extras and give both database paths and the title. Each row shows read,
 * resolved, teacher-answer, follow-up and following states for the signed-in user, plus an
 * unresolved follow-up count, and a tap opens PostActivity. onDestroy releases the adapter's
 * database listeners.
 */
package in.gov.belvavio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.firebase.ui.database.FirebaseIndexRecyclerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.ViewHolders.PostViewHolder;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

public class SimilarPostsActivity extends BaseActivity {

    private Post post;
    private CourseDetails courseDetails;
    private RecyclerView similarPostsRV;
    private FirebaseIndexRecyclerAdapter<Post, PostViewHolder> adapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    public SimilarPostsActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.SimilarPostsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_posts);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The launching intent must carry "postObject" and "courseDetails"; without extras or the
        // post, getExtras or getPostCount would throw.
        post = (Post) getIntent().getExtras().get("postObject");
        courseDetails = (CourseDetails) getIntent().getExtras().get("courseDetails");

        // A postCount of 12 gives "Similar Posts:  #12" (two spaces, as the prefix ends with one);
        // a null count leaves just the prefix.
        String title = "Similar Posts: ";
        Long postCount = post.getPostCount();
        if(postCount != null)
            title += " #" + postCount;
        getSupportActionBar().setTitle(title);

        // Index path: only the keys under the post's similarPosts node matter; each key is read as
        // a post ID under postsRef.
        DatabaseReference similarPostsIndicesRef = mDatabase.getReference("CoursePosts/" + post.getCourseId() + "/" + post.getPostId() + "/similarPosts");
        DatabaseReference postsRef = mDatabase.getReference("CoursePosts/" + post.getCourseId());

        similarPostsRV = (RecyclerView) findViewById(R.id.similar_posts_recycler_view);
        similarPostsRV.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration verticalDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        verticalDivider.setDrawable(ContextCompat.getDrawable(this, R.drawable.vertical_divider));
        similarPostsRV.addItemDecoration(verticalDivider);

        // The adapter listens to the index and to each referenced post, so rows appear, change and
        // vanish as either side changes.
        adapter = new FirebaseIndexRecyclerAdapter<Post, PostViewHolder>(
                Post.class,
                R.layout.list_item_posts,
                PostViewHolder.class,
                similarPostsIndicesRef,
                postsRef
        ) {
            @Override
            protected void populateViewHolder(final PostViewHolder viewHolder, final Post model, int position) {
                final Context context = viewHolder.itemView.getContext();
                // The signed-in user's id decides read state and following state and is passed to
                // the identity string.
                User userInfo = ((LocalState) context.getApplicationContext()).getSignedInUser();
                String userId = userInfo.getUid();

                viewHolder.setTitle(model.getPostTitle());
                // Titles stay bold until the user's id appears in the post's readByUsers map.
                if (model.getReadByUsers().containsKey(userId)) {
                    viewHolder.unboldTitle();
                }else {
                    viewHolder.boldTitle();
                }

                if (Utils.checkIfPostResolved(model)) {
                    viewHolder.setResolvedQuestion();
                }else {
                    viewHolder.setUnresolvedQuestion();
                }

                if (model.getTeacherAnswer() != null) {
                    viewHolder.setIconTeacherAnsweredVisibility(View.VISIBLE);
                } else {
                    viewHolder.setIconTeacherAnsweredVisibility(View.GONE);
                }

                // A null followups collection and an empty one are treated alike: the icon is
                // hidden.
                if (model.getFollowups() == null || model.getFollowups().isEmpty()) {
                    viewHolder.setIconFollowupVisibility(View.GONE);
                } else {
                    viewHolder.setIconFollowupVisibility(View.VISIBLE);
                }

                // If the user is following than show the following icon
                if(model.getFollowers() != null && model.getFollowers().containsKey(userId)){
                    viewHolder.setIconFollowingVisibility(View.VISIBLE);
                }else {
                    viewHolder.setIconFollowingVisibility(View.GONE);
                }

                viewHolder.setDesc(model.getPostDescription());
                String identity = Utils.getPostIdentityString(model, userInfo, false);
                // Line reads as the identity string, a comma, then the formatted creation time.
                viewHolder.setDate(identity + ", " + Utils.longToStringDate((Long) model.getTimeCreated()));

                // Post current status
                int count = Utils.countUnresolvedFollowups(model);
                // Zero hides the line; 1 reads "• There is 1 unresolved followup"; 3 reads "•
                // There are 3 unresolved followups".
                if (count == 0) viewHolder.unresolvedFollowupCount.setVisibility(View.GONE);
                else {
                    viewHolder.unresolvedFollowupCount.setVisibility(View.VISIBLE);
                    viewHolder.unresolvedFollowupCount.setTextColor(ContextCompat.getColor(context, R.color.unresolved_question_text));
                    if(count == 1) {
                        viewHolder.unresolvedFollowupCount.setText("\u2022 There is " + String.valueOf(count) + " unresolved followup");
                    }
                    else
                        viewHolder.unresolvedFollowupCount.setText("\u2022 There are " + String.valueOf(count) + " unresolved followups");
                }
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (model != null) {
                            Intent postIntent = new Intent(context, PostActivity.class);
                            postIntent.putExtra("postObject", model);
                            postIntent.putExtra("courseDetails", courseDetails);
                            // similarActivity false is passed with the post and course details to
                            // PostActivity.
                            postIntent.putExtra("similarActivity",false);
                            context.startActivity(postIntent);
                        } else {
                            FirebaseCrash.log("Clicked Post is Null");
                        }
                    }
                });
            }
        };
        similarPostsRV.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's database listeners so they no longer update this activity's list.
        adapter.cleanup();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.SimilarPostsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.SimilarPostsActivity");
        super.onStart();
    }
}
