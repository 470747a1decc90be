/*
 * Shows one artist's full biography. onCreateView inflates the layout, applies fonts and colours,
 * sizes the name header to the action-bar height and wires the two share buttons.
 * onActivityCreated then loads the artist whose id is in the "id" argument and fills the name and
 * info views. The header height is set once inside onCreateView and again by FullBioHeaderResizer,
 * which is posted to the handler. getScreenId runs the same database query, so the artist field is
 * set by whichever of it and onActivityCreated runs first. The share buttons build their messages
 * from that loaded artist.
 */
package nl.galnolio.android.core.fragments.artists;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.components.JustifiedTextView;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.ShareText;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class ArtistFullBioFragment extends BaseFilterFragment implements View.OnClickListener {

    /**
     * Package-private so FullBioHeaderResizer can change its layout height.
     */
    TextView nameView;
    /**
     * Loaded from the database by getScreenId or onActivityCreated; onClick and getShareMessage
     * read it.
     */
    private Artist artist;
    private JustifiedTextView infoView;

    private ImageButton shareFbButton;
    private ImageButton shareTwitterButton;
    private MainActivity mainActivity;

    private String getShareMessage(Artist artist) {
        // The format resource receives the artist name as its first argument and the share URL as
        // its second, so its placeholders must expect them in that order.
        return String.format(getResources().getString(R.string.artist_full_bio_default_share_msg), artist.getName(), artist.getShareUrl());
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public String getScreenId() {
        // Stays null when the query throws, so callers then get null as the screen id.
        String id = null;
        try {
            final String artistId = getArguments().getString("id");
            artist = FestivalApp.getDbHelper().getArtistDao().queryForId(artistId);
            // For an artist named "Band", the id becomes "artistFullBio-Band".
            id = "artistFullBio-" + artist.getName();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity = getMainActivity();
        final Bundle arguments = getArguments();
        // Without arguments nothing is loaded, and the name and info views keep their layout text.
        if (arguments != null) {
            final String id = arguments.getString("id");
            try {
                artist = FestivalApp.getDbHelper().getArtistDao().queryForId(id);
                // nameView and infoView were assigned in onCreateView, which the fragment
                // lifecycle runs before onActivityCreated.
                nameView.setText(artist.getName());
                infoView.setText(artist.getInfo());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_share_fb) {
            // The last argument is a tracking label such as "shareOnFacebook - fullBio:Band"; the
            // fourth argument is passed as null.
            shareOnFacebook(new InfoRecord(artist.getShareUrl(), getShareMessage(artist), artist.getName(), null, "shareOnFacebook - fullBio:" + artist.getName()));
        } else if (id == R.id.btn_share_twitter) {
            // Uses the same message text as the btn_share_fb branch, with its own label prefix.
            shareOnTwitter(new ShareText("shareOnTwitter - fullBio:" + artist.getName(), getShareMessage(artist)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Of the four items touched here, only the info action stays visible on this screen.
        menu.findItem(R.id.action_info).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.artist_full_bio_fragment, container, false);
        setButtonVisibility(true, false);

        nameView = (TextView) view.findViewById(R.id.artist_name);
        nameView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FULL_BIO_NAME));

        final TypedValue tv = new TypedValue();
        // When the theme does not define actionBarSize, the name view keeps the height from its
        // layout.
        if (getMainActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            // The cast requires the name view's parent in artist_full_bio_fragment to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            lp.height = actionBarHeight;
            nameView.setLayoutParams(lp);
        }

        infoView = (JustifiedTextView) view.findViewById(R.id.artist_info);
        infoView.setTextColor(getResources().getColor(R.color.full_bio_info_text_color));
        infoView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FULL_BIO_INFO));

        TextView shareFb = (TextView) view.findViewById(R.id.share_fb);
        TextView shareTwitter = (TextView) view.findViewById(R.id.share_twitter);

        shareFb.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.SOCIAL_BUTTON_TITLE));
        shareTwitter.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.SOCIAL_BUTTON_TITLE));

        shareFb.setTextColor(getResources().getColor(R.color.full_bio_info_text_color));
        shareTwitter.setTextColor(getResources().getColor(R.color.full_bio_info_text_color));

        shareFbButton = (ImageButton) view.findViewById(R.id.btn_share_fb);
        shareTwitterButton = (ImageButton) view.findViewById(R.id.btn_share_twitter);
        shareFbButton.setOnClickListener(this);
        shareTwitterButton.setOnClickListener(this);
        // The runnable runs on a later message-loop pass, after onCreateView has returned, and
        // sizes the header again using the platform attribute android.R.attr.actionBarSize.
        new Handler().post(new FullBioHeaderResizer(this));
        // The shared filter button is hidden while this screen is showing.
        getMainActivity().getFilterButton().setVisibility(View.GONE);
        setActionBarTitle(getResources().getString(R.string.artists_full_bio_title));
        setHasOptionsMenu(true);
        // Locks this screen to portrait.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return view;
    }
}
