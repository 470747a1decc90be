/*
 * Shows the allowed filters as rows of icon, name and checkbox, reusing views through
 * FilterViewHolder. Each bind derives the checkbox, icon URL and typeface from the item's checked
 * flag. Taps go to FilterClickListener, which toggles both the views and the item. Icons load
 * through the shared Volley ImageLoader, one outstanding request per holder.
 */
package nl.galnolio.android.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.FilterAllowed;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class FilterListAdapter extends ArrayAdapter<FilterAllowed> {
    private static final String TAG = FilterListAdapter.class.getSimpleName();
    private final ColorMatrixColorFilter grayscaleFilter;
    private Context context;

    public FilterListAdapter(Context ctx, int layoutResourceId, List<FilterAllowed> items) {
        super(ctx, layoutResourceId, items);
        context = ctx;

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        grayscaleFilter = new ColorMatrixColorFilter(matrix);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterAllowed item = getItem(position);
        FilterViewHolder holder;

        // A new row is inflated and its views looked up only once; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false);
            holder = new FilterViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.filter_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.filter_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.filter_checkBox);
            holder.overlayView = convertView.findViewById(R.id.checkbox_overlay);
            convertView.setTag(holder);

        } else {
            holder = (FilterViewHolder) convertView.getTag();
        }

        holder.getNameView().setText(item.getFilter().getName());

        // The checked flag picks both the icon URL and the typeface, mirroring
        // FilterClickListener, so a recycled row matches its item.
        if (!item.isChecked()) {
            holder.loadIcon(item.getFilter().getUnselectedIconUrl());
            holder.getNameView().setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FILTER_ITEM_REGULAR));
        } else {
            holder.getNameView().setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FILTER_ITEM_BOLD));
            holder.loadIcon(item.getFilter().getIconUrl());
        }

        holder.getCheckBox().setChecked(item.isChecked());

        // A recycled holder can now show a different item, so a fresh listener is made each time.
        // It is set on the row and on the overlay view, so a tap on either toggles the same way.
        View.OnClickListener listener = new FilterClickListener(this, holder, item);
        convertView.setOnClickListener(listener);
        holder.getOverlayView().setOnClickListener(listener);

        return convertView;
    }

    /**
     * Keeps one row's views plus its single image listener and last icon request, so a new
     * loadIcon can cancel the one before it.
     */
    class FilterViewHolder {

        /**
         * The listener is tied to this holder, so responses always land in this row's image view.
         */
        ImageLoader.ImageListener imageListener = new FilterImageListener(this);
        private ImageLoader.ImageContainer iconRequest;
        ImageView imageView;
        private TextView nameView;
        private CheckBox checkBox;
        private View overlayView;

        private FilterViewHolder() {
        }

        public TextView getNameView() {
            return nameView;
        }


        /**
         * A null or empty URL leaves the current icon in place. A cached icon is set at once, and
         * otherwise the later response from FilterImageListener sets it. A request still out for
         * an earlier icon of this row is cancelled first.
         */
        public void loadIcon(String url) {
            if (!TextUtils.isEmpty(url)) {
                if (iconRequest != null) iconRequest.cancelRequest();
                iconRequest = FestivalApp.getImageLoader().get(url, imageListener);
                Bitmap icon = iconRequest.getBitmap();
                // The immediate bitmap is null when the icon is not cached, which blanks the old
                // icon until FilterImageListener receives the loaded one.
                imageView.setImageBitmap(icon);
            }
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public View getOverlayView() {
            return overlayView;
        }
    }
}
