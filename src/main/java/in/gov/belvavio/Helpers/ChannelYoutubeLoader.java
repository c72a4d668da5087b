package in.gov.belvavio.Helpers;

import in.gov.belvavio.model.YoutubePojo;

/**
 * The listener type through which the video loaders deliver a page of videos.
 */
public class ChannelYoutubeLoader {

    public interface YoutubeLoaderLisetner {
        /**
         * A page arrives whole in one YoutubePojo; a failure carries only a message.
         */
        void onLoaded(YoutubePojo youtubePojo);

        void onFailure(String message);
    }
}
