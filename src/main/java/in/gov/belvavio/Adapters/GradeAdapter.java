/*
 * Shows grades as expandable groups whose children are checkable course rows, built on the
 * expandable check recycler view library. The constructor sorts each grade's courses once and
 * opens the "Users/" database node. Each bound course row then fetches the user record of its
 * first teacher from that node, and shows the name when the reply arrives if the row still shows
 * that course. The lookup helpers scan the grade list by title, and the toggle helpers turn group
 * indexes into flat list positions from the library's current expanded state.
 */
package in.gov.belvavio.Adapters;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import in.gov.belvavio.R;
import in.gov.belvavio.ViewHolders.CourseDetailsHolder;
import in.gov.belvavio.ViewHolders.GradeViewHolder;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Grade;
import in.gov.belvavio.model.User;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GradeAdapter extends CheckableChildRecyclerViewAdapter<GradeViewHolder, CourseDetailsHolder>{

    private List<Grade> groups;
    private DatabaseReference userRef;

    public GradeAdapter(List<Grade> groups) {
        super(groups);

        this.groups = groups;

        /*
        * Keeping the courses of each grade sorted
        * */
        for(Grade grade : this.groups)
            grade.sortCourses();

        // One reference is shared by every bind, and each teacher lookup is a child of it keyed by
        // teacher id.
        userRef = FirebaseDatabase.getInstance().getReference("Users/");
    }

    @Override
    public CourseDetailsHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_join_courses, parent, false);
        return new CourseDetailsHolder(view);
    }

    @Override
    public void onBindCheckChildViewHolder(CourseDetailsHolder holder, int position, CheckedExpandableGroup group, int childIndex) {

        CourseDetails course = (CourseDetails)group.getItems().get(childIndex);
        // A recycled holder starts without the name of its earlier course, and keeps this course
        // as its tag so that a lookup for an earlier course finishing late is not shown.
        holder.setCreatedBy("");
        holder.itemView.setTag(course);

        if (course.getMapOfTeacherIDs() != null) {
            Set<String> teacherIdSet = course.getMapOfTeacherIDs().keySet();
            // Only the first key of the teacher map is used, and a map with no keys would make
            // next() throw.
            userRef.child(teacherIdSet.iterator().next()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    User teacher = dataSnapshot.getValue(User.class);
                    // The identity check on the tag drops a reply meant for a course this recycled
                    // holder no longer shows; a missing user record leaves the name empty as
                    // cleared above.
                    if(teacher != null && holder.itemView.getTag() == course) {
                        holder.setCreatedBy(teacher.getName());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {}
            });
        }

        String section = "";
        // The section must not be null. A blank section leaves the name alone, so "Physics" with
        // section " A " shows as "Physics - A" and with section "  " as "Physics".
        String s = course.getSection().trim();

        if(!s.equals("")) {
            section = " - " + s;
        }
        holder.setCourseName(course.getCourseName()+section);
    }

    @Override
    public GradeViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_grade, parent, false);
        return new GradeViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(GradeViewHolder holder, int flatPosition, ExpandableGroup group) {

        holder.setGradeTitle(group);
    }

    public List<Grade> getListOfGrades(){
        return this.groups;
    }

    /**
     * Exact, case-sensitive match of a grade title against the key; the scan stops at the first
     * hit.
     */
    public boolean doesGradeExist(String gradeKey){
        for(Grade grade : groups)
            if(grade.getTitle().equals(gradeKey))
                return true;

        return false;
    }

    /**
     * Same scan as doesGradeExist, returning the first grade whose title matches, or null, so
     * callers must check the result.
     */
    public Grade getRootGrade(String gradeKey){
        for(Grade grade : groups)
            if(grade.getTitle().equals(gradeKey))
                return grade;

        return null;
    }

    // Toggles the Groups passed via List of Integers.
    public void toggleAllGroups(List<Integer> filteredExpandedGradesIndexList) {
        // Each flat position is computed just before its own toggle from the expanded state at
        // that moment, so groups toggled earlier in the loop are already counted when later groups
        // are reached.
        for(Integer index : filteredExpandedGradesIndexList){
            toggleGroup(getFlattenedGroupPosition(index));
        }
    }

    // Returns the position in the flat list
    public int getFlattenedGroupPosition(int groupPos) {
        // Sums the visible rows of every group before groupPos. For groups of 3 and 2 courses,
        // group 1 starts at 3 + 1 = 4 when group 0 is expanded and at 1 when it is collapsed;
        // groupPos 0 always gives 0.
        int position = 0;

        for (int i = 0; i < groupPos; i++) {
            position += numberOfVisibleItemsInGroup(i);
        }

        return position;
    }

    // An expanded group shows its header plus all its items, a collapsed one only its header
    private int numberOfVisibleItemsInGroup(int group) {
        // Reads the library's own expanded flags and groups, so group must be a valid index into
        // both.
        return expandableList.expandedGroupIndexes[group]
                ? expandableList.groups.get(group).getItemCount() + 1
                : 1;
    }

}
