/*
 * Shows one news article loaded from the database by its "_id" argument. It displays the title, a
 * capitalized publication date, an optional photo, the HTML description and, when the video URL
 * yields a YouTube id, an embedded player. onCreateView binds the views and the player fragment,
 * then onActivityCreated fills them, so it relies on that order. The loaded News is kept in a
 * field that onClick later uses to build Facebook and Twitter shares, and releaseVideo lets
 * callers tear down the player fragment on its own.
 */
package nl.galnolio.android.core.fragments.news;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.sql.SQLException;
import java.text.SimpleDateFormat;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.News;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.ShareText;
import nl.galnolio.android.core.utils.TypefaceHelper;

/**
 * This class is the details Fragment for a News item.
 */
public class NewsDetailFragment extends BaseFilterFragment implements
        android.view.View.OnClickListener, VideoReleaser {

    /**
     * UI element that contains the title for the fragment.
     */
    private TextView titleView;
    /**
     * UI element that contains the date for the fragment.
     */
    private TextView dateView;
    /**
     * UI element that contains the news description for the fragment.
     */
    private WebView webView;

    /**
     * Button that triggers the share to facebook.
     */
    private ImageButton shareFacebookButton;
    /**
     * Button that triggers the share to twitter.
     */
    private ImageButton shareTwitterButton;

    /**
     * UI element that contains the news photo for the fragment.
     */
    private NetworkImageView photoView;
    /**
     * UI element that contains the video fragment.
     */
    private YouTubePlayerSupportFragment videoFragment;
    /**
     * Holds the player fragment; it is hidden when the article has no usable video.
     */
    private FrameLayout videoContainer;
    /**
     * Set by onActivityCreated and by getScreenId. onClick reads it, so a share click assumes one
     * of them has loaded the article.
     */
    private News news;

    private final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.1.2; Chrome/26.0.1410.58 Mobile Safari/537.31";

    public NewsDetailFragment() {

    }

    private String buildShareMessage(News news) {
        // Fills the news_details_default_share_msg format with the title and then the share URL,
        // in that order.
        return String.format(getResources().getString(R.string.news_details_default_share_msg), news.getTitle(), news.getShareUrl());
    }

    @Override
    public String getScreenName() {
        return "news_details";
    }

    @Override
    public String getScreenId() {

        // Queries the database for the article and also replaces the news field. A title "Lineup"
        // gives "newsDetails-Lineup"; if the query throws, the result is null.
        String id = null;
        try {
            news = FestivalApp.getDbHelper().getNewsDao().queryForId(getArguments().getString("_id"));
            id = "newsDetails-" + news.getTitle();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }

        return id;
    }

    @Override
    public void releaseVideo() {

        // An IllegalStateException from the transaction is caught and ignored, so in that case the
        // player stays in place.
        try {
            YouTubePlayerSupportFragment fragment = (YouTubePlayerSupportFragment) getChildFragmentManager()
                    .findFragmentById(R.id.video_fragment);

            if (fragment != null) {
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();
                // Runs the removal at once instead of waiting for the next main-thread pass, so
                // the player is gone when this method returns.
                getChildFragmentManager().executePendingTransactions();
            }
        } catch (IllegalStateException e) {
        }
    }

    private void initVideo(YouTubePlayerSupportFragment videoFragment, String videoId) {
        final int currentAPIVersion = Build.VERSION.SDK_INT;

        // Below Honeycomb a plain view is laid over the player, so taps go to VideoOpenListener,
        // which opens PlayerActivity, instead of reaching the embedded player.
        if (currentAPIVersion < Build.VERSION_CODES.HONEYCOMB) {
            View clickOverlay = new View(getActivity());
            clickOverlay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            videoContainer.addView(clickOverlay);

            clickOverlay.setOnClickListener(new VideoOpenListener(this, videoId));
        }

        // The player is initialized with the google_api_key resource. YouTubeInitListener loads
        // the video once initialization succeeds and gets the API level for its own pre-Honeycomb
        // handling.
        videoFragment.initialize(getResources().getString(R.string.google_api_key), new YouTubeInitListener(this, videoId, currentAPIVersion));
    }

    /**
     * Returns null for an empty url, for the text "null" in any case, for a url without a host,
     * or for a host that matches neither check.
     */
    private String extractVideoId(String url) {
        String id = null;

        if (!TextUtils.isEmpty(url) && !"null".equalsIgnoreCase(url)) {
            Uri uri = Uri.parse(url);

            // Any host containing "youtube" takes the id from the v query parameter, so
            // youtube.com/watch?v=abc gives abc; a missing v gives null.
            if (uri.getAuthority() != null && uri.getAuthority().contains("youtube")) {
                id = uri.getQueryParameter("v");
            } else if (uri.getAuthority() != null && uri.getAuthority().contains("youtu.be")) {
                // For youtu.be links the id is the path without its leading slash: /abc becomes
                // abc.
                id = uri.getPath().substring(1, uri.getPath().length());
            }
        }
        return id;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");

        Bundle args = getArguments();


        try {
            // Without arguments the views keep their layout defaults and news stays as it was.
            if (args != null) {

                news = FestivalApp.getDbHelper().getNewsDao().queryForId(args.getString("_id"));

                String photoUrl = news.getPhotoUrl();
                if (!TextUtils.isEmpty(photoUrl)) {
                    photoView.setImageUrl(photoUrl, FestivalApp.getImageLoader());
                    photoView.setVisibility(View.VISIBLE);
                } else {
                    photoView.setVisibility(View.GONE);
                }
                // Placeholder that the NetworkImageView shows until its image is loaded.
                photoView.setDefaultImageResId(R.drawable.gallery_item_cropped);

                titleView.setText(news.getTitle());
                String date = sdf.format(news.getPublicationDate());
                // Upper-cases only the first character of the formatted date, for locales whose
                // month names start in lowercase.
                dateView.setText(date.substring(0, 1).toUpperCase() + date.substring(1));


                // Overview mode zooms out so wide description content fits the screen width.
                webView.getSettings().setLoadWithOverviewMode(true);
                // The asset base URL lets relative links in the description resolve to the app's
                // bundled assets.
                webView.loadDataWithBaseURL("file:///android_asset/", news.getDescription(), "text/html", "utf-8", null);

                String videoId = extractVideoId(news.getVideoUrl());
                // Only a recognised YouTube id shows and starts the player; anything else hides
                // the container.
                if (videoId != null) {
                    videoContainer.setVisibility(View.VISIBLE);
                    initVideo(videoFragment, videoId);
                } else {
                    videoContainer.setVisibility(View.GONE);
                }
            }
        } catch (SQLException e) {
            // A database error is only printed, and the views stay unfilled.
            e.printStackTrace();
        }

    }

    /**
     * Onclick event for the share buttons.
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The Facebook record takes the article's share URL, the filled share message, the title,
        // a null fourth value and a label naming the article.
        if (id == R.id.btn_share_fb) {

            shareOnFacebook(new InfoRecord(
                    news.getShareUrl(),
                    buildShareMessage(news),
                    news.getTitle(),
                    null,
                    "shareOnFacebook - news:" + news.getTitle()));
        } else if (id == R.id.btn_share_twitter) {
            // Twitter gets a label and the same share message used for Facebook.
            shareOnTwitter(new ShareText("shareOnTwitter - news:" + news.getTitle(), buildShareMessage(news)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_info).setVisible(true);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_location).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container without attaching it; the fragment manager adds the view.
        View view = inflater.inflate(R.layout.news_details_fragment, container,
                false);

        setButtonVisibility(true, false);
        titleView = (TextView) view.findViewById(R.id.news_title);
        titleView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                TypefaceHelper.TextPlace.NEWS_DETAILS_TITLE));

        dateView = (TextView) view.findViewById(R.id.date);
        dateView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                TypefaceHelper.TextPlace.NEWS_DETAILS_DATE));

        webView = (WebView) view.findViewById(R.id.webView);
        // Looked up here so onActivityCreated can show or hide it and add the pre-Honeycomb
        // overlay.
        videoContainer = (FrameLayout) view.findViewById(R.id.video);
        // The player fragment is looked up through the child fragment manager by id.
        videoFragment = (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.video_fragment);
        photoView = (NetworkImageView) view.findViewById(R.id.photo);

        ((TextView) view.findViewById(R.id.share_fb)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                TypefaceHelper.TextPlace.NEWS_DETAILS_SHARE));

        ((TextView) view.findViewById(R.id.share_twitter)).setTypeface(FestivalApp.getTypefaceHelper().getTypeface(
                TypefaceHelper.TextPlace.NEWS_DETAILS_SHARE));

        shareFacebookButton = (ImageButton) view.findViewById(R.id.btn_share_fb);
        shareTwitterButton = (ImageButton) view.findViewById(R.id.btn_share_twitter);

        // This fragment is the click listener for both share buttons; onClick tells them apart by
        // id.
        shareFacebookButton.setOnClickListener(this);
        shareTwitterButton.setOnClickListener(this);

        getMainActivity().getFilterButton().setVisibility(View.GONE);

        setHasOptionsMenu(true);
        setActionBarTitle(getString(R.string.news_title));

        return view;
    }
}
