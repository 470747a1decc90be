/*
 * Starts a view intent for a market: URI through the given fragment, so the fragment must still be
 * attached to its activity when the button is pressed.
 */
package nl.galnolio.android.core.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Positive button of the "install Twitter" prompt: opens the Twitter app's store page.
 */
public class InstallTwitterClickListener implements DialogInterface.OnClickListener {
    final Fragment fragment;

    public InstallTwitterClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
    }
}
