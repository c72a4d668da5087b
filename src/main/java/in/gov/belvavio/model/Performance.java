/*
 * Tracks one participant's activity counts in one course and turns them into a weighted score.
 * Each increment method adds one to a counter, and the public point fields give the weight for
 * each counted action. getScore multiplies each of the six counters by its weight and sums the
 * results. compareTo orders performances by that score, so a sorted list puts the lowest score
 * first. The push capability flag is stored but plays no part in scoring.
 */
package in.gov.belvavio.model;

import android.support.annotation.NonNull;

public class Performance implements Comparable {

    private String courseId;
    private String participantId;
    private String participantName;
    private Integer countPosts;
    private Integer countFollowedPosts;
    private Integer countFollowingPosts;
    private Integer countFollowups;
    private Integer countTeacherAnswer;
    private Integer countReadPosts;

    /**
     * These are default weights held per object. Changing them through the public fields or the
     * setters changes only this object's score.
     */
    public Integer createPostPoints = 10;
    public Integer followingPoints = 1;
    public Integer followupPoints = 5;
    public Integer teacherAnswerPoints = 15;
    public Integer readPoints = 2;
    public Integer followedPoints = 3;

    private Boolean pushCapabilityEnabled;

    /**
     * Leaves the counters and the push flag null. They must be set through the setters before any
     * increment or getScore, because those unbox the counters.
     */
    public Performance(){

    }

    /**
     * Starts all six counters at zero, so increments and getScore work straight away.
     */
    public Performance(String courseId, String participantId, String participantName, Boolean pushCapabilityEnabled){

        this.courseId = courseId;
        this.participantId = participantId;
        this.participantName = participantName;
        this.countPosts = 0;
        this.countFollowedPosts = 0;
        this.countFollowingPosts = 0;
        this.countFollowups = 0;
        this.countTeacherAnswer = 0;
        this.countReadPosts = 0;
        this.pushCapabilityEnabled = pushCapabilityEnabled;

    }

    public void setPushCapabilityEnabled(Boolean pushCapabilityEnabled){
        this.pushCapabilityEnabled = pushCapabilityEnabled;
    }

    public Boolean getPushCapabilityEnabled(){
        return this.pushCapabilityEnabled;
    }

    /**
     * Example with the default weights: 2 posts, 1 followed post, 3 following posts, 1 followup,
     * no teacher answer and 4 read posts give 20 + 3 + 3 + 5 + 0 + 8 = 39.
     */
    public Integer getScore(){

        return createPostPoints * countPosts + followedPoints * countFollowedPosts
                + followingPoints * countFollowingPosts + followupPoints * countFollowups
                +  teacherAnswerPoints * countTeacherAnswer + readPoints * countReadPosts;

    }

    public Integer getCreatePostPoints() {
        return createPostPoints;
    }

    public void setCreatePostPoints(Integer createPostPoints) {
        this.createPostPoints = createPostPoints;
    }

    public Integer getFollowingPoints() {
        return followingPoints;
    }

    public void setFollowingPoints(Integer followingPoints) {
        this.followingPoints = followingPoints;
    }

    public Integer getFollowupPoints() {
        return followupPoints;
    }

    public void setFollowupPoints(Integer followupPoints) {
        this.followupPoints = followupPoints;
    }

    public Integer getTeacherAnswerPoints() {
        return teacherAnswerPoints;
    }

    public void setTeacherAnswerPoints(Integer teacherAnswerPoints) {
        this.teacherAnswerPoints = teacherAnswerPoints;
    }

    public Integer getReadPoints() {
        return readPoints;
    }

    public void setReadPoints(Integer readPoints) {
        this.readPoints = readPoints;
    }

    public Integer getFollowedPoints() {
        return followedPoints;
    }

    public void setFollowedPoints(Integer followedPoints) {
        this.followedPoints = followedPoints;
    }

    /**
     * Each increment replaces the boxed counter with a new Integer one higher, and so needs a
     * non-null counter.
     */
    public void incrementCountPosts(){
        this.countPosts = countPosts + 1;
    }

    public void incrementCountFollowingPosts(){
        this.countFollowingPosts = countFollowingPosts + 1;
    }

    public void incrementCountFollowedPosts(){
        this.countFollowedPosts = countFollowedPosts + 1;
    }

    public void incrementCountFollowups(){
        this.countFollowups = countFollowups + 1;
    }

    public void incrementCountTeacherAnswer(){
        this.countTeacherAnswer = countTeacherAnswer + 1;

    }

    public void incrementCountReadPosts(){
        this.countReadPosts = countReadPosts + 1;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public Integer getCountPosts() {
        return countPosts;
    }

    public void setCountPosts(Integer countPosts) {
        this.countPosts = countPosts;
    }

    public Integer getCountFollowingPosts() {
        return countFollowingPosts;
    }

    public void setCountFollowingPosts(Integer countFollowingPosts) {
        this.countFollowingPosts = countFollowingPosts;
    }

    public Integer getCountFollowedPosts() {
        return countFollowedPosts;
    }

    public void setCountFollowedPosts(Integer countFollowedPosts) {
        this.countFollowedPosts = countFollowedPosts;
    }

    public Integer getCountFollowups() {
        return countFollowups;
    }

    public void setCountFollowups(Integer countFollowups) {
        this.countFollowups = countFollowups;
    }

    public Integer getCountTeacherAnswer() {
        return countTeacherAnswer;
    }

    public void setCountTeacherAnswer(Integer countTeacherAnswer) {
        this.countTeacherAnswer = countTeacherAnswer;
    }

    public Integer getCountReadPosts() {
        return countReadPosts;
    }

    public void setCountReadPosts(Integer countReadPosts) {
        this.countReadPosts = countReadPosts;
    }

    /**
     * Sorts in ascending order of score. Any argument that is not a Performance throws
     * ClassCastException. Equal scores compare as 0, even for different participants or courses.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return getScore().compareTo(((Performance) o).getScore());
    }


    /**
     * One constant for each counted action, matching the six counters and their increment methods.
     */
    public enum UpdateType{
        CREATE_POSTS, FOLLOWED_POSTS, FOLLOWING_POSTS, FOLLOWUPS, TEACHER_ANSWER, READ_POSTS
    }
}
