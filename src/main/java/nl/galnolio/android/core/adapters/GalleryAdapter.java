/*
 * Shows gallery items as cells whose height is one third of the screen width. Each cell is a
 * Volley NetworkImageView that falls back to a placeholder when the URL is missing or the load
 * fails. Views are reused through a holder, and the item list is replaced wholesale by setItems.
 */
package nl.galnolio.android.core.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.GalleryItem;

public class GalleryAdapter extends BaseAdapter {

    /**
     * Read once from the display metrics at construction, so later size or orientation changes are
     * not picked up.
     */
    private final int screenWidth;
    private List<GalleryItem> items = new ArrayList<>();

    public GalleryAdapter(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public GalleryItem getGalleryItem(int position) {
        return items.get(position);
    }

    /**
     * The raw List is stored by reference, and later reads treat its elements as GalleryItem.
     * Callers must call notifyDataSetChanged themselves, since this method does not.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getGalleryItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View listItem, ViewGroup parent) {
        View view;

        GalleryViewHolder holder;

        if (listItem == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gallery_item, parent, false);
            holder = new GalleryViewHolder(view);
            view.setTag(holder);

        } else {
            view = listItem;
            holder = (GalleryViewHolder) listItem.getTag();
        }

        // The placeholders are set on every bind, so they apply both to new cells and to recycled
        // ones.
        holder.getImageView().setErrorImageResId(R.drawable.photo_placeholder);
        holder.getImageView().setDefaultImageResId(R.drawable.photo_placeholder);

        GalleryItem galleryItem = getGalleryItem(position);
        if (galleryItem != null && !TextUtils.isEmpty(galleryItem.getImageUrl())) {
            holder.getImageView().setImageUrl(galleryItem.getImageUrl(), FestivalApp.getImageLoader());
        } else {
            // No URL: a recycled cell shows the placeholder, not the previous picture.
            holder.getImageView().setImageUrl(null, FestivalApp.getImageLoader());
        }

        // Layout params exist because the view was inflated against its parent. A 1080-pixel-wide
        // screen gives 360-pixel-tall cells.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = screenWidth / 3;

        view.setLayoutParams(params);

        return view;
    }

    /**
     * Holds the cell's image view and shows or hides the border from a boolean resource, read once
     * when the holder is made.
     */
    private class GalleryViewHolder {
        private NetworkImageView imageView;
        private ImageView borderView;

        private GalleryViewHolder(View view) {
            imageView = (NetworkImageView) view.findViewById(R.id.gallery_image);
            borderView = (ImageView) view.findViewById(R.id.gallery_image_border);
            boolean borderVisible = FestivalApp.getAppContext().getResources().getBoolean(R.bool.gallery_border_visible);
            borderView.setVisibility(borderVisible ? View.VISIBLE : View.GONE);

        }

        public NetworkImageView getImageView() {
            return imageView;
        }
    }
}
