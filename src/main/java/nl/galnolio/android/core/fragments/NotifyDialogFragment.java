/*
 * Shows a dialog, not cancelable by default, announcing an artist's performance on a stage. It
 * reads performance, artist and stage data from its arguments. It shows the artist photo, loaded
 * through Volley's `ImageLoader` and masked, and plays the default notification sound. OK opens
 * the performance in `StartActivity`. Back or Escape dismisses the dialog and finishes the host
 * activity. `NotifyImageListener` shares `maskBitmap` and `notifyImage` to set the image when a
 * load completes.
 */
package nl.galnolio.android.core.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.StartActivity;
import nl.galnolio.android.core.utils.ImageUtils;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class NotifyDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    public static final String TAG = NotifyDialogFragment.class.getSimpleName();

    private View rootView;
    /**
     * This field and `maskBitmap` are package-private so that `NotifyImageListener` can write the
     * masked bitmap into this view.
     */
    ImageView notifyImage;

    Bitmap maskBitmap;

    private String performanceId;
    private String artistId;

    /**
     * The bundle must hold the "extra…" keys that `onCreateView` reads; any missing string comes
     * back as null.
     */
    public static NotifyDialogFragment newInstance(Bundle args) {
        NotifyDialogFragment f = new NotifyDialogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * This listener is built at field initialization, so it is bound to this fragment before any
     * image load starts.
     */
    private ImageLoader.ImageListener imageListener = new NotifyImageListener(this);

    private void loadArtistImage(String imageUrl) {
        // Volley calls `onResponse` at once with `isImmediate` true. On a cache hit the bitmap is
        // available both there and here. On a miss it is null in both places, and a later response
        // sets the image.
        ImageLoader.ImageContainer imageContainer = FestivalApp.getImageLoader().get(imageUrl, imageListener);
        if (imageContainer != null) {
            Bitmap bitmap = imageContainer.getBitmap();
            if (bitmap != null) {
                bitmap = ImageUtils.applyMask(bitmap, maskBitmap);
                notifyImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The host activity must be a `StartActivity`, or this cast throws `ClassCastException`.
     */
    @Override
    public void onClick(View v) {
        ((StartActivity) getActivity()).openPerformance(performanceId, artistId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back is handled by `onKey`, which the dialog still calls while it is not cancelable.
        setCancelable(false);

        // The mask is decoded in `onCreate` so that it exists before `onCreateView` starts the
        // image load that uses it.
        maskBitmap = BitmapFactory.decodeResource(FestivalApp.getAppContext().getResources(), R.drawable.artists_list_mask);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing 0, 0 turns off the activity's transition animation when the dialog appears.
        getActivity().overridePendingTransition(0, 0);

        performanceId = getArguments().getString("extraPerformanceId");
        artistId = getArguments().getString("extraArtistId");
        String artistName = getArguments().getString("extraArtistName");
        String artistPhotoUrl = getArguments().getString("extraArtistPhotoUrl");
        String stageName = getArguments().getString("extraStageName");

        rootView = inflater.inflate(R.layout.notify_fragment_dialog, container, false);

        TextView notificationTitle = (TextView) rootView.findViewById(R.id.notify_text);
        notificationTitle.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_LIST_NAME));
        // The format string takes the artist name first and the stage name second; a null value is
        // printed as "null".
        notificationTitle.setText(String.format(getString(R.string.notification_msg), artistName, stageName));

        Button okButton = (Button) rootView.findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

        notifyImage = (ImageView) rootView.findViewById(R.id.notify_image);
        loadArtistImage(artistPhotoUrl);

        getDialog().setTitle(getString(R.string.app_name));
        getDialog().setOnKeyListener(this);


        // A sound plays each time the view is created. Any exception, including one from a null
        // `Ringtone`, is only printed, so the dialog still shows.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    dismiss();
                    // The host activity is finished as well. Calling `overridePendingTransition`
                    // after `finish` suppresses its exit animation.
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
