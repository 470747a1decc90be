package nl.galnolio.android.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.components.MaskedNetworkImageView;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.utils.ImageUtils;
import nl.galnolio.android.core.utils.TypefaceHelper;

/**
 * Grid of recommended artists. An item whose type is 2 is drawn as a tile that appends moreArtists
 * when clicked.
 */
public class ArtistRecommendationAdapter extends BaseAdapter {
    private static final String TAG = ArtistRecommendationAdapter.class.getSimpleName();

    private final List<Artist> artists;

    private final int columns;

    private int itemWidth;

    private final Bitmap maskBitmap;

    final MainActivity activity;

    private ArtistRecommendationAdapter.OnLoadMoreListener loadMoreListener;

    private float imageRatio;

    /* Optional, more artists to load */
    final List<Artist> moreArtists;

    /**
     * Constructor.
     *
     * @param context
     *            Context.
     */
    public ArtistRecommendationAdapter(Context context, List<Artist> artists, List<Artist> moreArtists, int columns) {
        this.artists = artists;
        this.moreArtists = moreArtists;
        this.columns = columns;

        // The context must be a MainActivity. Sizes, fragments and screen dimensions are all taken
        // from it.
        this.activity = (MainActivity)context;

        // The mask is scaled once, to a square of the item width, at construction and is not
        // rescaled later.
        maskBitmap = ImageUtils.scaleBitmap(BitmapFactory.decodeResource(FestivalApp.getAppContext().getResources(), R.drawable.mask_recommended_artist), computeItemWidth(), computeItemWidth());
    }

    /**
     * Resize artist item view to adjust to screen dimensions.
     *
     * @param row
     *            Row view.
     * @param holder
     *            Artist item view holder.
     */
    private void resizeItemView(View row, ArtistRecommendationAdapter.ArtistViewHolder holder) {
        // Makes the image a square of the item width minus a margin on each side. It then scales
        // the row height by the ratio of the designed image height to that size. Example: width
        // 360 and margin 10 give a 340 px image. A designed image height of 300 gives a ratio of
        // about 0.88, so a designed row height of 400 becomes about 453 px.
        ViewGroup.LayoutParams paramsImage = holder.getImage().getLayoutParams();

        paramsImage.height = computeItemWidth() - activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_margin) * 2;

        int imageHeight = paramsImage.height;
        // The ratio is fixed on the first call and reused for all later rows.
        if (imageRatio == 0) {
            imageRatio = ((float) activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_image_height)) / imageHeight;
        }

        paramsImage.width = computeItemWidth() - activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_margin) * 2;

        holder.getImage().setLayoutParams(paramsImage);

        ViewGroup.LayoutParams params = row.getLayoutParams();

        int rowHeight = Math.round(activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_height) / imageRatio);
        // Only the first computed row height is handed to the details fragment.
        if (activity.getArtistDetailsFragment().getContainerHeight() == 0) activity.getArtistDetailsFragment().setContainerHeight(rowHeight);
        params.height = rowHeight;

        row.setLayoutParams(params);
    }

    /**
     * Artist by position.
     *
     * @param position
     *            Artist position.
     * @return Corresponding artist for the selected position.
     */
    public Artist getArtist(int position) {
        return artists.get(position);
    }

    /**
     * Notify load more listener.
     */
    public void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Adds more.
     *
     * @param more
     *            Artists to add.
     */
    public void addArtists(List<Artist> more) {
        // Removes the item at index columns - 1 before appending, e.g. index 2 with 3 columns. The
        // list must hold at least that many items. The load-more listener is told afterwards.
        artists.remove(getColumns() - 1);
        /* Load more entries */
        artists.addAll(more);

        notifyLoadMore();
    }

    /**
     * Set listener that takes action when requested to load more.
     *
     * @param loadMoreListener
     *            Listener.
     */
    public void setOnLoadMoreListener(ArtistRecommendationAdapter.OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Returns the number of columns.
     *
     * @return Number of columns.
     */
    public int getColumns() {
        return columns;
    }


    /**
     * Returns the item width.
     *
     * @return Item width.
     */
    public int computeItemWidth() {
        // Uses the screen height only when orientation is undefined, otherwise the width. Example:
        // a width of 1080 over 3 columns gives 360. Also updates itemWidth.
        int size = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED ? activity
                .getScreenHeight() : activity.getScreenWidth();

        itemWidth = size / columns;

        return itemWidth;
    }

    /**
     * Returns the number of artists.
     *
     * @return Number of artists.
     */
    @Override
    public int getCount() {
        return artists.size();
    }

    /**
     * Returns the artist item for the specified position.
     *
     * @param position
     *            Position of artist.
     * @return Artist.
     */
    @Override
    public Object getItem(int position) {
        return getArtist(position);
    }

    /**
     * Returns the artist item ID for the specified position.
     *
     * @param position
     *            Position of artist.
     * @return Artist ID.
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when addArtists removes an item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return artists.get(position).getType() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ArtistRecommendationAdapter.ArtistViewHolder holder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.recommended_item, parent, false);
            holder = new ArtistRecommendationAdapter.ArtistViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ArtistRecommendationAdapter.ArtistViewHolder) view.getTag();
        }

        // Artist type 2 (view type 1) is the load-more tile: the more icon and no name.
        if (getItemViewType(position) == 1) {
            holder.getImage().setDefaultImageResId(R.drawable.ic_more_artists);

            resizeItemView(view, holder);

            view.setOnClickListener(new RecommendedMoreClickListener(this));
        } else {
            /* Get current artist */
            Artist artist = getArtist(position);

            /* Set text */
            holder.getName().setText(artist.getName());

            /* Get thumbnail URL and set image */
            String thumbnailUrl = artist.getListImageUrl();
            // Mask, crop and size are set on every bind because views are recycled.
            holder.getImage().setMaskBitmap(maskBitmap);
            holder.getImage().setCropped(true);
            holder.getImage().setItemSize(computeItemWidth());
            // With an empty URL no image load is started.
            if (artist != null && !TextUtils.isEmpty(thumbnailUrl)) {
                holder.getImage().setImageUrl(thumbnailUrl, FestivalApp.getImageLoader());
            }
            holder.getImage().setDefaultImageResId(R.drawable.recommended_place_holder);

            resizeItemView(view, holder);

            // A fresh listener ties the click to the artist now shown in this recycled view.
            view.setClickable(true);
            view.setOnClickListener(new RecommendedArtistClickListener(this, artist));
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types only when a non-empty moreArtists list was given.
        return moreArtists!=null && moreArtists.size()>0 ? 2 : 1;
    }

    /**
     * ViewHolder for artist item view.
     *
     */
    private static class ArtistViewHolder {
        /** Artist image. */
        public MaskedNetworkImageView image;

        /** Artist name. */
        public TextView name;

        /**
         * Constructor.
         *
         * @param rowView
         *            Row view.
         */
        @SuppressLint("WrongViewCast")
        public ArtistViewHolder(View rowView) {
            image = (MaskedNetworkImageView) rowView.findViewById(R.id.artist_image);
            name = (TextView) rowView.findViewById(R.id.artist_name);
            name.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_RECOMMENDED_ARTIST_ITEM));
        }

        /**
         * Returns the artist name view.
         *
         * @return Artist name view.
         */
        public TextView getName() {
            return name;
        }

        /**
         * Returns the image view.
         *
         * @return Image.
         */
        public MaskedNetworkImageView getImage() {
            return image;
        }
    }

    /**
     * Listener that takes action when load more items is requested.
     *
     */
    public interface OnLoadMoreListener {

        /**
         * Called when more items are requested.
         */
        void onLoadMore();
    }
}
