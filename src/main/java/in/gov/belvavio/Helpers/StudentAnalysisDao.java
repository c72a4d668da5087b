/*
 * Reads course analytics from Firebase Realtime Database and reports them through
 * StudentAnalysisListener. provideTotalStudentsOnTime listens on the course's map of user IDs to
 * joining times, keeps the joins that StudentAnalysisBo accepts and counts them per day.
 * provideTotalpostVsUnresolved listens on the course's node under CoursePosts and counts resolved
 * and open posts. Both attach value listeners, which fire with current data and again after every
 * change. Each listener is kept in a field so the matching unRegister method can detach it from
 * the same path.
 */
package in.gov.belvavio.Helpers;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;

import java.util.Map;
import java.util.TreeMap;

public class StudentAnalysisDao {
    /**
     * Written nowhere.
     */
    private volatile boolean isCompleted = false;
    StudentAnalysisListener studentAnalysisListener;
    CourseDetails courseDetails;
    StudentAnalysisBo studentAnalysisBo;
    /**
     * Not read anywhere.
     */
    private String DEFAULT_JOINING_TIME = "2018-01-01";
    /**
     * Last listener attached by each provide method; it stays null until that method runs, and the
     * unRegister calls then do nothing.
     */
    ValueEventListener totalStudentOnTimeListner;
    ValueEventListener totalpostVsUnresolvedListner;

    /**
     * Result callbacks; a non-null Exception argument marks a failed read.
     */
    public interface StudentAnalysisListener {
        public void totalStudentVsTimeResult(TreeMap<Object, Object> studentAnalysisMap, Exception e);
        public void totalPostVsUnResolved(long totalPost, long unResolvedPost, Exception e);
        public void mcqAnalysis();
        public void removeData(StudentAnalysisBo.StudentAnalysisType studentAnalysisType);
        public void onBackPressed();
    }

    public StudentAnalysisDao(StudentAnalysisListener studentAnalysisListener, CourseDetails courseDetails, StudentAnalysisBo studentAnalysisBo) {
        this.studentAnalysisListener = studentAnalysisListener;
        this.courseDetails = courseDetails;
        this.studentAnalysisBo = studentAnalysisBo;
    }
    /**
     * Rebuilds the path used at registration, since removal has to target the location the
     * listener was added to.
     */
    public void unRegisterTotalStudentsOnTime() {
        if (totalStudentOnTimeListner != null) {
            provideTotalStudentsOnTimeReference().removeEventListener(totalStudentOnTimeListner);
        }
    }
    public void unRegisterTotalpostVsUnresolvedListner() {
        if (totalpostVsUnresolvedListner != null) {
            provideTotalpostVsUnresolvedRefernces().child(courseDetails.getCourseID()).removeEventListener(totalpostVsUnresolvedListner);
        }
    }
    public DatabaseReference provideTotalStudentsOnTimeReference() {
        String joinPath = "Courses/" + courseDetails.getCourseID() + "/mapOfJoinCourse";
        return FirebaseDatabase.getInstance().getReference(joinPath);
    }
    public DatabaseReference provideTotalpostVsUnresolvedRefernces() {
        return FirebaseDatabase.getInstance().getReference("CoursePosts");
    }

    public void provideTotalStudentsOnTime(String cutoffDate) {
        // With no listener nothing is registered, so no result ever arrives.
        if (studentAnalysisListener != null) {
            DatabaseReference firebaseReference = provideTotalStudentsOnTimeReference();
            // A second call replaces this field, leaving only the newest listener reachable by
            // unRegisterTotalStudentsOnTime.
            totalStudentOnTimeListner = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        // A missing join node reaches the BO as a null map with no error, which it
                        // passes on as a null chart.
                        studentAnalysisListener.totalStudentVsTimeResult(null,null);
                    } else {
                        TreeMap<Object,Object> studentAnalysisMap = new TreeMap<>();
                        // The node is read as a map from user ID to a joining time string.
                        Map map = (Map) dataSnapshot.getValue();
                        for (Object key:map.keySet()) {
                            String userId = (String) key;
                            String joiningDate = (String) map.get(userId);
                            // Filtering uses the BO's window as it stands when the snapshot
                            // arrives, not when the listener was attached.
                            if (studentAnalysisBo.isValidDate(joiningDate,cutoffDate)){
                                String dateKey = studentAnalysisBo.parseDateTime(joiningDate);
                                // Counts per day key, so three users joining on the same day at
                                // different times give one key with value 3.
                                studentAnalysisMap.put(dateKey,
                                        studentAnalysisMap.get(dateKey) == null ? 1L : (Long) studentAnalysisMap.get(dateKey) + 1L);
                            }
                        }
                        studentAnalysisListener.totalStudentVsTimeResult(studentAnalysisMap,null);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read, such as a permission failure, reports a null map together
                    // with the exception.
                    studentAnalysisListener.totalStudentVsTimeResult(null,databaseError.toException());
                }
            };
            firebaseReference.addValueEventListener(totalStudentOnTimeListner);
        }
    }
    public void provideTotalpostVsUnresolved() {
        totalpostVsUnresolvedListner = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    long totalPost = 0;
                    long unresolvedPost = 0;
                    for (DataSnapshot postDataSnapshot:dataSnapshot.getChildren()) {
                        Post post = postDataSnapshot.getValue(Post.class);
                        // Only DEFAULT and QUESTION posts count, and other types are skipped in
                        // both totals. Four such posts with one unresolved, plus one post of
                        // another type, give 4 and 1.
                        if (post.getPostType() == Post.PostType.DEFAULT ||
                                post.getPostType() == Post.PostType.QUESTION) {
                            if (!post.getIsResolved()) {
                                unresolvedPost++;
                            }
                            totalPost++;
                        }
                    }
                    studentAnalysisListener.totalPostVsUnResolved(totalPost, unresolvedPost,null);
                } else {
                    // A course without posts has zero counts. Reporting it as removal restarted the
                    // chain, which registered this listener again for the same absent node, forever.
                    studentAnalysisListener.totalPostVsUnResolved(0, 0, null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (studentAnalysisListener != null) {
                    // The -1 counts travel with the exception; the BO looks only at the exception
                    // in that case.
                    studentAnalysisListener.totalPostVsUnResolved(-1, -1,databaseError.toException());
                }
            }
        };
        // Listens on CoursePosts/<courseID>, where each child of that node is one post.
        provideTotalpostVsUnresolvedRefernces().child(courseDetails.getCourseID()).addValueEventListener(totalpostVsUnresolvedListner);
    }
}
