/*
 * Shows a post's followups, one per row. For each row it chooses how the author name appears, and
 * who may see and flip the resolved switch, from the viewer's access type, the followup's
 * visibility setting and whether the signed-in user wrote it. Flipping the switch writes the new
 * state straight to the followup's isResolved node in the Firebase Realtime Database. Each row
 * also fills an image grid from the followup's numbered image map through PostImagesAdapter.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.gov.belvavio.LocalState;
import in.gov.belvavio.R;
import in.gov.belvavio.Utils;
import in.gov.belvavio.ViewHolders.FollowupViewHolder;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.Followup;
import in.gov.belvavio.model.User;

import java.util.List;
import java.util.Map;

public class FollowupAdapter extends RecyclerView.Adapter<FollowupViewHolder> {

    private List<Followup> followups;
    /**
     * The viewer's access type, fixed for the whole list; it controls name masking and switch
     * visibility.
     */
    private AccessType accessType;
    private static String TAG = "FollowupAdapter";

    public FollowupAdapter(List<Followup> followups, AccessType accessType) {
        this.followups = followups;
        this.accessType = accessType;
    }

    @Override
    public FollowupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.followup_item, parent, false);
        return new FollowupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FollowupViewHolder holder, int position) {

        final Followup followup = followups.get(position);
        final Context context = holder.itemView.getContext();

        final User userInfo = ((LocalState)context.getApplicationContext()).getSignedInUser();
        final String userId = userInfo.getUid();
        final String authorName = followup.getAuthorName();
        final String followupDescription = followup.getDescription();
        final Followup.FollowupVisibility followupVisibility = followup.getFollowupVisibility();
        // getTimeCreated must hold a Long for this unboxing cast.
        final long timeCreated = (Long) followup.getTimeCreated();

        // Access type is LISTENER, then display author name as "Anonymous"
        // irrespective of the FollowupVisibility
        if(accessType.equals(AccessType.LISTENER)){
            holder.setAuthorName("Anonymous");
        }

        // if VISIBLE_TO_ALL, display author name
        else if(followupVisibility.equals(Followup.FollowupVisibility.VISIBLE_TO_ALL)){
            holder.setAuthorName(authorName);
        }

        // if NOT_VISIBLE_TO_STUDENTS
        else {

            // and access type is TEACHER
            if(accessType.equals(AccessType.TEACHER) ||
               // or then display author name if the current user is the follow-up author
                    followup.getAuthorId().equals(userId)){

                //Update original author name
                holder.setAuthorName(authorName + " (Anonymous To Classmates)");
            }
            else{
                holder.setAuthorName("Anonymous");
            }
        }

        holder.setDescription(followupDescription);
        holder.setCreationDate(Utils.longToStringDate(timeCreated));

        // Detach the listener of a previously bound followup before changing the switch state
        holder.followupResolvedSwitch.setOnCheckedChangeListener(null);
        // This setChecked runs with no listener attached, so binding never triggers the database
        // write below; a missing isResolved shows as resolved.
        if(followup.getIsResolved() != null){
            holder.followupResolvedSwitch.setChecked(followup.getIsResolved());
        }
        else{
            holder.followupResolvedSwitch.setChecked(true);
        }

        // Teachers can resolve followups written by others but not their own, and every other
        // viewer can resolve only their own. handleResolveViews reads the switch state, so it must
        // run after setChecked above.
        if(accessType.equals(AccessType.TEACHER)){
            if(followup.getAuthorId().equals(userId)){
                // hide switch and text
                handleResolveViews(holder, false);
            } else {
                handleResolveViews(holder, true);
            }
        } else {
            if(followup.getAuthorId().equals(userId)){
                handleResolveViews(holder, true);
            } else {
                handleResolveViews(holder, false);
            }
        }

        // followup resolve switch state change listener
        // updates the DB about resolved state switch change
        holder.followupResolvedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Followups without a course id are toggled only on screen. For course "c1", post
                // "p1" and followup "f1", the path is "CoursePosts/c1/p1/followups/f1/isResolved".
                if(followup.getCourseId() != null){
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                            .getReference("CoursePosts/" +
                                    followup.getCourseId() + "/" +
                                    followup.getPostId() + "/followups/" +
                                    followup.getFollowupId() + "/isResolved");
                    databaseReference.setValue(b);
                }
            }
        });

        if(followup.getFollowupImages() != null){
            // The holder's list is cleared first so a recycled row does not keep the previous
            // followup's images.
            holder.followupImages.clear();

            Map<String, String> imageNumberToURL = followup.getFollowupImages();

            // Images are read by the keys "image0" up to one less than the map size, so three
            // entries give image0, image1 and image2; if the keys skip a number, null is added for
            // the missing one.
            for(int i=0; i<imageNumberToURL.size(); i++){
                holder.followupImages.add(imageNumberToURL.get("image" + i));
            }


            holder.followupImagesAdapter = new PostImagesAdapter(context, holder.followupImages);
            holder.displayGridView.setAdapter(holder.followupImagesAdapter);
        } else {
            // A recycled row shows no images of the followup it held before.
            holder.displayGridView.setAdapter(null);
        }
    }

    /**
     * Shows or hides the resolve switch and its label together. When shown, the label reads
     * RESOLVED in dark green, rgb(0, 100, 0), or UNRESOLVED in the unresolved text color, based on
     * the switch state at the time of the call.
     */
    private void handleResolveViews(FollowupViewHolder holder, boolean show){
        if(show){
            holder.followupResolvedSwitch.setVisibility(View.VISIBLE);
            holder.resolveTv.setVisibility(View.VISIBLE);

            String isResolvedString;
            int color;

            if(holder.followupResolvedSwitch.isChecked()) {
                isResolvedString = "RESOLVED";
                color = Color.rgb(0, 100, 0);
            } else {
                isResolvedString = "UNRESOLVED";
                color = ContextCompat.getColor(holder.itemView.getContext(), R.color.unresolved_question_text);
            }

            // Show whether the followup is resolved
            holder.resolveTv.setText(isResolvedString);
            holder.resolveTv.setTextColor(color);
        } else {
            holder.followupResolvedSwitch.setVisibility(View.GONE);
            holder.resolveTv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return followups.size();
    }
}
