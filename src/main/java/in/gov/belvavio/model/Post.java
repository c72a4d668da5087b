/*
 * Holds one course post with its answers, images, followers, readers and followups, built for
 * Firebase's database, whose ServerValue it uses, and for Android Parcels. The full constructor
 * sets up a new post: the creation time as the server timestamp placeholder, the author as first
 * follower and reader, and empty followup, ocr and similar-post maps. writeToParcel and the Parcel
 * constructor go through the fields in one fixed order, and each map is written as a count
 * followed by key and value strings. Equality and hashing use only postId.
 */
package in.gov.belvavio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.ServerValue;

import java.util.HashMap;
import java.util.Map;

public class Post implements Parcelable {

    private String courseId;
    private String postId;
    private String authorId;
    private String authorName;

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    private String sourceType;

    /**
     * These four enums reach the parcel by name through toString and come back through valueOf. So
     * postType, optionType, postVisibility and postPrivacy must be non-null before parcelling, and
     * a constant's name must not change between the two sides.
     */
    public enum PostVisibility {VISIBLE_TO_ALL, VISIBLE_TO_INSTRUCTORS};
    public enum UserRole { ROLE_MULTIPLE_CHOICE_CREATOR, ROLE_MULTIPLE_CHOICE_SUBSCRIBER};
    public enum PostType { QUESTION, MULTIPLE_CHOICE, POLL, DEFAULT };
    public enum OptionType { SINGLE_CHOICE, MULTIPLE_CHOICE, DEFAULT};
    public enum PostPrivacy {PUBLIC, PRIVATE};

    private String explanation;

    private String postTitle;
    private String postDescription;
    private Map<String, String> images;
    private Map<String, String> teacherAnswerImages;

    private PostVisibility postVisibility;
    private PostPrivacy postPrivacy;

    private PostType postType;
    private OptionType optionType;

    private String studentAnswer;
    private String teacherAnswer;
    private String teacherName;
    private String teacherId;
    private Long postCount;

    /**
     * Typed Object because it holds either the ServerValue.TIMESTAMP placeholder, set by the full
     * constructor, or a Long of milliseconds, which writeToParcel checks with instanceof.
     */
    private Object timeCreated;

    /**
     * writeToParcel casts a non-null value to Long, so this field may hold only a Long or null.
     */
    private Object timeAnswered;

    private Boolean isResolved;

    private Boolean isReleased;

    private String teacherAnswerEditing;//Id of teacher editing the post

    /**
     * Maps a user id to true. The full constructor seeds it with the author, so a new post always
     * has at least one follower.
     */
    private Map<String, Boolean> followers;
    private Map<String, Boolean> readByUsers;

    /**
     * Keyed by string, and each Followup value is parcelled as a Parcelable of its own.
     */
    private Map<String, Followup> followups;


    private Map<String, String> ocr;//ocr image
    private Map<String, String> choice;//for multiple choice question


    private Map<String, Boolean> similarPosts;

    /**
     * Only optionType gets a value (DEFAULT); all other fields stay null until set. readByUsers
     * and isResolved must be filled before parcelling, because writeToParcel uses them without a
     * null check.
     */
    public Post() {
        optionType = OptionType.DEFAULT;
    }

