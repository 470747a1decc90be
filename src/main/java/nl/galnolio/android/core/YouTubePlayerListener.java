/*
 * Reacts to one player state change: when the video ends, it finishes the PlayerActivity, which
 * closes the full-screen player.
 */
package nl.galnolio.android.core;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * State listener of the full-screen player. Closes the player activity when the video ends.
 */
class YouTubePlayerListener implements YouTubePlayer.PlayerStateChangeListener {
    final PlayerActivity activity;
    final YouTubePlayer player;

    /**
     * @param activity {@link PlayerActivity}
     * @param player   the player this listener is set on
     */
    YouTubePlayerListener(PlayerActivity activity, YouTubePlayer player) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public void onVideoEnded() {
        // Acts on the activity only; the stored player reference is not touched here.
        activity.finish();
    }
}
