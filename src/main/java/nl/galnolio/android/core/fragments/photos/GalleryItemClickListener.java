/*
 * Opens the photo pager at the tapped grid cell: the adapter position is stored in the pager
 * fragment before that fragment is added, so it is already in place when the pager builds its
 * view.
 */
package nl.galnolio.android.core.fragments.photos;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final PhotoGalleryFragment fragment;

    GalleryItemClickListener(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.getPagerFragment().setPosition(position);
        fragment.addFragment(fragment.getPagerFragment(), true);
    }
}
