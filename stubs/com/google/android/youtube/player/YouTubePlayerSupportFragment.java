/*
 * Stand-in for the YouTube Android Player API's
 * com.google.android.youtube.player.YouTubePlayerSupportFragment: a support-library fragment
 * (inflatable from a <fragment> tag) with a plain, empty view. initialize() calls the listener
 * back at once with the fragment's player.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    public final YouTubePlayer player = new YouTubePlayer();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and failure is never reported, unlike the YouTube API.
        listener.onInitializationSuccess(this, player, false);
    }
}
