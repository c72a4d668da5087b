/*
 * Models a follow-up on a post: author, text, visibility, resolved flag, the course, post and
 * follow-up ids, and a string-to-string map of image entries. A new follow-up stores Firebase's
 * ServerValue.TIMESTAMP placeholder as its creation time, and the database replaces it with a
 * numeric time on write. Sorting and parceling both cast that field to long, so they work only on
 * instances whose time is already a Long. The Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package in.gov.belvavio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class Followup implements Parcelable, Comparable {

    /**
     * Written to a parcel with toString and read back with valueOf. These match because the enum
     * does not override toString.
     */
    public enum FollowupVisibility {

        VISIBLE_TO_ALL,
        VISIBLE_TO_INSTRUCTORS

    }

    // Followup posted by
    private String authorId;
    private String authorName;
    private String description;
    private FollowupVisibility followupVisibility;
    /**
     * Declared as Object because it holds either the server timestamp placeholder or, once loaded,
     * a Long.
     */
    private Object timeCreated;
    /**
     * Boxed, so it may be null. writeToParcel calls toString on it, so it must be set before
     * parceling.
     */
    private Boolean isResolved;

    private String courseId;
    private String postId;
    private String followupId;

    private Map<String,String> followupImages;

    public Followup() {
    }

    public Object getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Object timeCreated) {
        this.timeCreated = timeCreated;
    }

    /**
     * Takes no time argument: timeCreated is always the server placeholder here, and
     * followupImages stays null.
     */
    public Followup(String authorId, String authorName, String description,
                    FollowupVisibility followupVisibility, Boolean isResolved,String courseID,String postId,String followupId) {
        this.authorId = authorId;
        this.authorName = authorName;
        this.description = description;
        this.followupVisibility = followupVisibility;
        this.timeCreated = ServerValue.TIMESTAMP;
        this.isResolved = isResolved;
        this.courseId = courseID;
        this.postId = postId;
        this.followupId = followupId;

    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String askerId) {
        this.authorId = askerId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public FollowupVisibility getFollowupVisibility() {
        return followupVisibility;
    }

    public void setFollowupVisibility(FollowupVisibility followupVisibility) {
        this.followupVisibility = followupVisibility;
    }

    public Boolean getIsResolved() {
        return isResolved;
    }

    public void setIsResolved(Boolean resolved) {
        isResolved = resolved;
    }

    public Map<String, String> getFollowupImages() {
        return followupImages;
    }

    public void setFollowupImages(Map<String, String> followupImages) {
        this.followupImages = followupImages;
    }

    @Override
    public String toString() {
        return "Followup{" +
                "authorId='" + authorId + '\'' +
                ", authorName='" + authorName + '\'' +
                ", description='" + description + '\'' +
                ", timeCreated=" + timeCreated +
                ", followupVisibility=" + followupVisibility +
                '}';
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * Orders by creation time, oldest first: times 1000 and 2000 give -1 for the first against the
     * second. Casting the Object to long unboxes a Long, so the placeholder map or an Integer
     * would throw ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        int comparison = 0;
        long thisTimeCreated = (long) this.timeCreated;
        long thatTimeCreated = (long) ((Followup) o).timeCreated;
        if (thisTimeCreated == thatTimeCreated) {
            comparison = 0;
        } else if (thisTimeCreated > thatTimeCreated) {
            comparison = 1;
        } else {
            comparison = -1;
        }

        return comparison;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getFollowupId() {
        return followupId;
    }

    public void setFollowupId(String followupId) {
        this.followupId = followupId;
    }

    /**
     * Mirrors writeToParcel's order. The resolved flag comes back through Boolean.valueOf, so
     * "true" gives true and any other string false. An image map written as null returns as an
     * empty HashMap.
     */
    public Followup(Parcel source) {
        this.authorId = source.readString();
        this.authorName = source.readString();
        this.description = source.readString();
        this.followupVisibility = FollowupVisibility.valueOf(source.readString());
        this.timeCreated = source.readLong();
        this.isResolved = Boolean.valueOf(source.readString());
        this.courseId = source.readString();
        this.postId = source.readString();
        this.followupId = source.readString();
        int size = source.readInt();
        String key; String value;
        this.followupImages = new HashMap<>();
        for(int i=0; i<size;i++){
            key = source.readString();
            value = source.readString();
            followupImages.put(key, value);
        }
    }

    /**
     * Rebuilds Followup instances from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Followup> CREATOR = new Parcelable.Creator<Followup>() {
        @Override
        public Followup createFromParcel(Parcel source) {
            return new Followup(source);
        }

        @Override
        public Followup[] newArray(int i) {
            return new Followup[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.authorId);
        parcel.writeString(this.authorName);
        parcel.writeString(this.description);
        parcel.writeString(this.followupVisibility.toString());
        // The time goes out as a primitive long, so timeCreated must already hold a Long rather
        // than the placeholder.
        parcel.writeLong((long)this.timeCreated);
        parcel.writeString(this.isResolved.toString());
        parcel.writeString(this.courseId);
        parcel.writeString(this.postId);
        parcel.writeString(this.followupId);
        // Images are written as a count followed by key and value pairs. A null map writes a count
        // of 0.
        if(this.followupImages != null){
            parcel.writeInt(this.followupImages.size());
            for (Map.Entry<String, String> entry : this.followupImages.entrySet()) {
                parcel.writeString(entry.getKey());
                parcel.writeString(entry.getValue());
            }
        }
        else {
            parcel.writeInt(0);
        }
    }
}
