/*
 * Keeps answers to question posts in the Firebase Realtime Database, one node per post at
 * QuestionsPost/<postId> with a child per user id that holds that user's answer list. savePostDAO
 * writes one user's child or the whole post node. provideSelectedAnswer reads one user's child
 * once. provideOptionMetaData keeps watching the whole post node and passes on the map of user ids
 * to answer lists. Results arrive later through the callback interfaces, not as return values.
 */
package in.gov.belvavio.Helpers;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.gov.belvavio.model.Post;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionsPostDAO {
    /**
     * Writes one user's answers under QuestionsPost/<postId>/<userId>; with userId null or
     * empty the whole post node is written instead. The listener always hears back once, through
     * onSuccess or onFailure.
     */
    public void savePostDAO(final Post post, final List answers, final String userId, final OnQuestionPost onQuestionPost) {
        try {
            FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = mDatabase.getReference(buildQuery(post, userId));
            // Null or empty answers are stored as an empty string, because setting null on a
            // Firebase reference removes the node; the readers below treat that string as no
            // answer. The completion listener sits on the write task, so onSuccess fires only once
            // the write has finished.
            databaseReference.setValue((answers == null || answers.isEmpty()) ? "" : answers).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        onQuestionPost.onSuccess();
                    } else {
                        onQuestionPost.onFailure(task.getException().getMessage());
                    }
                }
            });

            databaseReference.push();
        } catch (Exception e) {
            // Errors thrown before the write is queued also reach onFailure, such as a
            // NullPointerException from a null post inside buildQuery.
            onQuestionPost.onFailure(e.getMessage());
        }
    }

    /**
     * Writes the empty string to QuestionsPost/<postId> itself, which replaces the answers of
     * every user stored under that post.
     */
    public void savePostDAO(final Post post, OnQuestionPost onQuestionPost) {
        savePostDAO(post, null, null, onQuestionPost);
    }

    /**
     * postId p1 with userId u9 gives QuestionsPost/p1/u9, while a null or empty userId gives
     * QuestionsPost/p1.
     */
    private String buildQuery(Post post, String userId) {
        StringBuilder queryBuilder = new StringBuilder();
        String query;
        queryBuilder.append("QuestionsPost").append("/").append(post.getPostId());
        if (userId != null && !userId.isEmpty()) {
            queryBuilder.append("/").append(userId);
            query = queryBuilder.toString();
        } else {
            query = queryBuilder.toString();
        }
        return query;
    }

    /**
     * Reads one user's stored answer a single time. A missing node gives null, and the
     * empty-string form written by savePostDAO an empty list.
     */
    public void provideSelectedAnswer(Post post, String userId, final OnAnsweredListener onAnsweredListener) throws Exception {
        final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        final DatabaseReference databaseReference = mDatabase.getReference("QuestionsPost/" + post.getPostId() + "/" + userId);
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Answers saved from a list come back as a List; any other stored value, such
                    // as the empty string, becomes an empty list.
                    onAnsweredListener.provideSelectedAnswer(dataSnapshot.getValue() instanceof List ? (List<String>) dataSnapshot.getValue() : new ArrayList<String>());
                } else {
                    onAnsweredListener.provideSelectedAnswer(null);
                }
                // Detaching after the first snapshot makes this a single read; left attached,
                // every later save to this node would call the listener again.
                databaseReference.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A refused read reaches the listener as no answer, so the choices are shown; a
                // refused save of them then says so.
                onAnsweredListener.provideSelectedAnswer(null);
            }
        });
    }

    public void provideOptionMetaData(Post post, final OnOptionMetaData onOptionMetaData) {
        // The lock covers only the registration, since onDataChange runs later, outside it. The
        // listener is never removed, so onResult fires again on every change to the post.
        synchronized (this) {
            final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            final DatabaseReference databaseReference = firebaseDatabase.getReference("QuestionsPost/" + post.getPostId());
            databaseReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Until the first answer the node holds the "" that savePostDAO(post, l) writes,
                    // which is no answer either.
                    Map<String, List<String>> answerResponses = dataSnapshot.getValue() instanceof Map ? (Map<String, List<String>>) dataSnapshot.getValue() : null;
                    onOptionMetaData.onResult(answerResponses);
                }

                // A refused read is not passed on, so onResult is not called in that case.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    public interface OnQuestionPost {
        void onSuccess();

        void onFailure(String exception);
    }

    public interface OnOptionMetaData {
        /**
         * metaData maps each user id to that user's answers, or is null when the post node holds
         * no map.
         */
        void onResult(Map<String, List<String>> metaData);
    }


    public interface OnAnsweredListener {
        void provideSelectedAnswer(List answer);
    }
}
