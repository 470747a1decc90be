/*
 * Shows gallery photos one per page in a ViewPager and asks the gallery fragment for more when the
 * last page is selected. Items arrive through setItems, which may run before this fragment's view
 * exists. onViewCreated builds the pager adapter from whatever list is stored at that moment and
 * posts a SetPageRunnable to run after the current message. On detach, a reflected handle to the
 * support Fragment's private child fragment manager field is used to set that field to null; the
 * handle is looked up once, in a static block.
 */
package nl.galnolio.android.core.fragments.photos;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.GalleryPagerAdapter;
import nl.galnolio.android.core.db.models.GalleryItem;

public class PhotoPagerFragment extends BaseShareFragment implements ViewPager.OnPageChangeListener {
    ViewPager pager;

    private static final String TAG = PhotoPagerFragment.class.getName();

    /**
     * Null when the lookup fails; onDetach then skips the reset.
     */
    private static final Field childFragmentManagerField;

    static {
        Field f = null;
        try {
            // The name must match the support Fragment's private field; if it does not, the catch
            // below logs the error and the handle stays null.
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
        childFragmentManagerField = f;
    }
    private GalleryPagerAdapter pagerAdapter;
    private List<GalleryItem> items;
    /**
     * Set by GalleryItemClickListener from the tapped grid cell before this fragment is added.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Items can arrive before the view exists or after it is gone; they are then stored and
     * handed to a new adapter in onViewCreated.
     */
    public void setItems(List<GalleryItem> items) {
        this.items = items;

        if(pagerAdapter != null && getView() != null){
            pagerAdapter.setItems(items);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_pager_fragment, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (childFragmentManagerField != null) {
            try {
                // With the field null, the next getChildFragmentManager call after reattaching
                // creates a new manager instead of reusing the detached one.
                childFragmentManagerField.set(this, null);
                childFragmentManagerField.setAccessible(true);
            } catch (Exception e) {
                Log.e(TAG, "Error setting mChildFragmentManager field", e);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With 12 items, selecting index 11 asks the gallery to load the next page.
        if(position == pagerAdapter.getCount() - 1){
            // Got to last item, attempt loading the next set
            Log.d(TAG, "Should load more.");

            PhotoGalleryFragment fragment = getPhotoGalleryFragment();

            fragment.loadMore();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        setButtonsVisible(false, true);

        super.onViewCreated(view, savedInstanceState);

        setActionBarTitle(getString(R.string.photo));

        pager = (ViewPager)view.findViewById(R.id.pager);

        // Pages are built through the child fragment manager, so their fragments belong to this
        // fragment. The items may still be null here if setItems has not run.
        pagerAdapter = new GalleryPagerAdapter(getChildFragmentManager(), items);
        pager.setAdapter(pagerAdapter);
        pager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_margin));
        pager.setPageMarginDrawable(R.drawable.view_pager_margin);
        pager.setOnPageChangeListener(this);

        final Handler handler = new Handler();
        // Posted rather than run directly, so it runs after the current message, once the pager
        // already holds its adapter.
        handler.post(new SetPageRunnable(this));
    }


}
