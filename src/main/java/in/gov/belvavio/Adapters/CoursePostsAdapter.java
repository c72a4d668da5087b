/*
 * Lists a course's posts in a RecyclerView, one row each. For the signed-in user, each row marks
 * whether the post is unread, resolved, answered by a teacher, has followups or is followed, and
 * shows a count of unresolved followups and a one-letter type badge. The signed-in user is read
 * from the LocalState application object on each bind. Tapping a row stores the post on the host
 * HomeActivity and opens the activity for its type, passing the post and course details as extras.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crash.FirebaseCrash;

import in.gov.belvavio.HomeActivity;
import in.gov.belvavio.LocalState;
import in.gov.belvavio.MultipleChoicePostActivity;
import in.gov.belvavio.PollPostActivity;
import in.gov.belvavio.PostActivity;
import in.gov.belvavio.R;
import in.gov.belvavio.Utils;
import in.gov.belvavio.ViewHolders.PostViewHolder;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import java.util.List;

public class CoursePostsAdapter extends RecyclerView.Adapter<PostViewHolder> {

    private List<Post> posts;
    private static String TAG = "CoursePostsAdapter";

    public CoursePostsAdapter(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_posts, parent, false);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {

        final Context context = holder.itemView.getContext();

        User userInfo = ((LocalState)context.getApplicationContext()).getSignedInUser();
        String userId = userInfo.getUid();
        final Post post = posts.get(position);

        holder.setTitle(post.getPostTitle());

        // A title stays bold until the user's uid is a key of the post's read map; that map must
        // not be null, unlike the followers map checked below.
        if (post.getReadByUsers().containsKey(userId)) {
            holder.unboldTitle();
        } else {
            holder.boldTitle();
        }

        if(Utils.checkIfPostResolved(post)) {
            holder.setResolvedQuestion();
        } else {
            holder.setUnresolvedQuestion();
        }

        if(post.getTeacherAnswer() != null) {
            holder.setIconTeacherAnsweredVisibility(View.VISIBLE);
        } else {
            holder.setIconTeacherAnsweredVisibility(View.GONE);
        }

        if(post.getFollowups() != null && !post.getFollowups().isEmpty()) {
            holder.setIconFollowupVisibility(View.VISIBLE);
        } else {
            holder.setIconFollowupVisibility(View.GONE);
        }

        // Show following icon only if user is following this post
        if(post.getFollowers() != null && post.getFollowers().containsKey(userId)) {
            holder.setIconFollowingVisibility(View.VISIBLE);
        } else {
            holder.setIconFollowingVisibility(View.GONE);
        }

        holder.setDesc(post.getPostDescription());

        // Author identity as shown to the current user
        String identity = Utils.getPostIdentityString(post, userInfo, false);

        // The subtitle reads as the author identity, a comma, then the creation date;
        // getTimeCreated must hold a Long.
        holder.setDate(identity + ", " + Utils.longToStringDate((Long) post.getTimeCreated()));

        int count = Utils.countUnresolvedFollowups(post);

        if(count == 0) {
            holder.unresolvedFollowupCount.setVisibility(View.GONE);
        } else {
            holder.unresolvedFollowupCount.setVisibility(View.VISIBLE);
            holder.unresolvedFollowupCount.setTextColor(ContextCompat.getColor(context, R.color.unresolved_question_text));

            // For count 1 this reads "• There is 1 unresolved followup", and for 3 it reads "•
            // There are 3 unresolved followups".
            if(count == 1) {
                holder.unresolvedFollowupCount.setText("• There is " + String.valueOf(count) + " unresolved followup");
            } else {
                holder.unresolvedFollowupCount.setText("• There are " + String.valueOf(count) + " unresolved followups");
            }
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(post != null) {
                    // The row's context must be a HomeActivity; its selected course details go
                    // along with the post as extras.
                    CourseDetails courseDetails = ((HomeActivity)context).selectedCourseDetails;
                    ((HomeActivity)context).setSelectedPost(post);
                    Intent postIntent = null;

                    // QUESTION and DEFAULT posts share PostActivity, while MULTIPLE_CHOICE and
                    // POLL each open their own screen.
                    if(post.getPostType() == Post.PostType.QUESTION){
                        postIntent = new Intent(context, PostActivity.class);
                    } else if(post.getPostType() == Post.PostType.DEFAULT) {
                        postIntent = new Intent(context, PostActivity.class);
                    }else if(post.getPostType() == Post.PostType.MULTIPLE_CHOICE) {
                        postIntent = new Intent(context, MultipleChoicePostActivity.class);
                    }else if(post.getPostType() == Post.PostType.POLL) {
                        postIntent = new Intent(context, PollPostActivity.class);
                    }

                    postIntent.putExtra("postObject", post);
                    postIntent.putExtra("courseDetails", courseDetails);
                    postIntent.putExtra("similarActivity",true);

                    context.startActivity(postIntent);
                } else {
                    FirebaseCrash.log("Clicked Post is Null");
                }
            }
        });
        // The badge keys on the first character of the type's string form: 'M' gets the
        // multiple-choice background, 'P' the poll background, and every other character the
        // normal one.
        switch(post.getPostType().toString().charAt(0)){

            case 'M':
                holder.post_question_type.setBackground(context.getResources().getDrawable(R.drawable.rounded_textview_mcq));
                break;
            case 'P':
                holder.post_question_type.setBackground(context.getResources().getDrawable(R.drawable.rounded_textview_poll));
                break;
            default:
                holder.post_question_type.setBackground(context.getResources().getDrawable(R.drawable.rounded_textview_normal));
        }
        // The badge text is the same first character used to pick the background above.
        holder.post_question_type.setText(String.valueOf(post.getPostType().toString().charAt(0)));
        // Poll rows also get a white row background.
        if(post.getPostType() == Post.PostType.POLL)
            holder.post_background_relative_layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }
}
