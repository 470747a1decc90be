/*
 * Shows one artist, and optionally one of its performances, from the local database. The screen
 * has the user's RSVP choices, the performance rows, the friends' RSVP grids, the attendee count
 * and the recommended artists. onCreateView binds every view. onActivityCreated then builds the
 * inflater and date formats and calls loadArtist, which reads the bundle ids, fills the views and
 * starts the network fetches. Helper classes in the same package hold a reference to this
 * fragment; they report results back by writing its package-private fields and calling methods
 * such as setGridAdapter, buildFriendsAdapter and loadRecommendedArtists. The user's choice is
 * held in pendingRsvpId until savePendingRsvp writes it to the performance or artist row.
 */
package nl.galnolio.android.core.fragments.artists;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.adapters.ArtistRecommendationAdapter;
import nl.galnolio.android.core.adapters.FriendsAdapter;
import nl.galnolio.android.core.components.RsvpItemView;
import nl.galnolio.android.core.db.models.Artist;
import nl.galnolio.android.core.db.models.Friend;
import nl.galnolio.android.core.db.models.Performance;
import nl.galnolio.android.core.db.models.RsvpStatus;
import nl.galnolio.android.core.db.models.Stage;
import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.TypefaceHelper;
import nl.galnolio.android.core.utils.network.ApiClient;
import nl.galnolio.android.core.utils.reminder.ArtistReminderTask;
import nl.galnolio.android.core.utils.reminder.PerformanceReminderStub;
import nl.galnolio.android.core.utils.reminder.ReminderTaskBase;

import org.json.JSONObject;

/**
 * Class that shows details about an artist or one of its performances.
 *
 * Allows setting the user's RSVP status and shows the RSVP states of his friends
 * and a list of recommended artists.
 */
public class ArtistDetailsFragment extends BaseFilterFragment {

    final static String TAG = ArtistDetailsFragment.class.getSimpleName();

    /**
     * Artist read in loadArtist; it is also replaced by getScreenId, which reads the same "id"
     * argument again.
     */
    Artist artist;
    /**
     * Set to the performance named by "performance_id", or to null when the bundle has none, so
     * each load clears the previous one.
     */
    Performance performance;

    /**
     * Non-null after populateRsvpButtons only when the performance or the artist carries an RSVP
     * status id; loadRecommendedArtists uses this to decide whether to fetch recommendations.
     */
    RsvpStatus rsvpStatus;
    TextView totalCount;

    /**
     * RSVP id that savePendingRsvp writes to the database only when it is non-empty; loadArtist resets
     * it to null so a choice made for one artist is never stored on the next.
     */
    String pendingRsvpId;

    LinearLayout friendsLikeContainer;
    LinearLayout friendsMaybeContainer;
    LinearLayout friendsNoContainer;

    FriendsAdapter friendsMaybeAdapter;
    GridView friendsLikeGrid;
    FriendsAdapter friendsLikeAdapter;
    GridView friendsMaybeGrid;
    FriendsAdapter friendsNoAdapter;
    GridView friendsNoGrid;

    TextView nameView;
    NetworkImageView artistImage;
    LoginButton loginButton;

    GridView recommendedGrid;
    private TextView recommendedHeader;

    private LinearLayout rsvpContainer;
    private LinearLayout performanceSection;
    LinearLayout myRsvpContainer;
    private LinearLayout friendsContainer;
    private LinearLayout performanceContainer;
    private LinearLayout facebookLogoutContainer;

    private View focusView;
    private ScrollView scrollContainer;

    ArtistRecommendationAdapter recommendedAdapter;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * Listener objects are built with a reference to this fragment, so they can act on its fields
     * after a selection, a grid change or a load-more request.
     */
    RsvpItemView.RsvpListener rsvpListener = new RsvpSelectionListener(this);

    FriendsAdapter.FriendsChangedListener friendsMaybeListener = new MaybeFriendsRefresher(this);
    FriendsAdapter.FriendsChangedListener friendsNoListener = new NoFriendsRefresher(this);
    FriendsAdapter.FriendsChangedListener friendsLikeListener = new LikeFriendsRefresher(this);
    private ArtistRecommendationAdapter.OnLoadMoreListener recommendedListener = new RecommendedLoadMoreListener(this);
    private int itemHeight;
    private int containerHeight;
    private String scope;

