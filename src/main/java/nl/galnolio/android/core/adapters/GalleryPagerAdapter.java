/*
 * Feeds a view pager with one GalleryDetailFragment per gallery item, each told its own item, its
 * 1-based position and the total count. Pages are built anew by getItem, since restoreState is
 * emptied out.
 */
package nl.galnolio.android.core.adapters;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import nl.galnolio.android.core.db.models.GalleryItem;
import nl.galnolio.android.core.fragments.photos.GalleryDetailFragment;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private List<GalleryItem> items;

    public GalleryPagerAdapter(FragmentManager fm, List<GalleryItem> list) {
        super(fm);

        items = list;
    }

    public void setItems(List<GalleryItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        GalleryDetailFragment f = new GalleryDetailFragment();
        f.setItem(items.get(position));
        // The position is passed 1-based for display: the first of 12 pages gets 1 and a total of
        // 12.
        f.setPosition(position + 1);
        f.setTotal(getCount());

        return f;
    }

    /**
     * Leaving out the superclass call means saved page fragment state is never restored; pages
     * come back only through getItem.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