    /**
     * The count argument becomes postCount. The teacher's answer, name, id, answer images and
     * answer time stay null, and teacherAnswerEditing starts as an empty string, not null.
     */
    public Post(String courseId, String postId, String authorId, String authorName, String explanation,
                String postTitle, String postDescription, Map<String, String> images,
                PostVisibility postVisibility, PostPrivacy postPrivacy, PostType postType,
                OptionType optionType, Long count, Map<String, String> choice, String sourceType) {
        this.courseId = courseId;
        this.postId = postId;
        this.authorId = authorId;
        this.authorName = authorName;
        this.explanation = explanation;
        this.postTitle = postTitle;
        this.postDescription = postDescription;
        this.images = images;
        this.postType = postType;
        this.optionType = optionType;
        this.postVisibility = postVisibility;
        this.postPrivacy = postPrivacy;

        // Firebase replaces this placeholder with the server's time when the post is written, so
        // the client clock is not used.
        this.timeCreated = ServerValue.TIMESTAMP;


        // The author is added as a follower and as a reader, so creating a post never shows it as
        // unread to its own author.
        this.followers = new HashMap<>();
        this.followers.put(authorId, true);

        this.readByUsers = new HashMap<>();
        this.readByUsers.put(authorId, true);

        this.followups = new HashMap<>();

        this.isResolved = false;
        this.isReleased = false;

        this.postCount = count;
        this.teacherAnswerEditing = "";



        this.ocr = new HashMap<>();
        this.similarPosts = new HashMap<>();
        this.choice = choice;

        this.sourceType = sourceType;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public Map<String, String> getImages() {
        return images;
    }

    public void setImages(Map<String, String> images) {
        this.images = images;
    }

    public PostVisibility getPostVisibility() {
        return postVisibility;
    }

    public void setPostVisibility(PostVisibility postVisibility) {
        this.postVisibility = postVisibility;
    }

    public PostType getPostType() {
        return postType;
    }

    public OptionType getOptionType() {
        return optionType;
    }

    public void setPostType(PostType postType) {
        this.postType = postType;
    }

    public void setOptionType(OptionType optionType) {
        this.optionType = optionType;
    }

    @Override
    public String toString() {
        return "Post{" +
                "postTitle='" + postTitle + '\'' +
                ", postDescription='" + postDescription + '\'' +
                ", courseId='" + courseId + '\'' +
                ", postId='" + postId + '\'' +
                '}';
    }

    public PostPrivacy getPostPrivacy() {
        return postPrivacy;
    }

    public void setPostPrivacy(PostPrivacy postPrivacy) {
        this.postPrivacy = postPrivacy;
    }

    public Object getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Object timeCreated) {
        this.timeCreated = timeCreated;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public String getTeacherAnswer() {
        return teacherAnswer;
    }

    public void setTeacherAnswer(String teacherAnswer) {
        this.teacherAnswer = teacherAnswer;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public Map<String, Boolean> getFollowers() {
        return followers;
    }

    public void setFollowers(Map<String, Boolean> followers) {
        this.followers = followers;
    }

    public Map<String, Boolean> getReadByUsers() {
        return readByUsers;
    }

    public void setReadByUsers(Map<String, Boolean> readByUsers) {
        this.readByUsers = readByUsers;
    }

    public Map<String, Followup> getFollowups() {
        return followups;
    }

    public Map<String, String> getChoice() {
        return choice;
    }

    public void setFollowups(Map<String, Followup> followups) {
        this.followups = followups;
    }

    public void setChoice(Map<String, String> choice) {
        this.choice = choice;
    }

    public Boolean getIsResolved() {
        return isResolved;
    }

    public Boolean getReleased() {
        return isReleased;
    }

    public void setIsResolved(Boolean resolved) {
        isResolved = resolved;
    }

    public void setReleased(Boolean released) {
        isReleased = released;
    }

    public Long getPostCount() {
        return postCount;
    }

    public void setPostCount(Long postCount) {
        this.postCount = postCount;
    }

    public Map<String, String> getTeacherAnswerImages() {
        return teacherAnswerImages;
    }

    public void setTeacherAnswerImages(Map<String, String> teacherAnswerImages) {
        this.teacherAnswerImages = teacherAnswerImages;
    }

    public String getTeacherAnswerEditing() {
        return teacherAnswerEditing;
    }

    public void setTeacherAnswerEditing(String teacherAnswerEditing) {
        this.teacherAnswerEditing = teacherAnswerEditing;
    }


    public Map<String, Boolean> getSimilarPosts() {
        return similarPosts;
    }

    public void setSimilarPosts(Map<String, Boolean> similarPosts) {
        this.similarPosts = similarPosts;
    }

    public Map<String, String> getOcr() {
        return ocr;
    }

    public void setOcr(Map<String, String> ocr) {
        this.ocr = ocr;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public Object getTimeAnswered() {
        return timeAnswered;
    }

    public void setTimeAnswered(Object timeAnswered) {
        this.timeAnswered = timeAnswered;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads in exactly the order writeToParcel writes, so adding or moving a field needs the same
     * change on both sides, or every later value is misread.
     */
    public Post(Parcel in) {
        postTitle = in.readString();
        postDescription = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not one of the enum's
        // constants.
        postType = PostType.valueOf(in.readString());
        optionType = OptionType.valueOf(in.readString());
        postVisibility = PostVisibility.valueOf(in.readString());
        postPrivacy = PostPrivacy.valueOf(in.readString());
        courseId = in.readString();
        postId = in.readString();
        authorId = in.readString();
        authorName = in.readString();
        explanation = in.readString();
        teacherAnswer = in.readString();
        teacherName = in.readString();
        teacherId = in.readString();
        // After reading, timeCreated is always a Long. A timeAnswered that was null when written
        // comes back as 0, not null.
        postCount = in.readLong();
        timeCreated = in.readLong();
        timeAnswered = in.readLong();
        // Boolean.valueOf is true only for "true", ignoring case, so any other string, including
        // the "false" written for a null isReleased, reads as false.
        isResolved = Boolean.valueOf(in.readString());
        isReleased = Boolean.valueOf(in.readString());
        teacherAnswerEditing = in.readString();

        //followers
        int size = in.readInt();
        followers = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            followers.put(key, Boolean.valueOf(value));
        }

        //readByUsers

        size = in.readInt();
        readByUsers = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            readByUsers.put(key, Boolean.valueOf(value));
        }

        //images
        size = in.readInt();
        images = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            images.put(key, value);
        }

        //teacherImages
        size = in.readInt();
        teacherAnswerImages = new HashMap<>();
        for (int i = 0; i <size; i++) {
            String key = in.readString();
            String value = in.readString();
            teacherAnswerImages.put(key, value);
        }

        //followups
        size = in.readInt();
        followups = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            // The Followup class loader is passed so the nested Parcelable can be rebuilt.
            Followup value = in.readParcelable(Followup.class.getClassLoader());
            followups.put(key, value);
        }

        //ocr
        size = in.readInt();
        ocr = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            ocr.put(key, value);
        }

