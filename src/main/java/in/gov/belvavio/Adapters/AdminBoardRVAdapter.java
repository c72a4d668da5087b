/*
 * Shows one row per teacher and fills each row from a Firebase load of that teacher's courses.
 * Binding a row starts a FirebaseMultiQuery over the course references that Utils builds from the
 * teacher's details. When the combined load completes, the row gathers the posts and summarizes
 * them into its counters. The row's tag records which query it is waiting on, so a result that
 * arrives after the holder was rebound is ignored. The same gathered posts go to
 * AdminBoardCoursesActivity when the courses button is tapped.
 */
package in.gov.belvavio.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import in.gov.belvavio.AdminBoardCoursesActivity;
import in.gov.belvavio.FirebaseMultiQuery;
import in.gov.belvavio.R;
import in.gov.belvavio.Utils;
import in.gov.belvavio.ViewHolders.AdminBoardHolder;
import in.gov.belvavio.model.CourceDetails;
import in.gov.belvavio.model.Post;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdminBoardRVAdapter extends RecyclerView.Adapter<AdminBoardHolder> {

    private List<CourceDetails> teacherPerformances;
    /**
     * Each bind appends its query here, including rebinds of the same position, and this class
     * only ever appends, so the list grows by one per bind.
     */
    public List<FirebaseMultiQuery> multiQueryList;
    private static String TAG = AdminBoardRVAdapter.class.getSimpleName();

    public AdminBoardRVAdapter(List<CourceDetails> teacherPerformances) {
        this.teacherPerformances = teacherPerformances;
        this.multiQueryList = new ArrayList<FirebaseMultiQuery>();
    }

    @Override
    public AdminBoardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_board_teachers_cell_title, parent, false);
        return new AdminBoardHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdminBoardHolder holder, int position) {

        final CourceDetails teacherPerformance = teacherPerformances.get(position);
        // A fresh list is made per bind and filled only inside the completion callback. The
        // courses button is wired in that same callback, so it always sees the posts of the load
        // that passed the tag check.
        final ArrayList<Post> posts = new ArrayList<Post>();

        // Make MultiQuery
        List<DatabaseReference> courseRefs = Utils.getCourseRefs(teacherPerformance);
        final FirebaseMultiQuery firebaseMultiQuery = new FirebaseMultiQuery(courseRefs);
        Task<Map<DatabaseReference, DataSnapshot>> allLoad = firebaseMultiQuery.start();

        // Keep a reference to the running query; the row remembers the load it waits for
        multiQueryList.add(firebaseMultiQuery);
        // Overwriting the tag on every bind cancels the holder's earlier load in effect: that
        // load's callback compares the tag with its own query, finds a different one, and does
        // nothing.
        holder.itemView.setTag(firebaseMultiQuery);


        // The listener is scoped to the hosting activity, so the row's context must be an
        // Activity, and the callback is dropped once that activity stops.
        allLoad.addOnCompleteListener((Activity) holder.itemView.getContext(),new OnCompleteListener<Map<DatabaseReference, DataSnapshot>>() {
            @Override
            public void onComplete(@NonNull Task<Map<DatabaseReference, DataSnapshot>> task) {
                // On failure the row keeps whatever the recycled holder last showed; a load the
                // row was rebound away from is dropped.
                if (task.isSuccessful() && holder.itemView.getTag() == firebaseMultiQuery) {
                    // Each loaded reference is a course node whose children are posts; children
                    // whose value comes back null are skipped. The summary below needs a non-empty
                    // teacher name for the initial. It passes the same 0 to Long.MAX_VALUE bounds
                    // to each Utils call, with the id before the name for mean response time but
                    // the name first for self-answered posts.
                    Map<DatabaseReference, DataSnapshot> r = task.getResult();
                    for (DatabaseReference key : r.keySet()) {
                        DataSnapshot dataSnapshot = r.get(key);
                        for(DataSnapshot childSnapshot: dataSnapshot.getChildren()) {
                            Post post = childSnapshot.getValue(Post.class);
                            if (post != null) {
                                posts.add(post);
                            }
                        }
                    }

                    // Initials
                    holder.teacherInitials.setText(String.valueOf(teacherPerformance.getTeacherName().charAt(0)).toUpperCase());

                    // Teacher Name
                    holder.teacherName.setText(teacherPerformance.getTeacherName());

                    // Mean response Time
                    holder.meanResponseTime.setText(String.valueOf(Utils.getMeanResponseTime(posts, 0L, Long.MAX_VALUE, teacherPerformance.getTeacherId(), teacherPerformance.getTeacherName())));

                    // Total Unresolved Posts
                    holder.totalUnresolvedPosts.setText(String.valueOf(Utils.getTotalUnresolvedPosts(posts, 0L, Long.MAX_VALUE)));

                    // Total Self Answered Posts
                    holder.totalSelfAnsweredPosts.setText(String.valueOf(Utils.getTotalSelfAnsweredPosts(posts, 0L, Long.MAX_VALUE, teacherPerformance.getTeacherName(), teacherPerformance.getTeacherId())));

                    // Courses Button
                    holder.courses.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // posts is the list filled by this load, so the next activity receives
                            // exactly the posts behind the counters shown in the row.
                            Context context = holder.itemView.getContext();
                            Intent intent = new Intent(context, AdminBoardCoursesActivity.class);
                            intent.putExtra("CourseAdminBoardInfoMap", teacherPerformance.getCourseAdminBoardInfo());
                            intent.putExtra("TeacherName", teacherPerformance.getTeacherName());
                            intent.putExtra("TeacherId", teacherPerformance.getTeacherId());
                            intent.putExtra("Posts", posts);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return teacherPerformances.size();
    }
}
