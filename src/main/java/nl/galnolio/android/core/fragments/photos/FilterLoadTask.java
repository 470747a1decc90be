/*
 * Builds the capture screen's row of filter previews. onPreExecute creates a GPUImage bound to the
 * fragment's GL preview, creates an empty container and raises filtersLoading. doInBackground
 * loads the filter list and renders the fragment's thumbnail through each filter in turn, adding
 * one item view per filter with dividers between them. onPostExecute puts the row into the filter
 * scroll view, sets the original bitmap as the preview image, hides the placeholder, lowers
 * filtersLoading and only then attaches the retake and upload listeners.
 */
package nl.galnolio.android.core.fragments.photos;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import nl.galnolio.android.core.R;

class FilterLoadTask extends AsyncTask<Void, Void, Void> {

    LinearLayout filterContainer;
    final CaptureFragment fragment;

    FilterLoadTask(final CaptureFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        fragment.gpuImage = new GPUImage(fragment.getActivity());
        fragment.gpuImage.setGLSurfaceView(fragment.glPreview);

        filterContainer = new LinearLayout(fragment.getActivity());
        filterContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Lowered again in onPostExecute, whether or not the activity is still there.
        fragment.filtersLoading = true;
    }

    /**
     * Appends a full-height strip as wide as the filter margin dimension, filled with the overlay
     * colour; with no activity it adds nothing, since a view needs a context.
     */
    private void addDivider(ViewGroup container){
        if(fragment.getActivity() != null) {
            View divider = new View(fragment.getActivity());

            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    fragment.getResources().getDimensionPixelSize(R.dimen.camera_filter_horizontal_margin),
                    ViewGroup.LayoutParams.MATCH_PARENT));

            divider.setBackgroundColor(fragment.getResources().getColor(R.color.transparent_overlay));

            container.addView(divider);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Load filter list
        fragment.loadFilters(fragment.getActivity());

        // A divider goes before the first item and after each item, so three filters give divider,
        // item, divider, item, divider, item, divider: four dividers.
        addDivider(filterContainer);

        for(GPUImageFilter filter : fragment.filters){

            // Once the activity is gone, the remaining filters are skipped rather than rendered.
            if(fragment.getActivity() == null){
                continue;
            }

            // The one GPUImage is reused, so its filter must be set before each render for the
            // thumbnail to show that filter.
            fragment.gpuImage.setFilter(filter);

            final Bitmap filteredThumbnail = fragment.gpuImage.getBitmapWithFilterApplied(fragment.thumbnailBitmap);

            final View filterItem = fragment.createFilterItem(filteredThumbnail, filter, filterContainer);

            // A null item ends the loop, so filters after it get neither an item nor a divider.
            if(filterItem == null){
                break;
            }else{
                filterContainer.addView(filterItem);
                addDivider(filterContainer);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Log.d(CaptureFragment.TAG, "onPostExecute " );

        // Add filters to horizontal scrollview
        if(fragment.getActivity() != null) {

            fragment.filterScroll.addView(filterContainer);

            // Set original image
            fragment.gpuImage.setImage(fragment.originalBitmap);
            fragment.placeholderView.setVisibility(View.GONE);

            // Start the preview
            fragment.gpuImage.requestRender();
            Log.d(CaptureFragment.TAG, "activity not null " );
        }
        fragment.filtersLoading = false;

        // Attach events to buttons
        fragment.retakeButton.setOnClickListener(fragment.buttonListener);
        // Both buttons get their listener only here, after loading ends, even when the activity is
        // gone.
        fragment.uploadButton.setOnClickListener(fragment.buttonListener);

    }
}
