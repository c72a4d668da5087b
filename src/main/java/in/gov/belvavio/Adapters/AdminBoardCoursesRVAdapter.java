/*
 * Lists one course row per CourseAdminBoardInfo. Tapping a row's statistics button opens
 * AdminBoardCourseStatsActivity with that course and only the posts that belong to it. The full
 * post list from the constructor is shared by every row and filtered again on each tap.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.gov.belvavio.AdminBoardCourseStatsActivity;
import in.gov.belvavio.R;
import in.gov.belvavio.ViewHolders.AdminBoardCoursesHolder;
import in.gov.belvavio.model.CourseAdminBoardInfo;
import in.gov.belvavio.model.Post;

import java.util.ArrayList;
import java.util.List;

public class AdminBoardCoursesRVAdapter extends RecyclerView.Adapter<AdminBoardCoursesHolder> {

    private List<CourseAdminBoardInfo> courseAdminBoardInfos;
    private ArrayList<Post> posts;
    private static String TAG = "MyCoursesLeaderBoardRVAdapter";

    public AdminBoardCoursesRVAdapter(List<CourseAdminBoardInfo> courseAdminBoardInfos, ArrayList<Post> posts) {
        this.courseAdminBoardInfos = courseAdminBoardInfos;
        this.posts = posts;
    }

    @Override
    public AdminBoardCoursesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_adminboard_courses, parent, false);
        return new AdminBoardCoursesHolder(v);
    }

    @Override
    public void onBindViewHolder(final AdminBoardCoursesHolder holder, int position) {

        final CourseAdminBoardInfo courseAdminBoardInfo = courseAdminBoardInfos.get(position);

        holder.courseName.setText(courseAdminBoardInfo.getCourseName());

        holder.courseGrade.setText(courseAdminBoardInfo.getGrade());

        // An empty section is shown as a dash so the cell is never blank; equals is called on the
        // section itself, so it must not be null.
        String section = courseAdminBoardInfo.getSection().equals("") ? "-" :
                courseAdminBoardInfo.getSection();

        holder.courseSection.setText(section);
        holder.academicYear.setText(courseAdminBoardInfo.getAcademicYear());

        holder.statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = holder.itemView.getContext();
                // Filtering runs at tap time, not at bind, so binding a row costs nothing extra. A
                // course with no matching posts is sent an empty list.
                ArrayList<Post> filteredPosts = filterPosts(courseAdminBoardInfo.getCourseId());
                Intent intent = new Intent(context, AdminBoardCourseStatsActivity.class);
                intent.putExtra("CourseAdminBoardInfo", courseAdminBoardInfo);
                intent.putParcelableArrayListExtra("FilteredPosts", filteredPosts);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courseAdminBoardInfos.size();
    }

    /**
     * Keeps the posts whose course id equals courseId, in their original order; for example, posts
     * with course ids A, B, A filtered by A give the first and third. Each post's course id must
     * be non-null because equals is called on it.
     */
    private ArrayList<Post> filterPosts(String courseId) {
        ArrayList<Post> filteredPosts = new ArrayList<Post>();
        for (Post p : posts) {
            if (p.getCourseId().equals(courseId)) filteredPosts.add(p);
        }
        return filteredPosts;
    }
}
