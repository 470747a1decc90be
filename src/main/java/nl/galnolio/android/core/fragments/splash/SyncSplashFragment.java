/*
 * Shows the static sync splash layout with no arguments, listeners or state, inflating
 * fragment_sync_splash for the container without attaching it.
 */
package nl.galnolio.android.core.fragments.splash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.galnolio.android.core.R;

public class SyncSplashFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sync_splash, container, false);
	}
}
