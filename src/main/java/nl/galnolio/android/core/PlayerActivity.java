/*
 * Plays one YouTube video full screen: onCreate creates the player view and starts initialization
 * with the app's API key, and on success the player loads the video id found in the intent extra
 * whose key is videoIdExtra and gets a YouTubePlayerListener. The onStart and onStop methods open
 * and close the Flurry session for this activity.
 */
package nl.galnolio.android.core;

import android.os.Bundle;

public class PlayerActivity extends com.google.android.youtube.player.YouTubeBaseActivity implements com.google.android.youtube.player.YouTubePlayer.OnInitializedListener {

    /**
     * Holds the key of the intent extra, not the video id; it is static and shared by all
     * instances.
     */
    public static String videoIdExtra;

    @Override
    public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult result) {

    }

    @Override
    public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player,
            boolean wasRestored) {
        String videoId = getIntent().getStringExtra(videoIdExtra);
        // With no id under that key, nothing is loaded, but the listener is still attached.
        if (videoId != null) {
            player.loadVideo(videoId);
        }
        player.setPlayerStateChangeListener(new YouTubePlayerListener(this, player));
        player.a(true);
        player.b(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.google.android.youtube.player.YouTubePlayerView playerView = new com.google.android.youtube.player.YouTubePlayerView(this);
        setContentView(playerView);
        playerView.initialize(getResources().getString(R.string.google_api_key), this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.flurry.android.FlurryAgent.onStartSession(this, FestivalApp.flurryApiKey);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.flurry.android.FlurryAgent.onEndSession(this);
    }

}
