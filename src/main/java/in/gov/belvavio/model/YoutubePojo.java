/*
 * Holds one page of channel data: the channel's name, description and image, a total count, a
 * per-page count, a next-page token and a list of YoutubeInfoPojo entries. Every value, counts
 * included, is kept as a string, and the fields have package access, so classes in the same
 * package can read or write them without the accessors.
 */
package in.gov.belvavio.model;

import java.util.List;

public class YoutubePojo {
    /**
     * Stored as text; callers must parse it before doing arithmetic.
     */
    String totalCount;
    String channelDescription;
    String channelImage;
    String channelName;
    String countPrePage;
    String nextPageToken;
    /**
     * The setter stores the list reference as passed and the getter returns that same reference,
     * so changes made by a caller show through here.
     */
    List<YoutubeInfoPojo> youtubeInfoPojos;

    public String getTotalCount() {
        return totalCount;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelImage() {
        return channelImage;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getCountPrePage() {
        return countPrePage;
    }

    public void setCountPrePage(String countPrePage) {
        this.countPrePage = countPrePage;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public List<YoutubeInfoPojo> getYoutubeInfoPojos() {
        return youtubeInfoPojos;
    }

    public void setYoutubeInfoPojos(List<YoutubeInfoPojo> youtubeInfoPojos) {
        this.youtubeInfoPojos = youtubeInfoPojos;
    }
}