    private ColorMatrixColorFilter greyFilter;
    /**
     * Height in pixels for the recommended grid; 0 means it is not known yet, and loadArtist then
     * skips applyGridHeight.
     */
    int gridHeight;
    boolean rsvpRequestSucceeded;
    /**
     * Code matched against the scheduler's pending reminder codes; loadArtist resets it to -1 for
     * each new artist.
     */
    int reminderCode;

    private int screenSize;
    private Button bioButton;
    private Button spotifyButton;

    /**
     * Factory method that adds fake friend if friends do not fit
     *
     * @param friends - list of users friends
     * @param numCols - number of columns to display
     * @return list adapter with optional 'more' item
     */
    FriendsAdapter buildFriendsAdapter(List<Friend> friends, int numCols) {
        // With 4 columns and 6 friends, the first branch shows friends 0 to 2 plus one 'more'
        // item, and passes friends 3 to 5 as the hidden set. numCols must be at least 1, because
        // with 0 and a non-empty list subList(0, -1) throws.
        FriendsAdapter friendAdapter = null;
        if (friends.size() > numCols) {
            List<Friend> displayFriends = new ArrayList<>();
            // The copy keeps the hidden-set subList apart from the caller's list, so changes to
            // the caller's list do not reach the adapter.
            List<Friend> fullSet = new ArrayList<>();
            fullSet.addAll(friends);
            displayFriends.addAll(fullSet.subList(0, numCols - 1));
            Friend fakeFriend = new Friend();

            // placeholder values for the 'more' item
            fakeFriend.setName("fake");
            fakeFriend.setNetworkType("fake");
            fakeFriend.setNetworkId("fake");
            fakeFriend.setType(2);
            displayFriends.add(fakeFriend);

            friendAdapter = new FriendsAdapter(FestivalApp.getAppContext(), getMainActivity(), displayFriends, fullSet.subList(numCols - 1, fullSet.size()), numCols);

        } else {
            // When everything fits in one row the adapter gets no hidden set, and so no 'more'
            // item.
            friendAdapter = new FriendsAdapter(FestivalApp.getAppContext(), getMainActivity(), friends, null, numCols);
        }

        return friendAdapter;
    }

    /**
     * Factory method builds rsvp option view responsive for user attendance selection.
     *
     * @param rsvpStatusLabel - rsvp state descriptive label
     * @param icon - url image for checked button
     * @param unselectedIcon - unchecked rsvp image url
     * @param selected - whether view should be checked as default
     * @param rsvpStatusId - database identifier
     * @param rsvpStatusCode - rsvp code
     *
     * @return created RSVP specific view item
     */
    private RsvpItemView createRsvpView(String rsvpStatusLabel, String icon, String unselectedIcon, boolean selected, String rsvpStatusId, int rsvpStatusCode) {
        // Each option fills the container's height and shares its width equally with the other
        // options, because every view gets weight 1.
        RsvpItemView rsvp = new RsvpItemView(getMainActivity());
        rsvp.setRsvpId(rsvpStatusId);
        rsvp.setRsvpCode(rsvpStatusCode);
        rsvp.setRsvpName(rsvpStatusLabel);
        rsvp.setIconUrl(icon);
        rsvp.setUnselectedIconUrl(unselectedIcon);
        rsvp.setChecked(selected);
        rsvp.setListener(rsvpListener);

        LinearLayout.LayoutParams lpRsvpChoice = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lpRsvpChoice.weight = 1;
        rsvp.setLayoutParams(lpRsvpChoice);
        return rsvp;
    }

    void setGridAdapter(GridView grid, FriendsAdapter adapter) {
        // The old adapter is detached before the height changes, and the new one is attached only
        // after the final size is set.
        grid.setAdapter(null);
        // The grid must sit in a LinearLayout, or this cast throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) grid.getLayoutParams();

        // set grid height based on number of columns.
        int itemCount = (adapter.getCount() / adapter.getColumns()) + ((adapter.getCount() % adapter.getColumns() > 0) ? 1 : 0);
        // Rows are the item count rounded up: 7 items in 4 columns give 1 + 1 = 2 rows, so the
        // height is 2 * itemHeight. getColumns must not be 0, or the division throws. The
        // height stays 0 until setItemHeight is called.
        layoutParams.height = itemCount * itemHeight;
        grid.setLayoutParams(layoutParams);
        grid.setAdapter(adapter);
    }

