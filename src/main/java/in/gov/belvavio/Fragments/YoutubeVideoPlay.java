/*
 * Hosts a bare YouTubePlayerView, created in code, as the fragment's whole view. No player
 * initialization or video loading happens in this fragment.
 */
package in.gov.belvavio.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeVideoPlay extends Fragment {
    YouTubePlayerView youTubePlayerView;

    public YoutubeVideoPlay() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        youTubePlayerView = new YouTubePlayerView(getActivity());


        return youTubePlayerView;
    }
}
