/*
 * Stand-in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayer,
 * with its two flag setters under the names the app calls (a, b). A player is a renderer: this one
 * plays nothing and keeps what it is given, the video id and the state-change listener above all.
 */
package com.google.android.youtube.player;

public class YouTubePlayer {

    public String videoId;
    public PlayerStateChangeListener stateChangeListener;
    boolean aFlag;
    boolean bFlag;

    YouTubePlayer() {
    }

    /**
     * What initialises a player: the embedded fragment or the player view.
     */
    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlayerStateChangeListener {
        void onVideoEnded();
    }

    /**
     * Takes the video and plays it.
     */
    public void loadVideo(String videoId) {
        // Only the id is kept: nothing loads or plays, and onVideoEnded is never called, unlike
        // the YouTube player.
        this.videoId = videoId;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void a(boolean flag) {
        aFlag = flag;
    }

    public void b(boolean flag) {
        bFlag = flag;
    }
}
