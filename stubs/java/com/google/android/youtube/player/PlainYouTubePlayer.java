// Plain player of the YouTube Android Player API stand-in (video is not played here): a view
// inside the YouTubePlayerView that keeps the video it was asked to load and the fullscreen flag.
package com.google.android.youtube.player;

import android.content.Context;
import android.view.View;

public class PlainYouTubePlayer extends View implements YouTubePlayer {

    private String videoId;
    private boolean fullscreen;

    PlainYouTubePlayer(Context context) {
        super(context);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public String getVideoId() {
        return videoId;
    }
}
