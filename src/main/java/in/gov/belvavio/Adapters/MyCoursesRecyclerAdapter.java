/*
 * Binds each course in the list to a row showing its name, the signed-in user's access level for
 * it, its student count and its grade. The access level is read from the user's map of courses,
 * which is kept by the application-level LocalState. Rows fall back to STUDENT when that lookup
 * finds nothing.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.gov.belvavio.LocalState;
import in.gov.belvavio.R;
import in.gov.belvavio.Utils;
import in.gov.belvavio.ViewHolders.MyCourseViewHolder;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.User;

import java.util.List;
import java.util.Map;

public class MyCoursesRecyclerAdapter extends RecyclerView.Adapter<MyCourseViewHolder> {

    private final List<CourseDetails> listOfMyCourses;

    public MyCoursesRecyclerAdapter(List<CourseDetails> listOfMyCourses) {
        this.listOfMyCourses = listOfMyCourses;
    }

    @Override
    public MyCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_courses, parent, false);
        return new MyCourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyCourseViewHolder holder, int position) {
        Context context = holder.itemView.getContext();

        // The application context must be a LocalState, or this cast throws.
        User userInfo = ((LocalState)context.getApplicationContext()).getSignedInUser();
        CourseDetails courseDetails = listOfMyCourses.get(position);

        // STUDENT is kept when there is no signed-in user, the user has no course map, or the map
        // has no entry for this course ID.
        AccessType accessType = AccessType.STUDENT;
        if ( userInfo != null &&
                userInfo.getMapOfCourses() != null &&
                userInfo.getMapOfCourses().containsKey(courseDetails.getCourseID())) {
            Map courseInfo = userInfo.getMapOfCourses().get(courseDetails.getCourseID());
            // The stored "AccessType" value must match an AccessType constant name exactly, or
            // valueOf throws IllegalArgumentException.
            accessType = AccessType.valueOf(courseInfo.get("AccessType").toString());
        }
        // The count is the number of distinct student IDs in the course's map, and zero when that
        // map is null; for example, three keys give "Student Count 3".
        Integer studentCount = 0;
        if( courseDetails.getMapOfStudentIDs() != null )
           studentCount = courseDetails.getMapOfStudentIDs().keySet().size();
        holder.courseName.setText(courseDetails.getCourseName());
        holder.courseAccess.setText(Utils.formatString(accessType.toString()));
        holder.studentCount.setText("Student Count " + studentCount.toString());
        holder.courseGrade.setText("Grade " + courseDetails.getGrade());
    }

    @Override
    public int getItemCount() {

        return listOfMyCourses.size();
    }
}
