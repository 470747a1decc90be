/*
 * Inflates a row with a name, an icon and a clickable overlay, and shows the icon for the checked
 * or unchecked state. updateIcon picks the icon from the checked flag and the two URLs and
 * requests it through the app's image loader. Later responses reach iconView through
 * RsvpImageListener. Taps on the overlay go through RsvpItemClickListener to the registered
 * RsvpListener, with the id and code. The URL setters do not refresh the icon, so setChecked is
 * what applies them.
 */
package nl.galnolio.android.core.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class RsvpItemView extends RelativeLayout
{

    public interface RsvpListener
    {
        void onRsvpClicked(String rsvpId, int rsvpCode);
    }

    private TextView nameView;
    /**
     * Package-private so RsvpImageListener can set the loaded bitmap.
     */
    ImageView iconView;
    private String rsvpId;
    private int rsvpCode;
    private String iconUrl;
    private String unselectedIconUrl;
    private View overlay;

    private RsvpListener listener;


    private boolean checked = false;
    private Context context;
    /**
     * Saturation 0 makes the icon gray; used when unchecked and no unchecked icon URL is set.
     */
    private final ColorMatrixColorFilter grayFilter;

    public RsvpItemView(Context context)
    {
        this(context, null);
    }

    public RsvpItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RsvpItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(false);

        // Inflates into this layout, so the views looked up in initViews are its children.
        LayoutInflater.from(context).inflate(R.layout.rsvp_list_item, this, true);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);
        initViews();

    }

    /**
     * Field initializers run right after super(), so this listener exists before the constructor
     * body calls initViews and updateIcon.
     */
    ImageLoader.ImageListener imageListener = new RsvpImageListener(this);
    private ImageContainer iconRequest;

    /**
     * Does nothing while no listener is set.
     */
    final void notifyListener(String id, int code)
    {
        if (listener != null)
        {
            listener.onRsvpClicked(id, code);
        }
    }

    private void initViews()
    {
        nameView = (TextView) findViewById(R.id.rsvp_name);
        nameView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_RSVP_ITEM));
        iconView = (ImageView) findViewById(R.id.rsvp_image);
        overlay = findViewById(R.id.overlay);
        // The overlay, not this view, receives the clicks.
        overlay.setOnClickListener(new RsvpItemClickListener(this));
        updateIcon();
    }

    public boolean isChecked()
    {
        return checked;
    }

    public void updateIcon()
    {
        // An icon request still out for the previous state must not overwrite this one.
        if (iconRequest != null) iconRequest.cancelRequest();
        if (isChecked())
        {
            // The container's bitmap is null unless the image is already cached, and the listener
            // sets it when loading finishes. The request is kept so the next update can cancel it.
            ImageContainer imageContainer = iconRequest = FestivalApp.getImageLoader().get(iconUrl, imageListener);
            Bitmap bitmap = imageContainer.getBitmap();
            iconView.setImageBitmap(bitmap);
            iconView.clearColorFilter();

        } else if (!TextUtils.isEmpty(unselectedIconUrl))
        {
            ImageContainer imageContainer = iconRequest = FestivalApp.getImageLoader().get(unselectedIconUrl, imageListener);
            Bitmap bitmap = imageContainer.getBitmap();
            iconView.setImageBitmap(bitmap);
            iconView.clearColorFilter();
        } else
        {
            // Without an unchecked URL, the current image stays and is only grayed.
            iconView.setColorFilter(grayFilter);
        }
    }

    public int getRsvpCode()
    {
        return rsvpCode;
    }

    public String getRsvpId()
    {
        return rsvpId;
    }

    public String getRsvpName()
    {
        return nameView.getText().toString();
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
        updateIcon();
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public void setListener(RsvpListener listener)
    {
        this.listener = listener;
    }

    public void setRsvpCode(int rsvpCode)
    {
        this.rsvpCode = rsvpCode;
    }

    public void setRsvpId(String rsvpId)
    {
        this.rsvpId = rsvpId;
    }

    public void setRsvpName(String rsvpName)
    {
        nameView.setText(rsvpName);
    }

    public void setUnselectedIconUrl(String unselectedIconUrl)
    {
        this.unselectedIconUrl = unselectedIconUrl;
    }
}
