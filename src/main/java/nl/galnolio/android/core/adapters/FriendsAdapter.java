/*
 * Lays out friends in a grid of a fixed number of columns. Cell size comes from screen width
 * divided by columns. Friend rows show a masked network picture; an entry of type 2 becomes a
 * "More" cell. Tapping it calls appendFriends, which swaps that slot for the extra friends and
 * tells the registered FriendsChangedListener, not the adapter's observers. Row height is scaled
 * by a ratio measured once from the first friend row, and the first height is also stored in the
 * artist details fragment.
 */
package nl.galnolio.android.core.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.components.MaskedNetworkImageView;
import nl.galnolio.android.core.db.models.Friend;
import nl.galnolio.android.core.utils.ImageUtils;

public class FriendsAdapter extends BaseAdapter {
    private final static String TAG = FriendsAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private final MainActivity activity;
    /**
     * Must be above zero, because getItemSize divides by it.
     */
    private final int columns;
    /**
     * The list is changed in place by appendFriends, so the caller's list changes with it.
     */
    private final List<Friend> friends;
    final List<Friend> extraFriends;
    private FriendsChangedListener dataChangedListener;
    private int itemSize;
    /**
     * Zero means not yet measured; the first resizeItem call with a holder sets it and it is never
     * changed afterwards.
     */
    private float imageRatio;
    private final Bitmap maskBitmap;

    public FriendsAdapter(Context context, MainActivity activity, List<Friend> friends, List<Friend> extraFriends, int columns) {
        this.friends = friends;
        this.extraFriends = extraFriends;
        this.activity = activity;
        this.columns = columns;

        inflater = (LayoutInflater) FestivalApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getItemSize reads activity and columns, so both must be assigned before this line.
        maskBitmap = ImageUtils.resizeBitmap(BitmapFactory.decodeResource(FestivalApp.getAppContext().getResources(), R.drawable.ic_more_friends), getItemSize(), getItemSize());
    }

