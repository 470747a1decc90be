/*
 * A click handler bound to one GPUImage filter: on click it makes that filter the capture
 * fragment's active filter and asks the preview to redraw with it.
 */
package nl.galnolio.android.core.fragments.photos;

import android.view.View;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

class FilterClickListener implements View.OnClickListener {
    final GPUImageFilter filter;
    final CaptureFragment fragment;

    FilterClickListener(CaptureFragment fragment, GPUImageFilter filter) {
        this.fragment = fragment;
        this.filter = filter;
    }

    @Override
    public void onClick(View v) {
        fragment.gpuImage.setFilter(filter);

        fragment.gpuImage.requestRender();
    }
}
