package in.gov.belvavio.Helpers;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.gov.belvavio.BaseActivity;
import in.gov.belvavio.FirebaseMultiQuery;
import in.gov.belvavio.model.AuthorisedTeachers;
import in.gov.belvavio.model.CourseDetails;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;
import in.gov.belvavio.to_do_extra.ITeachAuth;
import in.gov.belvavio.to_do_extra.ITeacherAnalysisFrag;
import in.gov.belvavio.to_do_extra.ITeacherMcQAndPostsCount;
import in.gov.belvavio.to_do_extra.TeacherSorting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;

/**
 * Singleton helper that queries Firebase for teacher lists, per-teacher MCQ and answer counts, and
 * teacher authorisation, and reports back through callback interfaces.
 */
public class TeacherAnalysisDao extends BaseActivity {

    private static TeacherAnalysisDao single_instance =null;
    public List<FirebaseMultiQuery> multiQueryList = new ArrayList<>();
    public List<User> teachersList;
    List<Post> mcqAskedList =new ArrayList<>();
    List<Post> postsAnsweredList =new ArrayList<>();
    long minutesValue;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private TeacherAnalysisDao(){
        // Never started as an activity, so BaseActivity.onCreate does not set the database.
        mDatabase = FirebaseDatabase.getInstance();

    }

    /**
     * Lazy creation without synchronisation, so the single instance is only guaranteed when calls
     * come from one thread.
     */
    public static TeacherAnalysisDao getInstance()
    {

        if(single_instance ==null) {
            single_instance = new TeacherAnalysisDao();
        }
        return single_instance;
    }

    /**
     * Builds one "Users/<id>" reference per user key. A null or empty list gives an empty list,
     * not null.
     */
    public static List<DatabaseReference> getUserRefs(List<String> userKeyList){

        List<DatabaseReference> userRefs = new ArrayList<>();

        if(userKeyList!=null && userKeyList.size()>0) {

            for (String userId : userKeyList) {

                DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Users/" + userId);
                if (reference != null) {
                    userRefs.add(reference);
                }
            }

        }

        return userRefs;
    }

    //Getting teacher Details for this course

