/*
 * Fetches the videos of one fixed YouTube playlist from the YouTube Data API's playlistItems
 * endpoint using Volley, and turns each JSON page into a YoutubePojo for a
 * ChannelYoutubeLoader.YoutubeLoaderLisetner. The public entry points pick a URL: the whole
 * playlist by date, a search-filtered list, or a later page via pageToken. Each URL is built on
 * buildPlaylistQuery and passed to getAllVideos, which issues the GET and reports either onLoaded
 * or onFailure. The base address is re-read from default SharedPreferences on every build, so a
 * changed setting applies to the next request.
 */
package in.gov.belvavio.Helpers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import in.gov.belvavio.model.YoutubeInfoPojo;
import in.gov.belvavio.model.YoutubePojo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistYoutubeLoader {
    /** The default of the setting "playlist_items_url". */
    private static final String BASE_URL = "https://www.googleapis.com/youtube/v3/playlistItems";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String PLAYLIST_ID = "PLUgLcpnv1Yid4U6laW9W-KgRNCQjURb7Z";
    private Context context;
    private static final String NOT_FOUND_ERROR = "No Data Found";

    public PlaylistYoutubeLoader(Context context) {
        this.context = context;
    }

    /**
     * Null passes through unchanged so callers can tell "no query" from an empty one; anything
     * else is form-encoded as UTF-8, e.g. "math class" becomes "math+class". The checked encoding
     * exception is why this method throws.
     */
    private String encodeQuery(String rawQuery) throws Exception {
        String finalQuery = rawQuery;
        if (rawQuery != null)
            finalQuery = URLEncoder.encode(rawQuery, "UTF-8");
        return finalQuery;
    }

    /**
     * A null query, like an empty one, loads the whole playlist.
     */
    public void getSearchVideos(String searchQuery, @NonNull ChannelYoutubeLoader.YoutubeLoaderLisetner youtubeLoaderLisetnerParameter) {
        String encodedQuery = null;
        try {
            // An encoding failure is reported through onFailure, and no request is made.
            encodedQuery = encodeQuery(searchQuery);
        } catch (Exception ex) {
            youtubeLoaderLisetnerParameter.onFailure(ex.getMessage());
            return;
        }
        // No query or an empty one loads the whole playlist sorted by date instead of filtering.
        getAllVideos(encodedQuery == null || encodedQuery.isEmpty() ? buildPlaylistQuery(true) : buildPlaylistSearchQuery(encodedQuery), youtubeLoaderLisetnerParameter);
    }

    public void getAllYoutubePlaylistVideos(@NonNull ChannelYoutubeLoader.YoutubeLoaderLisetner youtubeLoaderLisetnerParameter) {
        // Wraps the caller's listener so a null YoutubePojo becomes a "No Data Found" failure
        // instead of reaching onLoaded.
        getAllVideos(buildPlaylistQuery(true), new ChannelYoutubeLoader.YoutubeLoaderLisetner() {
            @Override
            public void onLoaded(YoutubePojo youtubePojo) {
                if (youtubePojo == null) {
                    youtubeLoaderLisetnerParameter.onFailure(NOT_FOUND_ERROR);
                    return;
                }
                youtubeLoaderLisetnerParameter.onLoaded(youtubePojo);
            }

            @Override
            public void onFailure(String message) {
                youtubeLoaderLisetnerParameter.onFailure(message);
            }
        });
    }

    private String buildPlaylistQuery(boolean isOrderBy) {
        // Example with isOrderBy true:
        // base?part=snippet&playlistId=<id>&type=video&key=<key>&order=date. Values are appended
        // raw, so they must already be URL-safe.
        StringBuilder queryBuilder = new StringBuilder(PreferenceManager.getDefaultSharedPreferences(context).getString("playlist_items_url", BASE_URL))
                .append("?")
                .append("part=")
                .append("snippet")
                .append("&")
                .append("playlistId=")
                .append(PLAYLIST_ID)
                .append("&")
                .append("type=")
                .append("video")
                .append("&")
                .append("key=")
                .append(API_KEY);
        if (isOrderBy)
            queryBuilder.append("&")
                    .append("order=")
                    .append("date");
        return queryBuilder.toString();
    }

    private String buildPlaylistSearchQuery(String searchQuery) {
        // Starts from the unordered query, so search URLs carry no order parameter; searchQuery
        // must already be encoded.
        StringBuilder queryBuilder = new StringBuilder(buildPlaylistQuery(false));
        queryBuilder.append("&")
                .append("q=")
                .append(searchQuery);
        return queryBuilder.toString();
    }

    private String buildQueryNextPage(String nextPageToken) {
        // Later pages use the unordered query plus the token exactly as the API returned it.
        StringBuilder queryBuilder = new StringBuilder(buildPlaylistQuery(false));
        queryBuilder.append("&")
                .append("pageToken=")
                .append(nextPageToken);
        return queryBuilder.toString();
    }

    public void getNextPageVideos(String searchQuery, String nextPageToken, ChannelYoutubeLoader.YoutubeLoaderLisetner youtubeLoaderLisetner) {
        String encodedQuery = null;
        try {
            encodedQuery = encodeQuery(searchQuery);
        } catch (Exception e) {
            youtubeLoaderLisetner.onFailure(e.getMessage());
            return;
        }
        // A null query adds nothing, while an empty one still adds an empty q parameter; a search
        // term must be passed again on each page to keep results filtered.
        getAllVideos(buildQueryNextPage(nextPageToken).concat(encodedQuery == null ? "" : "&q=" + encodedQuery), youtubeLoaderLisetner);
    }

    private void getAllVideos(String url, ChannelYoutubeLoader.YoutubeLoaderLisetner youtubeLoaderLisetner) {

        // Volley delivers both callbacks on the main thread; a new RequestQueue is created for
        // every call.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final YoutubePojo youtubePojo = new YoutubePojo();
                try {
                    // The API omits nextPageToken on the last page, which leaves the pojo's token
                    // unset.
                    if (response.has("nextPageToken"))
                        youtubePojo.setNextPageToken(response.getString("nextPageToken"));
                    JSONObject jsonObject1 = response.getJSONObject("pageInfo");
                    // getString also converts the numeric totals to text, e.g. 25 becomes "25".
                    youtubePojo.setTotalCount(jsonObject1.getString("totalResults"));
                    youtubePojo.setCountPrePage(jsonObject1.getString("resultsPerPage"));
                    JSONArray jsonArray = response.getJSONArray("items");
                    List<YoutubeInfoPojo> infoPojoList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        YoutubeInfoPojo youtubeInfoPojo = new YoutubeInfoPojo();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        JSONObject jsonObject2 = jsonObject.getJSONObject("snippet");
                        String dateTime = parseJson(jsonObject2, "publishedAt");
                        youtubeInfoPojo.setPublishedAt(dateTime);
                        String title = parseJson(jsonObject2, "title");
                        youtubeInfoPojo.setTitle(title);
                        String description = parseJson(jsonObject2, "description");
                        youtubeInfoPojo.setDescription(description);
                        // Unlike the text fields, the thumbnail URL and videoId are required: if
                        // either is missing, the JSONException ends parsing, and the whole page is
                        // reported as a failure.
                        youtubeInfoPojo.setImageUrl(jsonObject2.getJSONObject("thumbnails")
                                .getJSONObject("medium").getString("url"));
                        youtubeInfoPojo.setVideoId(jsonObject2.getJSONObject("resourceId")
                                .getString("videoId"));
                        infoPojoList.add(youtubeInfoPojo);
                    }
                    youtubePojo.setYoutubeInfoPojos(infoPojoList);
                    // onLoaded runs inside the try, so an exception thrown by the listener is also
                    // sent to its onFailure.
                    youtubeLoaderLisetner.onLoaded(youtubePojo);
                } catch (Exception ex) {
                    youtubeLoaderLisetner.onFailure(ex.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                youtubeLoaderLisetner.onFailure(error.getLocalizedMessage());
            }
        });
        Volley.newRequestQueue(context).add(jsonObjectRequest);
    }

    private String parseJson(JSONObject jsonObject, String query) throws JSONException {
        // Absent keys give "" rather than an exception, so a snippet without a description still
        // loads.
        String result = "";
        if (jsonObject.has(query))
            result = jsonObject.getString(query);
        return result;
    }


    public interface YoutubeInfoLoaderLisetner {
        void onLoaded(String url, String title, String description);

        void onFailure(String message);
    }

    public interface YoutubeLoaderLisetner {
        void onLoaded(YoutubePojo youtubePojo);

        void onFailure(String message);
    }
}