    private void addPerformanceView(Performance p) {
        View performanceItem = inflater.inflate(R.layout.performance_list_item, performanceContainer, false);

        TextView performanceDate = (TextView) performanceItem.findViewById(R.id.details_performance_date);
        // The date line is formatted from the day's start millis, while the time line uses the
        // performance's own start time.
        Date startTime = new Date(p.getStartTime());
        Date dayStarts = new Date(p.getDateInMillis());
        performanceDate.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_PERFORMANCE_ITEM));
        performanceDate.setText(dateFormat.format(dayStarts));

        TextView performanceStage = (TextView) performanceItem.findViewById(R.id.details_performance_stage);
        performanceStage.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_PERFORMANCE_ITEM));
        try {
            String stageId = p.getStageId();
            // With an empty stage id, a stage id missing from the table, or a query error, the
            // stage text keeps its layout default; the row is still added.
            if (!TextUtils.isEmpty(stageId)) {
                Stage stage = FestivalApp.getDbHelper().getStageDao().queryForId(stageId);
                if (stage != null) {
                    performanceStage.setText(stage.getName());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        TextView performanceStartTime = (TextView) performanceItem.findViewById(R.id.details_performance_start_time);
        performanceStartTime.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_PERFORMANCE_ITEM));
        performanceStartTime.setText(timeFormat.format(startTime));
        performanceContainer.addView(performanceItem);
    }

    /**
     * Load recommended artists for an artist
     *
     * @param selected - user RSVP state (if present)
     * @param id - identifier of an artist
     */
    void loadRecommendedArtists(RsvpStatus selected, String id) {
        // Recommendations are fetched only when the user has an RSVP status (12 artists, starting
        // at 1); otherwise the grid collapses while the header stays invisible and keeps its
        // space.
        if (selected != null) {
            // Populate listing of recommended artists
            ApiClient.fetchRecommendedArtists(new RecommendedArtistCallback(this), id, 1, 12);

        } else {
            recommendedGrid.setVisibility(View.GONE);
            recommendedHeader.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshFriendsSection() {
        // When logged in, only the logout prompt is hidden; the three friend containers keep
        // whatever visibility they had.
        if (isLoggedIn()) {
            facebookLogoutContainer.setVisibility(View.GONE);

        } else {
            facebookLogoutContainer.setVisibility(View.VISIBLE);
            friendsLikeContainer.setVisibility(View.GONE);
            friendsMaybeContainer.setVisibility(View.GONE);
            friendsNoContainer.setVisibility(View.GONE);
        }

        // Refresh friends rsvp status
        if (artist != null)
            loadFriendsRsvp();
    }

    private void populateRsvpButtons() {
        // Clearing the container and rsvpStatus first keeps the buttons of an earlier artist from
        // piling up.
        myRsvpContainer.removeAllViews();
        rsvpStatus = null;
        try {
            // Options appear in ascending "code" order. A performance's status takes precedence
            // over the artist's, so in performance mode the artist's status is ignored once the
            // performance has one.
            List<RsvpStatus> rsvpStatuses = FestivalApp.getDbHelper().getRsvpStatusDao().queryBuilder().orderBy("code", true).query();
            for (RsvpStatus rsvpStatus : rsvpStatuses) {
                boolean selected = false;

                if (performance != null && !TextUtils.isEmpty(performance.getRsvpStatusId())) {
                    selected = performance.getRsvpStatusId().equals(rsvpStatus.getId());
                    this.rsvpStatus = rsvpStatus;

                } else if (!TextUtils.isEmpty(artist.getRsvpStatusId())) {
                    selected = artist.getRsvpStatusId().equals(rsvpStatus.getId());
                    this.rsvpStatus = rsvpStatus;
                }

                RsvpItemView rsvp = createRsvpView(rsvpStatus.getName(), rsvpStatus.getIconUrl(),
                        rsvpStatus.getUnselectedIconUrl(), selected, rsvpStatus.getId(), rsvpStatus.getCode());

                myRsvpContainer.addView(rsvp);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void loadFriendsRsvp() {
        String contentId = null;
        // In ARTIST mode the artist id is used and the artist must be non-null. Otherwise the
        // performance id is used, or null when there is no performance, and that null is passed to
        // the request unchanged.
        if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
            contentId = artist.getId();
        } else{
            if (performance != null) {
                contentId = performance.getId();
            }
        }
        ApiClient.fetchSocialFriends(new FriendsCallback(this), contentId);
    }

    final void loadAttendeeCount() {
        String contentId = null;
        if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
            contentId = artist.getId();
        } else{
            if (performance != null) {
                contentId = performance.getId();
            }
        }
        // The count is requested with the same content id that loadFriendsRsvp chooses.
        ApiClient.fetchAttendees(new ParticipantsCountCallback(this), contentId);
    }


    private void applyGridHeight() {
        // The recommended grid must sit in a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recommendedGrid.getLayoutParams();
        layoutParams.height = gridHeight;
        recommendedGrid.setLayoutParams(layoutParams);
    }

    final ReminderTaskBase createReminder() {
        // The enable-notifications dialog appears once: only while the initial-change flag is
        // still true and a reminder with this code is already pending, and showing it clears the
        // flag.
        if (SettingsStore.isRsvpInitialChange() && isReminderSet()) {
            SettingsStore.setRsvpInitialChange(false);
            getMainActivity().showEnableNotificationDialog();
        }

        ReminderTaskBase reminderTask = null;

        // Returns null when alert notifications are off, or when not in ARTIST mode and there is
        // no performance; the task type follows the content type.
        if (SettingsStore.isAlertsNotifications()) {
            if (FestivalApp.getContentType().equals(FestivalApp.ContentType.ARTIST)) {
                reminderTask = new ArtistReminderTask(artist.getId(), reminderCode);
            } else {
                if (performance != null) {
                    reminderTask = new PerformanceReminderStub(performance.getId(), reminderCode);
                }
            }
        }

        return reminderTask;
    }

    /**
     * Loops through list of pending reminder identifiers and checks if there is a 'match'.
     */
    private boolean isReminderSet() {
        // A linear scan with an early break; an empty array, or a reminderCode of -1 that no
        // pending entry has, gives false.
        int[] pendingIds = FestivalApp.getReminderScheduler().getReminderRsvpCodes();

        boolean reminderSet = false;
        for (int pendingId : pendingIds) {
            if ( pendingId == reminderCode ) {
                reminderSet = true;
                break;
            }
        }
        return reminderSet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScreenName() {
        return "artist_details";
    }

    /**
     * Preloads content desired for this screen
     * @param bundle that holds caller arguments
     */
    public void loadArtist(Bundle bundle) {
        // The view scrolls back to the top and focus moves to focusView, so a reused fragment does
        // not open a new artist at the old scroll position.
        scrollContainer.fullScroll(ScrollView.FOCUS_UP);
        focusView.requestFocus();
        pendingRsvpId = null;
        reminderCode = -1;
        artistImage.setDefaultImageResId(R.drawable.gallery_item_cropped);
        if (bundle != null) {
            final String artistId = bundle.getString("id");
            final String performanceId = bundle.getString("performance_id");

            scope = bundle.getString("scope");

            View.OnClickListener bioOnClickListener = new FullBioClickListener(this, artistId);
            bioButton.setOnClickListener(bioOnClickListener);

            try {
                // The artist id must exist in the database, because the getName call that follows
                // uses the query result directly.
                this.artist = FestivalApp.getDbHelper().getArtistDao().queryForId(artistId);
                nameView.setText(this.artist.getName());
                String url = artist.getImageUrl();

                if (!TextUtils.isEmpty(performanceId)) {
                    performance = FestivalApp.getDbHelper().getPerformanceDao().queryForId(performanceId);
                    performanceSection.setVisibility(View.VISIBLE);
                    // The rows of an earlier load make way for this performance.
                    performanceContainer.removeAllViews();
                    // The action bar title follows the screen the user came from; any other scope
                    // keeps the current title.
                    if ("from_artist_list".equals(scope)) {
                        setActionBarTitle(getResources().getString(R.string.artists_title));
                    } else if ("from_timetable".equals(scope)) {
                        setActionBarTitle(getResources().getString(R.string.timetable_title));
                    }

                    addPerformanceView(performance);

                } else {
                    performance = null;
                    performanceSection.setVisibility(View.GONE);
                }


                // Order matters here: populateRsvpButtons sets rsvpStatus, which
                // loadRecommendedArtists reads two steps later.
                loadAttendeeCount();
                populateRsvpButtons();

                if (!TextUtils.isEmpty(url)) {
                    artistImage.setImageUrl(url, FestivalApp.getImageLoader());
                }
                loadRecommendedArtists(this.rsvpStatus, this.artist.getId());
                if (gridHeight != 0) {
                    applyGridHeight();
                }

            } catch (SQLException se) {
                se.printStackTrace();
            }
        }
    }

    @Override
    protected void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        // After the Facebook session changes, the friends section is rebuilt to match the new
        // login state.
        super.onSessionStateChanged(session, state, exception);
        refreshFriendsSection();
    }


    public void showRecommended(JSONObject response, GridView gridView) {
        // With more than 4 results the grid shows 3 artists plus a 'more' item, and the rest are
        // the hidden set: 10 artists give 3 shown and 7 hidden. Only in that case is the load-more
        // listener attached.
        List<Artist> artists = Artist.parseRecommendedList(response.optJSONArray("recommended_artists"));
        if (artists != null && artists.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            if (artists.size() > 4) {
                List<Artist> displayArtist = new ArrayList<>();
                List<Artist> fullSet = artists;
                displayArtist.addAll(fullSet.subList(0, 3));
                Artist fakeArtist = new Artist();

                // placeholder values for the 'more' item
                fakeArtist.setName("fake");
                fakeArtist.setImageUrl("fake");
                fakeArtist.setType(2);
                displayArtist.add(fakeArtist);
                recommendedAdapter = new ArtistRecommendationAdapter(getMainActivity(), displayArtist, fullSet.subList(3, fullSet.size()), 4);
                recommendedAdapter.setOnLoadMoreListener(recommendedListener);
            } else {
                recommendedAdapter = new ArtistRecommendationAdapter(getMainActivity(), artists, null, 4);
            }
            gridView.setAdapter(recommendedAdapter);

            gridView.setVisibility(View.VISIBLE);
            recommendedHeader.setVisibility(View.VISIBLE);

        } else {
            // A null or empty list collapses the grid, and the header goes invisible so it keeps
            // its space.
            gridView.setVisibility(View.GONE);
            recommendedHeader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getScreenId() {
        String screenId = null;
        try {
            // Any exception, including a missing artist, is printed and gives a null screen id;
            // the lookup also overwrites the artist field.
            artist = FestivalApp.getDbHelper().getArtistDao().queryForId(getArguments().getString("id"));
            screenId = "artistDetails-" + artist.getName();
        } catch (Exception se) {
            se.printStackTrace();
        }
        return screenId;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    public void savePendingRsvp() {
        try {
            // Nothing is written unless a choice is pending. The performance row is written only
            // in PERFORMANCE mode with a loaded performance; in every other case the artist row is
            // written when an artist exists. createOrUpdate inserts or replaces the row.
            if (!TextUtils.isEmpty(pendingRsvpId) ) {
                FestivalApp.getDbHelper().getPerformanceDao();

                if (FestivalApp.getContentType().equals(FestivalApp.ContentType.PERFORMANCE) && performance != null) {
                    performance.setRsvpStatusId(pendingRsvpId);
                    FestivalApp.getDbHelper().getPerformanceDao().createOrUpdate(performance);
                } else if (artist != null) {
                    artist.setRsvpStatusId(pendingRsvpId);
                    FestivalApp.getDbHelper().getArtistDao().createOrUpdate(artist);
                }
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
    }


    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }


    public int getItemHeight() {
        return this.itemHeight;
    }

    public int getContainerHeight() {
        return this.containerHeight;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Takes the screen height in landscape and the width otherwise, so screenSize is the
        // dimension across the screen as requested.
        screenSize = (getMainActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ? getMainActivity().getScreenHeight() : getMainActivity().getScreenWidth();
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The date line uses UK English day and month names. The time line shows 24-hour hours and
        // minutes joined by a dot, in the default locale.
        dateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.UK);
        timeFormat = new SimpleDateFormat("HH.mm");
        // loadArtist must run after onCreateView, because it uses the views bound there and the
        // formats and inflater set just above.
        loadArtist(getArguments());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.artist_details_fragment, container, false);
        // The layout uses some views before the fields are bound; the header resizer is posted to
        // the main thread queue, so it runs only after onCreateView returns.
        setButtonVisibility(true, false);
        focusView = rootView.findViewById(R.id.focus_view);

        scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_container);

        nameView = (TextView) rootView.findViewById(R.id.artist_name);
        nameView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_NAME));

        TextView rsvpQuestion = (TextView) rootView.findViewById(R.id.rsvp_question);
        rsvpQuestion.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_HEADER));

        TextView performanceHeader = (TextView) rootView.findViewById(R.id.performance_header);
        performanceHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_HEADER));

        TextView friendsRsvpHeader = (TextView) rootView.findViewById(R.id.friends_rsvp_header);
        friendsRsvpHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_HEADER));

        TextView recommendedHeader = (TextView) rootView.findViewById(R.id.recommended_artists_header);
        recommendedHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_HEADER));

        TextView friendsLikeHeader = (TextView) rootView.findViewById(R.id.friends_will_be_header);
        friendsLikeHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_FRIEND_CATEGORY_HEADER));

        TextView friendsMaybeHeader = (TextView) rootView.findViewById(R.id.friends_maybe_header);
        friendsMaybeHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_FRIEND_CATEGORY_HEADER));

        TextView friendsNoHeader = (TextView) rootView.findViewById(R.id.friends_nope_header);
        friendsNoHeader.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_FRIEND_CATEGORY_HEADER));

        TextView totalCountStart = (TextView) rootView.findViewById(R.id.total_count_start);
        totalCountStart.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_TOTAL_COUNT));

        TextView totalCountEnd = (TextView) rootView.findViewById(R.id.total_count_end);
        totalCountEnd.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_TOTAL_COUNT));

        TextView facebookTip = (TextView) rootView.findViewById(R.id.facebook_tip);
        facebookTip.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_FACEBOOK_TIP));

        artistImage = (NetworkImageView) rootView.findViewById(R.id.artist_image);

        // resize artist header after rendering
        Handler handler = new Handler();
        handler.post(new ArtistHeaderResizer(this));

        bioButton = (Button) rootView.findViewById(R.id.btn_full_bio);
        spotifyButton = (Button) rootView.findViewById(R.id.btn_spotify);
        rsvpContainer = (LinearLayout) rootView.findViewById(R.id.artist_rsvp_container);
        performanceSection = (LinearLayout) rootView.findViewById(R.id.artist_performance_container);
        myRsvpContainer = (LinearLayout) rootView.findViewById(R.id.my_rsvp_container);
        performanceContainer = (LinearLayout) rootView.findViewById(R.id.performance_container);
        facebookLogoutContainer = (LinearLayout) rootView.findViewById(R.id.friends_facebook_logout_container);
        friendsContainer = (LinearLayout) rootView.findViewById(R.id.friends_container);
        friendsLikeContainer = (LinearLayout) rootView.findViewById(R.id.friends_like_container);
        friendsMaybeContainer = (LinearLayout) rootView.findViewById(R.id.friends_maybe_container);
        friendsNoContainer = (LinearLayout) rootView.findViewById(R.id.friends_no_container);

        loginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        // The Facebook login asks for these read permissions; setFragment sends the login result
        // back to this fragment rather than to the activity.
        loginButton.setReadPermissions(Arrays.asList(
                "user_likes", "user_status", "email", "read_friendlists"));
        loginButton.setFragment(this);

        Button connectButton = (Button) rootView.findViewById(R.id.btn_connect_facebook);

        bioButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_BUTTON));
        spotifyButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_BUTTON));
        connectButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ARTIST_DETAILS_BUTTON));
        // The custom connect button hands its click to a delegate that holds this fragment.
        connectButton.setOnClickListener(new PerformClickDelegate(this));

        // The local recommendedHeader above only sets the typeface; this line stores the same view
        // in the field used by showRecommended.
        this.recommendedHeader = (TextView) rootView.findViewById(R.id.recommended_artists_header);
        this.recommendedGrid = (GridView) rootView.findViewById(R.id.recommended_artists_gridview);

        friendsLikeGrid = (GridView) rootView.findViewById(R.id.friends_like);
        friendsMaybeGrid = (GridView) rootView.findViewById(R.id.friends_maybe);
        friendsNoGrid = (GridView) rootView.findViewById(R.id.friends_no);

        totalCount = (TextView) rootView.findViewById(R.id.total_count);

        getMainActivity().getBottomView().setVisibility(View.GONE);
        setHasOptionsMenu(true);

        // A saturation of 0 turns colours into grey.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        this.greyFilter = new ColorMatrixColorFilter(matrix);

        // The screen is locked to portrait while this fragment is shown.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        return rootView;


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up login changes made while the screen was away.
        refreshFriendsSection();
    }

}
