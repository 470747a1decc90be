/*
 * Shows one gallery photo as a centred square under a "position from total" header, with Facebook
 * and Twitter share buttons. The caller must set the item, position and total before the view is
 * created, since onCreateView reads the item's image URL and the position right away. The image
 * loads through the app's image loader, with the placeholder drawable used both while loading and
 * on error. A boolean resource decides whether the frame image shows. Both share buttons use one
 * ShareClickListener, which reads the item back through getItem.
 */
package nl.galnolio.android.core.fragments.photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.GalleryItem;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class GalleryDetailFragment extends BaseShareFragment {
    private GalleryItem item;
    private NetworkImageView photoView;
    private ImageView border;
    private TextView headerView;
    private TextView shareHeader;
    private TextView shareMessage;
    private Button facebookButton;
    private Button twitterButton;
    private int position;


    private int total;

    /**
     * Makes the photo a square whose side is the screen width minus the margin on each side; a
     * 1080 px screen with a 24 px margin gives 1032 x 1032. The square is centred horizontally
     * below the header.
     */
    private void setupImageLayout() {
        int margin = getResources().getDimensionPixelSize(R.dimen.camera_margin_all);
        final int imageSize = getCameraActivity().getScreenWidth()- (margin * 2);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.BELOW, R.id.gallery_header);

        photoView.setLayoutParams(params);
    }


    /**
     * Package-visible so ShareClickListener builds its share data from the same item this view
     * shows.
     */
    final GalleryItem getItem() {
        return item;
    }

    public void setItem(GalleryItem item) {
        this.item = item;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(final int total) {
        this.total = total;
    }


    @Override
    public String getScreenName() {
        // The same screen name that PhotoGalleryFragment returns.
        return "photos";
    }


    public int getPosition() {
        return position;
    }


    public void setPosition(final int position) {
        this.position = position;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.gallery_details_fragment, container, false);

        photoView = (NetworkImageView) v.findViewById(R.id.gallery_image);
        photoView.setDefaultImageResId(R.drawable.photo_placeholder);
        photoView.setErrorImageResId(R.drawable.photo_placeholder);
        // The URL is read once here; setting a new item afterwards does not reload the image.
        photoView.setImageUrl(getItem().getImageUrl(), FestivalApp.getImageLoader());

        border = (ImageView)v.findViewById(R.id.gallery_image_border);
        // Hidden with GONE rather than INVISIBLE, so the frame takes up no layout space when
        // turned off.
        border.setVisibility(getResources().getBoolean(R.bool.gallery_border_visible) ? View.VISIBLE : View.GONE);

        headerView = (TextView)v.findViewById(R.id.gallery_header);
        headerView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.GALLERY_DETAILS_HEADER));
        // Shows "position from N". N is the gallery's total count (the server "count") when it is above
        // zero, else this page's total; position 3 with count 40 gives "3 from 40". Position is
        // shown exactly as set.
        headerView.setText(getPosition() + " from " + (getPhotoGalleryFragment().getTotalCount() > 0 ? getPhotoGalleryFragment().getTotalCount() : getTotal()));

        shareHeader = (TextView)v.findViewById(R.id.share_header);
        shareHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.GALLERY_DETAILS_SHARE_HEADER));

        setHasOptionsMenu(true);

        shareMessage = (TextView) v.findViewById(R.id.share_message);
        shareMessage.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.GALLERY_DETAILS_SHARE_TEXT));

        facebookButton = (Button)v.findViewById(R.id.btn_share_fb);
        twitterButton = (Button)v.findViewById(R.id.btn_share_twitter);

        facebookButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_SHARE_BUTTON));
        twitterButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.PHOTO_SHARE_BUTTON));

        // One listener serves both buttons and tells them apart by view id.
        final ShareClickListener listener = new ShareClickListener(this);
        facebookButton.setOnClickListener(listener);
        twitterButton.setOnClickListener(listener);

        // Replaces the photo view's layout params from the XML, so size and placement come from
        // code.
        setupImageLayout();

        return v;
    }



}