        //similarPosts
        size = in.readInt();
        similarPosts = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            similarPosts.put(key, Boolean.valueOf(value));
        }

        //choice
        size = in.readInt();
        // No choices reads back as null, as a plain question has (the database keeps no empty map).
        choice = size == 0 ? null : new HashMap<String, String>();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            choice.put(key, value);
        }

    }

    /**
     * Every map is written as an int count followed by key and value pairs. Boolean values are
     * turned into strings, which the reader parses back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(postTitle);
        dest.writeString(postDescription);
        dest.writeString(postType.toString());
        dest.writeString(optionType.toString());
        dest.writeString(postVisibility.toString());
        dest.writeString(postPrivacy.toString());
        dest.writeString(courseId);
        dest.writeString(postId);
        dest.writeString(authorId);
        dest.writeString(authorName);
        dest.writeString(explanation);
        dest.writeString(teacherAnswer);
        dest.writeString(teacherName);
        dest.writeString(teacherId);
        // postCount is unboxed here, so it must be non-null.
        dest.writeLong(postCount);
        // A post not saved yet still holds the ServerValue.TIMESTAMP placeholder of the full
        // constructor, which the server would replace with the time of saving: that is now.
        dest.writeLong(timeCreated instanceof Long ? (Long) timeCreated : System.currentTimeMillis());
        // A missing answer time is written as 0, so a read-back post has 0 where the original had
        // null.
        dest.writeLong(timeAnswered != null ? ((Long) timeAnswered) : 0L);
        dest.writeString(isResolved.toString());
        // A null isReleased is written as "false", so it always reads back as false.
        dest.writeString(isReleased != null ? isReleased.toString() : "false");
        dest.writeString(teacherAnswerEditing);

        //followers
        if(followers != null) {
            dest.writeInt(followers.size());
            for (Map.Entry<String, Boolean> entry : followers.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue().toString());
            }
        } else {
            dest.writeInt(0);
        }


        //readByUsers
        dest.writeInt(readByUsers.size());
        for (Map.Entry<String, Boolean> entry : readByUsers.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue().toString());
        }

        //images
        if(images != null) {
            dest.writeInt(images.size());
            for (Map.Entry<String, String> entry : images.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        //teacherAnswerImages
        if(teacherAnswerImages != null) {
            dest.writeInt(teacherAnswerImages.size());
            for (Map.Entry<String, String> entry : teacherAnswerImages.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        //followups
        if(followups != null) {
            dest.writeInt(followups.size());
            for (Map.Entry<String, Followup> entry : followups.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), flags);
            }
        } else {
            dest.writeInt(0);
        }

        //ocr
        if(ocr != null) {
            dest.writeInt(ocr.size());
            for (Map.Entry<String, String> entry : ocr.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        } else {
            dest.writeInt(0);
        }

        //similarPosts
        if(similarPosts != null) {
            dest.writeInt(similarPosts.size());
            for (Map.Entry<String, Boolean> entry : similarPosts.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue().toString());
            }
        } else {
            dest.writeInt(0);
        }

        //choice
        if(choice != null) {
            dest.writeInt(choice.size());
            for (Map.Entry<String, String> entry : choice.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue().toString());
            }
        } else {
            dest.writeInt(0);
        }

    }

    /**
     * Android uses this Creator to rebuild Post objects and arrays from a Parcel. It is kept
     * public, static and final, and is named CREATOR.
     */
    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };


    /**
     * Posts with the same postId are equal even if their titles or answers differ. postId must be
     * non-null when comparing against a different Post instance.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (this == o) {
            isEqual =  true;
        }
        else  if (o != null && getClass() == o.getClass()) {

            Post otherPost = (Post) o;

            isEqual = postId.equals(otherPost.postId);

        }

        return isEqual;
    }

    /**
     * Uses only postId, to match equals, so posts collected in hash sets or maps are treated as
     * one per postId.
     */
    @Override
    public int hashCode() {

        return postId.hashCode();
    }

}
