package nl.galnolio.android.core.fragments.news;

import android.os.Build;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * Initialize listener for youtube video. Passes the video to the player
 */
class YouTubeInitListener implements YouTubePlayer.OnInitializedListener {
    final NewsDetailFragment fragment;
    final String videoId;
    final int apiVersion;

    /**
     * @param fragment   {@link NewsDetailFragment}
     * @param videoId    - youtube video id
     * @param apiVersion - current api version
     */
    YouTubeInitListener(NewsDetailFragment fragment, String videoId, int apiVersion) {
        this.fragment = fragment;
        this.videoId = videoId;
        this.apiVersion = apiVersion;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

    }

    /**
     * The video id is handed to the player on every API level. The two calls that follow run only
     * below API 11.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        player.loadVideo(videoId);

        if (apiVersion < Build.VERSION_CODES.HONEYCOMB) {
            player.a(false);
            player.b(false);
        }
    }
}
