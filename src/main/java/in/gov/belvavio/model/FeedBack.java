/*
 * Carries one feedback entry (its author id, creation time, text and id), with a no-argument
 * constructor and a getter and setter for each field.
 */
package in.gov.belvavio.model;

public class FeedBack {
    private String creatorId;
    /**
     * Stored as a boxed Long, so it is null when never set.
     */
    private Long creationTime;
    private String feedBackText;
    private String feedbackId;

    public String getFeedbackId() {
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public FeedBack(){

    }

    public FeedBack(String creatorId, Long creationTime, String feedBackText, String feedbackId) {
        this.creatorId = creatorId;
        this.creationTime = creationTime;
        this.feedBackText = feedBackText;
        this.feedbackId = feedbackId;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getFeedBackText() {
        return feedBackText;
    }

    public void setFeedBackText(String feedBackText) {
        this.feedBackText = feedBackText;
    }


}
