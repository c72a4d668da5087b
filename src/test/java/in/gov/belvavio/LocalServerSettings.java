package in.gov.belvavio;

import android.preference.PreferenceManager;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import stubs.server.LocalServer;

/**
 * Starts the local server of stubs/server (once per run) and points the app's URL settings at it.
 */
final class LocalServerSettings {

    private static int port;

    private LocalServerSettings() {
    }

    /** Returns the server's address, e.g. http://127.0.0.1:40000 */
    static String use() throws IOException {
        // The first call starts the server and keeps its port, so later calls in the same run
        // reuse that server.
        if (port == 0) {
            port = LocalServer.start(0);
        }
        String server = "http://127.0.0.1:" + port;
        // commit() writes synchronously, so the URLs are stored before the caller goes on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("schedule_pdf_url", server + "/pdf_files/March_trans_schedule_2018.pdf")
                .putString("playlist_items_url", server + "/youtube/v3/playlistItems")
                .commit();
        return server;
    }
}
