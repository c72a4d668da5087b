// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served); the plain
// player never fails to initialise.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