    public  void getTeachersList_for_this_course(List<String> teacherKeyList, final ITeacherAnalysisFrag iTeacherAnalysisFrag, final String courseId) {

        // Each call has a list of its own, so results from an earlier query still running land in
        // the old list, not this one.
        final List<User> teachersList = this.teachersList = new ArrayList<>();
        teachersList.clear();

        final FirebaseMultiQuery firebaseMultiQuery = new FirebaseMultiQuery(TeacherAnalysisDao.getUserRefs(teacherKeyList));
        Task<Map<DatabaseReference, DataSnapshot>> allLoad = firebaseMultiQuery.start();
        // Keeps every started multi-query. Nothing in this class removes them.
        multiQueryList.add(firebaseMultiQuery);
        allLoad.addOnCompleteListener(new OnCompleteListener<Map<DatabaseReference, DataSnapshot>>() {
            @Override
            public void onComplete(@NonNull Task<Map<DatabaseReference, DataSnapshot>> task) {

                // On failure the callback is never invoked, so the caller gets no teacher list at
                // all.
                if (task.isSuccessful()) {

                    Map<DatabaseReference, DataSnapshot> result = task.getResult();

                    for (DatabaseReference ref : result.keySet()) {
                        DataSnapshot dataSnapshot = result.get(ref);
                        User teacher = dataSnapshot.getValue(User.class);
                        if(teacher!=null)
                            teachersList.add(teacher);

                    }

                    // teachersList is always non-null here. The callback fires even when no user
                    // snapshot decoded, passing an empty list.
                    if(teachersList!=null) {
                        Collections.sort(teachersList, new TeacherSorting());  //Sorting the Teacher List by Teacher Name
                        iTeacherAnalysisFrag.getTeacherList(teachersList,courseId);
                    }
                }
            }});
    }
    //Gets both the Total Mcq count and Total Post Answered count of that particular Teacher
    //Get minutesValue for 1 Doubt
     public  void getMcqPostDetails(final String Uid, String courseID, final ITeacherMcQAndPostsCount iTeacherMcQCount) {

         String coursePath = "CoursePosts" + "/" + courseID ;
         DatabaseReference coursePostRef = mDatabase.getReference(coursePath);
         // A persistent listener, so the counts are recomputed and the callbacks fire again on
         // every change under CoursePosts/<courseID>.
         coursePostRef.addValueEventListener(new ValueEventListener() {
             @Override
             public void onDataChange(DataSnapshot dataSnapshot) {

                 // Reset per snapshot so repeated onDataChange calls do not add to totals from the
                 // previous snapshot.
                 mcqAskedList = new ArrayList<>();
                 postsAnsweredList = new ArrayList<>();
                 minutesValue =0;

                 for (DataSnapshot postSnapShot: dataSnapshot.getChildren()) {
                     Post post = postSnapShot.getValue(Post.class);

                     if(post!=null) {

                         // Calculating the MCQ Asked list by this teacher
                         if(post.getAuthorId().equals(Uid) && (post.getPostType() == Post.PostType.MULTIPLE_CHOICE)) {
                            mcqAskedList.add(post);
                         }


                         // Calculating Posts Answered List by this teacher and
                         //Calculating minutesValue for the Teacher to answer it.
                         if(post!=null && post.getTeacherId()!=null && post.getTeacherId().equals(Uid)) {

                             if((post.getPostType() != Post.PostType.MULTIPLE_CHOICE) && post.getIsResolved() && post.getTeacherAnswer()!=null){

                                 //Calculating minutesValue for each answered post.
                                 postsAnsweredList.add(post);

                                 // Both times are cast to Long. A post with a null or non-Long
                                 // time fails here.
                                 Long timeCreated = (Long)post.getTimeCreated();
                                 Long timeAnswered = (Long)post.getTimeAnswered();

                                 Date dd_created = new Date(timeCreated);
                                 Date dd_answered = new Date(timeAnswered);

                                 // Round-trips through a seconds-precision string, which drops
                                 // milliseconds before the minute difference is taken.
                                 DateTime created  = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(format.format(dd_created));
                                 DateTime answered  = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(format.format(dd_answered));

                                 minutesValue = minutesValue + getMinutes(answered,created);
                             }

                         }

                     }

                 }
                 iTeacherMcQCount.getTotalMcqCount(mcqAskedList.size());

                 // The average is integer division of whole minutes. For example, 7 + 4 = 11
                 // minutes over 2 posts gives 5.
                 //Getting Avg minutesValue taken to answer a Doubt
                 if(minutesValue!=0)
                     minutesValue =minutesValue/postsAnsweredList.size();

                 iTeacherMcQCount.getTotalPostsCount(postsAnsweredList.size(),minutesValue);

             }

             @Override
             public void onCancelled(DatabaseError databaseError) {

             }
         });



    }

    //Function to get difference between 2 dates in minutes.

    public long getMinutes(DateTime answered, DateTime asked) {

        // Duration from asked to answered. getStandardMinutes truncates, so 90 seconds counts as
        // 1, and an answer time before the creation time gives a negative value.
        Duration value = new Duration(asked, answered);

        return value.getStandardMinutes();
    }

    //Verifying the USER EMAIL is authorised or not
  public void getAuthorisedTeachers(final User userInfo , final ITeachAuth iTeachAuth , final ArrayList<CourseDetails> listOfSelectedCourses) {

      String authorizedTeachersPath = "AuthorizedTeachers";
      DatabaseReference authorizedTeachersRef = mDatabase.getReference(authorizedTeachersPath);
      // Read once, so a later change to AuthorizedTeachers does not call isTeacherAuthorized again.
      authorizedTeachersRef.addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
              // Set to true until a match is found. It stays true, giving a single "not
              // authorised" callback, when no entry matches.
              boolean noMatch=true;
                for(DataSnapshot postSnapShot: dataSnapshot.getChildren()) {

                    AuthorisedTeachers authTeacher = postSnapShot.getValue(AuthorisedTeachers.class);
                    if (authTeacher != null) {

                        // Returning Success if User Email of login = Authorised User Email
                        if (userInfo.getEmail().equalsIgnoreCase(authTeacher.getEmail())) {
                            noMatch = false;
                            iTeachAuth.isTeacherAuthorized(true,listOfSelectedCourses);
                            break;
                        }

                    }

                }
                      if(noMatch) {
                          iTeachAuth.isTeacherAuthorized(false, listOfSelectedCourses);

                      }

          }

          @Override
          public void onCancelled(DatabaseError databaseError) {

          }


      });

  }

}
