/*
 * Binds cursor rows of artists, grouped into sections by the category column, to recycled list
 * items. Each bind fills name, stage, date and RSVP icon from the row. It shows a masked
 * placeholder, then swaps in the artist image from the activity's bitmap cache, or loads it
 * through Volley via ArtistBitmapListener. The holder records the URL it currently wants, so late
 * responses for recycled rows are dropped. Taps go to ArtistClickListener with the row's ids.
 */
package nl.galnolio.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.ImageUtils;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class ArtistListAdapter extends SectionCursorAdapter {

    public static final String TAG = ArtistListAdapter.class.getSimpleName();
    /**
     * The mask is decoded once and shared with every ArtistBitmapListener, so cached and
     * placeholder images get the same shape.
     */
    final Bitmap maskBitmap;
    /**
     * The constructor casts the context, so the adapter only works inside MainActivity; any other
     * context throws ClassCastException.
     */
    final MainActivity activity;
    /**
     * One listener is shared by all rows for RSVP icon responses, unlike the per-row image
     * listeners.
     */
    ImageLoader.ImageListener rsvpIconListener = new RsvpIconListener(this);
    private final LayoutInflater inflater;

    private final Bitmap placeholderBitmap;
    /**
     * The locale is fixed to UK, so day and month names stay in English whatever the device
     * language. For example, a date in July formats as "Friday, July 3".
     */
    private final SimpleDateFormat dateFormat;


    public ArtistListAdapter(Context context, Cursor cursor) {
        // The section column index is read from the constructor's cursor, so that cursor must not
        // be null. If it has no category column, getColumnIndex yields -1.
        super(context, cursor, R.layout.artist_list_item_header, FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_LIST_HEADER), cursor.getColumnIndex("category"));

        inflater = LayoutInflater.from(context);
        maskBitmap = BitmapFactory.decodeResource(FestivalApp.getAppContext().getResources(), R.drawable.artists_list_mask);
        placeholderBitmap = ImageUtils.applyMask(BitmapFactory.decodeResource(FestivalApp.getAppContext().getResources(), R.drawable.artists_list_placeholder), maskBitmap);
        activity = ((MainActivity) context);
        dateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.UK);
    }

    @Override
    public void bindView(final View view, Context context, Cursor cursor) {

        ArtistViewHolder holder = (ArtistViewHolder) view.getTag();


        // Rows alternate by cursor position. Positions 1, 3, 5… get the time-table selector and
        // the artist_item_date_even colour. Position 0 and other even positions get the
        // artist-list selector and the artist_item_date_odd colour.
        if (cursor.getPosition() % 2 == 1) {
            view.setBackgroundResource(R.drawable.time_table_cell_selector);
            holder.getDayView().setTextColor(context.getResources().getColor(R.color.artist_item_date_even));
        } else {
            view.setBackgroundResource(R.drawable.artist_list_cell_selector);
            holder.getDayView().setTextColor(context.getResources().getColor(R.color.artist_item_date_odd));
        }


        String artistId = cursor.getString(cursor.getColumnIndex("_id"));
        String performanceId = cursor.getString(cursor.getColumnIndex("performance_id"));

        String name = cursor.getString(cursor.getColumnIndex("name"));
        holder.getNameView().setText(name);

        // The placeholder is set before any load, so a recycled view never shows the previous
        // artist's picture while the new one is on its way.
        holder.getImageView().setImageBitmap(placeholderBitmap);


        String stageName = cursor.getString(cursor.getColumnIndex("stage_name"));
        if (!TextUtils.isEmpty(stageName)) {
            holder.getStageView().setText(stageName);
            holder.getStageView().setVisibility(View.VISIBLE);
        } else {
            holder.getStageView().setVisibility(View.GONE);
        }


        // A stored value of 0 means no date; the day view is then hidden rather than showing the
        // epoch.
        if (cursor.getLong(cursor.getColumnIndex("date_in_millis")) != 0) {
            Date date = new Date(cursor.getLong(cursor.getColumnIndex("date_in_millis")));
            String formattedDate = dateFormat.format(date);

            holder.getDayView().setText(formattedDate);
            holder.getDayView().setVisibility(View.VISIBLE);
        } else {
            holder.getDayView().setVisibility(View.GONE);
        }

        String rsvpIconUrl = cursor.getString(cursor.getColumnIndex("rsvp_icon"));
        if (!TextUtils.isEmpty(rsvpIconUrl)) {
            // ImageLoader.get returns at once, and its bitmap is null when the icon is not yet in
            // Volley's cache. The null is set as-is, and rsvpIconListener receives the later
            // response.
            Bitmap rsvpIcon = FestivalApp.getImageLoader().get(rsvpIconUrl, rsvpIconListener).getBitmap();
            holder.getRsvpImageView().setImageBitmap(rsvpIcon);
            holder.getRsvpImageView().setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, so rows with and without an RSVP
            // icon stay aligned.
            holder.getRsvpImageView().setVisibility(View.INVISIBLE);
        }


        String imageUrl = cursor.getString(cursor.getColumnIndex("listImageUrl"));
        // The URL is stored even when empty. An older ArtistBitmapListener still pending for this
        // holder then sees a mismatch and leaves the image alone.
        holder.setImageUrl(imageUrl);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.ImageListener listener = new ArtistBitmapListener(this, imageUrl, holder);
            // The activity cache holds already-masked bitmaps, so a hit skips both the network and
            // the masking step.
            Bitmap cachedBitmap = activity.getCachedBitmap(imageUrl);
            if (cachedBitmap == null) {
                FestivalApp.getImageLoader().get(imageUrl, listener);
            } else {
                holder.getImageView().setImageBitmap(cachedBitmap);
            }

        }


        // A new listener is made on every bind so it carries this row's ids, not those of the
        // artist the recycled view showed before.
        view.setOnClickListener(new ArtistClickListener(this, artistId, performanceId));
    }


    /**
     * Creates the item layout and attaches an ArtistViewHolder as its tag; bindView relies on that
     * tag being present.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflate a new layout.
        View view = inflater.inflate(R.layout.artists_list_item, parent, false);

        // Set up the view holder pattern.
        ArtistViewHolder viewHolder = new ArtistViewHolder(view);
        view.setTag(viewHolder);

        return view;
    }


    /**
     * Looks up the row's views once and applies their typefaces, so bindView only sets content.
     * imageUrl is the URL this row currently expects, checked by ArtistBitmapListener.
     */
    class ArtistViewHolder {
        private TextView nameView;
        private TextView stageView;
        private TextView dayView;
        private ImageView imageView;
        private ImageView rsvpImageView;
        private String imageUrl;

        public ArtistViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.artist_item_name);
            nameView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_LIST_NAME));
            stageView = (TextView) view.findViewById(R.id.artist_item_stage);
            stageView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_LIST_STAGE));
            dayView = (TextView) view.findViewById(R.id.artist_performance_item_day);
            dayView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_LIST_DATE));
            imageView = (ImageView) view.findViewById(R.id.artist_item_image);
            rsvpImageView = (ImageView) view.findViewById(R.id.artist_item_my_rsvp_image);
        }

        public TextView getNameView() {
            return nameView;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public TextView getStageView() {
            return stageView;
        }

        public TextView getDayView() {
            return dayView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public ImageView getRsvpImageView() {
            return rsvpImageView;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }


}
