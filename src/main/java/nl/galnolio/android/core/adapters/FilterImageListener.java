/*
 * Puts a Volley-loaded filter icon into its row's image view; load errors are ignored and leave
 * the current image.
 */
package nl.galnolio.android.core.adapters;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class FilterImageListener implements ImageLoader.ImageListener {
    final FilterListAdapter.FilterViewHolder holder;

    FilterImageListener(FilterListAdapter.FilterViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley may call this first with a null bitmap for an uncached URL, which clears the
        // image until the loaded bitmap follows.
        holder.imageView.setImageBitmap(response.getBitmap());
    }
}
