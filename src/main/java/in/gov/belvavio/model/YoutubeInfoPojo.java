/*
 * Holds one video's fields as plain strings filled through setters; nothing checks or converts
 * them.
 */
package in.gov.belvavio.model;

/**
 * One video entry of a playlist page.
 */
public class YoutubeInfoPojo {
    /**
     * Package-private fields. publishedAt and description have no getters, so only code in this
     * package can read them.
     */
    String publishedAt;
    String title;
    String description;
    String imageUrl;
    String videoId;

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
