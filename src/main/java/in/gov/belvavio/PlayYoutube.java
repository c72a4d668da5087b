/*
 * Plays one YouTube video full screen. The caller supplies the developer key and the video code as
 * intent extras under ArchieveActivty.BUNDLE_DEVELOPER_KEY and BUNDLE_VIDEO_CODE. onCreate
 * initializes the player view with the key and with this activity as listener, and
 * onInitializationSuccess then loads the video.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.firebase.perf.metrics.AppStartTrace;

/**
 * YouTubePlayerView has to be hosted by a YouTubeBaseActivity, which is why this activity extends
 * it.
 */
public class PlayYoutube extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {


    YouTubePlayerView youTubePlayerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.PlayYoutube");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_play);

        youTubePlayerView = findViewById(R.id.youtube_play);
        // Initialization is asynchronous; its outcome arrives through one of the two
        // OnInitializedListener callbacks below.
        youTubePlayerView.initialize(getIntent().getStringExtra(ArchieveActivty.BUNDLE_DEVELOPER_KEY), PlayYoutube.this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

        // wasRestored is true when the player was restored, so fullscreen and loading the video happen only
        // on a fresh initialisation.
        if (!wasRestored) {
            youTubePlayer.setFullscreen(true);
            // The video code comes from the same intent that supplied the key; loadVideo also
            // starts playback.
            youTubePlayer.loadVideo(getIntent().getStringExtra(ArchieveActivty.BUNDLE_VIDEO_CODE));

        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.PlayYoutube");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.PlayYoutube");
        super.onStart();
    }
}
