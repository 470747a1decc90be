/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain, empty view.
 * initialize() calls the listener back at once with the view's player.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public final YouTubePlayer player = new YouTubePlayer();

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Ignores the developer key and never reports failure, unlike YouTube's.
        listener.onInitializationSuccess(this, player, false);
    }
}
