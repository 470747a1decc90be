/*
 * Stand-in for the YouTube Android Player API's player view, which the app calls under the name
 * com.google.android.youtube.player.e: a plain, empty view. a(key, listener) initialises it and
 * calls the listener back at once with the view's player.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.widget.FrameLayout;

public class e extends FrameLayout implements YouTubePlayer.Provider {

    public final YouTubePlayer player = new YouTubePlayer();

    public e(Context context) {
        super(context);
    }

    public void a(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }
}
