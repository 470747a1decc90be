/*
 * Handles the Volley image load for one artist row. A loaded bitmap is masked with the adapter's
 * shared mask and stored in the activity cache. It is shown only if the row still wants that URL;
 * errors and null bitmaps are only logged.
 */
package nl.galnolio.android.core.adapters;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import nl.galnolio.android.core.utils.ImageUtils;

class ArtistBitmapListener implements ImageLoader.ImageListener {
    final ArtistListAdapter adapter;
    final String url;
    final ArtistListAdapter.ArtistViewHolder holder;

    ArtistBitmapListener(ArtistListAdapter adapter, String url, ArtistListAdapter.ArtistViewHolder holder) {

        this.adapter = adapter;
        this.url = url;
        this.holder = holder;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(ArtistListAdapter.TAG, error.toString());
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            bitmap = ImageUtils.applyMask(bitmap, adapter.maskBitmap);

            adapter.activity.cacheBitmap(url, bitmap);

            // List rows are recycled, so this holder may already be bound to another artist when
            // the response arrives. Comparing URLs keeps a late image off the wrong row, and the
            // masked copy is cached either way.
            if (url.equals(holder.getImageUrl())) {
                holder.getImageView().setImageBitmap(bitmap);
            }
        } else {
            Log.d(ArtistListAdapter.TAG, "response.getBitmap == null ");
        }
    }
}
