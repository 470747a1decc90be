package nl.galnolio.android.core.fragments.news;

import android.content.Intent;
import android.view.View;

import nl.galnolio.android.core.PlayerActivity;

/**
 * Click listener for video. Opens player Activity
 */
class VideoOpenListener implements View.OnClickListener {
    final NewsDetailFragment fragment;
    final String videoId;

    /**
     * @param fragment  {@link NewsDetailFragment}
     * @param videoId - youtube video id
     */
    VideoOpenListener(NewsDetailFragment fragment, String videoId) {
        this.fragment = fragment;
        this.videoId = videoId;
    }

    /**
     * Starts PlayerActivity with the YouTube video id as an extra.
     */
    @Override
    public void onClick(View v) {
        Intent i = new Intent(fragment.getActivity(), PlayerActivity.class);
        i.putExtra(PlayerActivity.videoIdExtra, videoId);
        fragment.startActivity(i);
    }
}