    /**
     * With a holder, sizes the image container to the cell size minus a margin on each side and,
     * the first time, measures imageRatio. Then it sets the row height to the item-height
     * dimension divided by that ratio. For example, cell 360, margin 10, image height 300, item
     * height 400: container 340, ratio 300/340 ≈ 0.882, row height round(400 / 0.882) = 453.
     */
    private void resizeItem(View view, FriendViewHolder... holder) {
        if (holder.length > 0) {
            FriendViewHolder viewHolder = holder[0];

            ViewGroup.LayoutParams params = viewHolder.getImageContainer().getLayoutParams();
            params.height = getItemSize() - (activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_margin) * 2);
            int height = params.height;
            if (imageRatio == 0) {
                imageRatio = (float) activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_image_height) / (float) height;
            }
            params.width = getItemSize() - (activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_margin) * 2);
            viewHolder.getImageContainer().setLayoutParams(params);
        }

        ViewGroup.LayoutParams itemParams = view.getLayoutParams();
        int newHeight = Math.round((float) activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_height) / imageRatio);
        // Only the first computed height is handed to the fragment; later rows do not change it.
        if (activity.getArtistDetailsFragment().getItemHeight() == 0) {
            activity.getArtistDetailsFragment().setItemHeight(newHeight);
        }
        itemParams.height = newHeight;

        view.setLayoutParams(itemParams);

    }


    public int getColumns() {
        return columns;
    }


    public Friend getFriend(int position) {
        return friends.get(position);
    }


    /**
     * Removes the entry at index columns - 1 (index 3 with four columns) before appending. The
     * list must hold at least columns entries, or remove throws IndexOutOfBoundsException.
     */
    public void appendFriends(List<Friend> extraFriends) {
        friends.remove(columns - 1);
        friends.addAll(extraFriends);
        notifyDataChanged();
    }

    public void setDataChangedListener(FriendsChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    public int getItemSize() {
        // Height is used only when the orientation is ORIENTATION_UNDEFINED, and width otherwise.
        // Integer division drops the remainder: a 1080-pixel width over 4 columns gives 270.
        int screenMeasure = FestivalApp.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED ? activity.getScreenHeight() : activity.getScreenWidth();

        itemSize = screenMeasure / columns;

        return itemSize;
    }


    public void notifyDataChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Friend type 1 maps to view type 0 (a normal friend) and type 2 to view type 1 (the More
        // cell). Results must stay below getViewTypeCount.
        return friends.get(position).getType() - 1;
    }

    @Override
    public View getView(int position, View listItem, ViewGroup parent) {
        View view = listItem;

        // The More cell is inflated anew every time and has no holder tag. The view recycler keeps
        // views by type, so friend rows are only handed views that carry a FriendViewHolder.
        if (getItemViewType(position) == 1) {
            view = inflater.inflate(R.layout.friend_item, parent, false);
            ((ImageView) view.findViewById(R.id.friend_image)).setImageResource(R.color.top_label_filter_color);
            ((ImageView) view.findViewById(R.id.friend_default_image)).setImageResource(R.drawable.ic_more_friends);
            ((TextView) view.findViewById(R.id.friend_name)).setText("More");

            RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.image_container);
            ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
            params.height = getItemSize() - (activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_margin) * 2);
            params.width = getItemSize() - (activity.getResources().getDimensionPixelSize(R.dimen.artist_details_friend_item_margin) * 2);
            imageContainer.setLayoutParams(params);

            // No holder is passed, so this uses the imageRatio already measured by a friend row
            // for the height.
            resizeItem(view);

            view.setOnClickListener(new MoreFriendsClickListener(this));

        } else {

            FriendViewHolder holder;

            if (listItem == null) {
                view = inflater.inflate(R.layout.friend_item, parent, false);
                holder = new FriendViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (FriendViewHolder) listItem.getTag();
            }

            Friend friend = getFriend(position);
            holder.getImageView().setVisibility(View.VISIBLE);
            holder.getDefaultImageView().setVisibility(View.INVISIBLE);


            String name = friend.getName();
            holder.getNameView().setText(name);

            String id = friend.getNetworkId();
            // Only Facebook friends with a network id get a picture, requested at the current cell
            // size in both dimensions.
            if (!TextUtils.isEmpty(id) && "fb".equals(friend.getNetworkType())) {
                String url = String.format("http://graph.facebook.com/%s/picture?type=large&width=%s&height=%s", id, String.valueOf(getItemSize()), String.valueOf(getItemSize()));

                holder.getImageView().setMaskBitmap(maskBitmap);
                holder.getImageView().setItemSize(getItemSize());
                holder.getImageView().setImageUrl(url, FestivalApp.getImageLoader());
            } else {
                // A recycled row drops the previous friend's picture.
                holder.getImageView().setImageUrl(null, FestivalApp.getImageLoader());
            }

            resizeItem(view, holder);

            // Friend cells take no taps; this drops any listener the reused view held.
            view.setOnClickListener(null);

        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // A second view type is declared only when extra friends exist, which is when a More cell
        // can appear.
        return extraFriends != null && extraFriends.size() > 0 ? 2 : 1;
    }

    public interface FriendsChangedListener {
        public void onDataChanged();
    }

    private static class FriendViewHolder {
        public RelativeLayout imageContainer;
        public TextView nameView;
        public MaskedNetworkImageView imageView;
        public ImageView defaultImageView;

        public FriendViewHolder(View view) {
            imageContainer = (RelativeLayout) view.findViewById(R.id.image_container);
            nameView = (TextView) view.findViewById(R.id.friend_name);
            imageView = (MaskedNetworkImageView) view.findViewById(R.id.friend_image);
            defaultImageView = (ImageView) view.findViewById(R.id.friend_default_image);
        }

        public RelativeLayout getImageContainer() {
            return imageContainer;
        }

        public TextView getNameView() {
            return nameView;
        }

        public MaskedNetworkImageView getImageView() {
            return imageView;
        }

        public ImageView getDefaultImageView() {
            return defaultImageView;
        }
    }

}
