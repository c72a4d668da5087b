/*
 * Lists the videos of a YouTube playlist with endless scrolling and opens the player for a tapped
 * video. onCreate shows a blocking progress dialog, requests the first page, and sets up the
 * recycler's layout manager and adapter only when that page arrives. A scroll listener is attached
 * at once and requests further pages using NEXT_PAGE_TOKEN. The loaders' callbacks set that token,
 * which is a static field and so is shared by every instance of this activity. Tapping a video
 * starts PlayYoutube with the video id and the developer key as extras.
 */
package in.gov.belvavio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Adapters.YouTubeRecyclerAdapter;
import in.gov.belvavio.Helpers.ChannelYoutubeLoader;
import in.gov.belvavio.Helpers.PlaylistYoutubeLoader;
import in.gov.belvavio.Listeners.EndlessRecyclerAdapter;
import in.gov.belvavio.model.YoutubeInfoPojo;
import in.gov.belvavio.model.YoutubePojo;

public class ArchieveActivty extends BaseActivity {

    public static String BUNDLE_VIDEO_CODE = "bundle_video_code";
    public static String BUNDLE_DEVELOPER_KEY = "bundle_developer_code";
    /**
     * Passed to the player activity under BUNDLE_DEVELOPER_KEY.
     */
    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Token for the next playlist page; null means either that the first page has not arrived yet
     * or that the last page was reached, and in both cases scrolling requests nothing.
     */
    private static String NEXT_PAGE_TOKEN = null;

    /**
     * Passed unchanged to every next-page request; nothing in this class assigns it, so it stays
     * null here.
     */
    private static String SEARCH_QUERY = null;

    Toolbar toolbar;
    RecyclerView recycler_youtube_list;
    ProgressBar item_progress_bar;
    ProgressDialog progressDialog;

    YouTubeRecyclerAdapter youTubeRecyclerAdapter;

    PlaylistYoutubeLoader playlistYoutubeLoader;
    EndlessRecyclerAdapter endlessRecyclerAdapter = null;


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.ArchieveActivty");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_channel_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Video Archive");

        recycler_youtube_list = (RecyclerView) findViewById(R.id.recycler_youtube_list);
        item_progress_bar = (ProgressBar) findViewById(R.id.item_progress_bar);

        DividerItemDecoration verticalDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        playlistYoutubeLoader = new PlaylistYoutubeLoader(this);

        recycler_youtube_list.addItemDecoration(verticalDivider);
        recycler_youtube_list.setHasFixedSize(true);

        // The dialog opens before the first request and is cancelled in both the success and the
        // failure callback.
        progressDialog = ProgressDialog.show(this, "", "Loading...");
        playlistYoutubeLoader.getAllYoutubePlaylistVideos(new ChannelYoutubeLoader.YoutubeLoaderLisetner() {
            @Override
            public void onLoaded(YoutubePojo youtubePojo) {

                progressDialog.cancel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }

                // The token is stored before the adapter is built so that a later scroll can
                // request page two.
                NEXT_PAGE_TOKEN = youtubePojo.getNextPageToken();

                youTubeRecyclerAdapter = new YouTubeRecyclerAdapter(ArchieveActivty.this, youtubePojo.getYoutubeInfoPojos());
                youTubeRecyclerAdapter.setYouTubeRecyclerAdapterListner(new YouTubeRecyclerAdapter.YouTubeRecyclerAdapterListner() {
                    @Override
                    public void onClickListener(YoutubeInfoPojo youtubeInfoPojo) {

                        // The player receives the developer key and the tapped video's id; nothing
                        // else from the list item is passed.
                        Intent mIntnet = new Intent(ArchieveActivty.this, PlayYoutube.class);
                        mIntnet.putExtra(BUNDLE_DEVELOPER_KEY, DEVELOPER_KEY);
                        mIntnet.putExtra(BUNDLE_VIDEO_CODE, youtubeInfoPojo.getVideoId());

                        startActivity(mIntnet);
                    }
                });
                // The layout manager and adapter are attached only here, so the list stays empty
                // until the first page loads or forever if that load fails.
                recycler_youtube_list.setLayoutManager(new LinearLayoutManager(ArchieveActivty.this));
                recycler_youtube_list.setAdapter(youTubeRecyclerAdapter);
            }

            @Override
            public void onFailure(String error) {
                Log.i("check_info", "error: " + error);
                progressDialog.cancel();
                Toast.makeText(ArchieveActivty.this, "Error Occured " + error, Toast.LENGTH_SHORT).show();
            }
        });

        // Attached immediately, but until the first page sets NEXT_PAGE_TOKEN each onLoadMore call
        // does nothing.
        endlessRecyclerAdapter = new EndlessRecyclerAdapter() {
            @Override
            public void onLoadMore(int currentPage) {

                if (NEXT_PAGE_TOKEN != null) {
                    item_progress_bar.setVisibility(View.VISIBLE);
                    playlistYoutubeLoader.getNextPageVideos(SEARCH_QUERY, NEXT_PAGE_TOKEN, new ChannelYoutubeLoader.YoutubeLoaderLisetner() {
                        @Override
                        public void onLoaded(YoutubePojo youtubePojo) {
                            item_progress_bar.setVisibility(View.GONE);
                            // The token is kept only when the page has items and a further token.
                            // Otherwise it is cleared, which stops later scrolls from requesting
                            // more.
                            if (youtubePojo.getNextPageToken() != null && !youtubePojo.getYoutubeInfoPojos().isEmpty()) {
                                endlessRecyclerAdapter.setmLoading(true);
                                NEXT_PAGE_TOKEN = youtubePojo.getNextPageToken();
                            } else {
                                NEXT_PAGE_TOKEN = null;
                                endlessRecyclerAdapter.setmLoading(false);
                            }
                            // New items are appended to the existing list even when this is the
                            // last page.
                            youTubeRecyclerAdapter.addNewList(youtubePojo.getYoutubeInfoPojos());
                        }

                        @Override
                        public void onFailure(String error) {
                            // On failure the token is left as it was, so the next onLoadMore
                            // retries the same page.
                            item_progress_bar.setVisibility(View.GONE);
                            Log.i("check_info", "error: " + error);
                            Toast.makeText(ArchieveActivty.this, "Loaded failure", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        recycler_youtube_list.addOnScrollListener(endlessRecyclerAdapter);

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.ArchieveActivty");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.ArchieveActivty");
        super.onStart();
    }
}
