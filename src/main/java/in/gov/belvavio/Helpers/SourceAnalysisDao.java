/*
 * Finds the posts of one course at CoursePosts/<courseId> that are neither multiple-choice nor
 * poll and carry a source type, and passes them to an ISourceDetails callback. One instance from
 * getInstance serves every caller, using the mDatabase field inherited from BaseActivity. The
 * listener stays attached, so the callback runs again with a freshly built list whenever the
 * course's posts change.
 */
package in.gov.belvavio.Helpers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.gov.belvavio.BaseActivity;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.to_do_extra.ISourceDetails;

import java.util.ArrayList;
import java.util.List;

public class SourceAnalysisDao extends BaseActivity {
    private static SourceAnalysisDao single_instance = null;
    List<Post> sourcePostsList = new ArrayList<>();
    private SourceAnalysisDao() {
        mDatabase = FirebaseDatabase.getInstance();
    }

    public static SourceAnalysisDao getInstance() {
        if (single_instance == null) {
            single_instance = new SourceAnalysisDao();
        }
        return single_instance;
    }
    public void getSourcesFromPostDetails(String courseID, final ISourceDetails iSourceDetails) {
        String coursePath = "CoursePosts/" + courseID;
        DatabaseReference coursePostRef = mDatabase.getReference(coursePath);
        coursePostRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Rebuilt on every snapshot, so posts from an earlier delivery are not repeated
                // and a list already handed out is not changed.
                sourcePostsList = new ArrayList<>();
                for (DataSnapshot postSnapShot : dataSnapshot.getChildren()) {

                    Post post = postSnapShot.getValue(Post.class);
                    // Of three posts typed multiple-choice, poll and another type, all with a
                    // source type, only the third is kept; null posts and posts without a source
                    // type are dropped too.
                    if (post != null && post.getPostType() != Post.PostType.MULTIPLE_CHOICE && post.getPostType() != Post.PostType.POLL && post.getSourceType() != null)
                        sourcePostsList.add(post);
                }
                // When no post passes, including when the course node is missing, the callback is
                // not called at all.
                if (!sourcePostsList.isEmpty()) {
                    iSourceDetails.getSourceDetails(sourcePostsList);
                }
            }
            // A refused read is dropped without telling the callback.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
