/*
 * Base for screens whose content is narrowed by the filters the user has checked for that screen,
 * and also a home for shared sharing and action bar helpers. getClauses reads the checked rows
 * through getFilterCursor. loadFilters then sorts them into now-playing, stage and RSVP buckets,
 * and buildClauses turns each non-empty bucket into one WHERE clause. The result stays cached in
 * clauses until a reload is asked for. Facebook sharing uses the native share dialog when it can,
 * else a web feed dialog. When no session is open it logs in first and parks the content in
 * pendingShareContent until onResume sees an open session. onCreate must run first, since it
 * builds uiLifecycleHelper, which the other lifecycle callbacks forward to.
 */
package nl.galnolio.android.core.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.InfoRecord;
import nl.galnolio.android.core.utils.QueryClause;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.ShareText;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;

/**
 * A general class for all fragments using filters
 */
public abstract class BaseFilterFragment extends Fragment {

    static final String LOG_TAG = BaseFilterFragment.class.getSimpleName();
    /**
     * Buckets filled by loadFilters from the cursor rows, one per known subtype, and created
     * lazily on first load.
     */
    private List<FilterRow> nowPlayingFilters;
    private List<FilterRow> stageFilters;
    private List<FilterRow> rsvpFilters;
    /**
     * Cached result of getClauses; null means it must be rebuilt from the database.
     */
    private List<QueryClause> clauses;
    /**
     * Cursor owned by this fragment; it is closed on reload and in onDestroy, so callers must not
     * close it.
     */
    private Cursor filterCursor;
    /**
     * Starts from the stored setting and then follows session state changes; onResume uses it to
     * decide whether to register the profile.
     */
    private boolean loggedIn;
    private UiLifecycleHelper uiLifecycleHelper;
    private Session.StatusCallback sessionCallback = new SessionStatusCallback();
    /**
     * Content the user asked to share while logged out; onResume shows it once a session is open,
     * and a closed session drops it.
     */
    private InfoRecord pendingShareContent;

    /**
     * Starts an asynchronous request for the current user; MeRequestCallback then passes the user
     * id and access token on to ApiClient.registerSocialLogin.
     */
    private void fetchUserProfile(final Session session) {
        Request request = Request.newMeRequest(session, new MeRequestCallback(session));
        request.executeAsync();
    }

    /**
     * Web feed dialog, used when the native share dialog cannot be presented. Null record fields
     * are left out of the parameters; the event label is only the analytics label.
     */
    private void showFeedDialog(InfoRecord record) {
        Bundle params = new Bundle();
        if (record.getLink() != null) {
            params.putString("link", record.getLink());
        }
        if (record.getDescription() != null) {
            params.putString("description", record.getDescription());
        }
        if (record.getCaption() != null) {
            params.putString("caption", record.getCaption());
        }
        if (record.getName() != null) {
            params.putString("name", record.getName());
        }


        // The dialog is built on the active session, not on a session passed in, so a session must
        // be open by the time this runs.
        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(
                        this.getActivity(),
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new FeedDialogListener())
                .build();
        feedDialog.show();
        // The analytics event is sent as soon as the dialog is shown, whether or not the story is
        // posted later.
        FestivalApp.sendEvent("UI", "onClick", record.getEventLabel());
    }

    private void loadFilters() {
        // Lists are created once and then cleared, so a repeated load replaces earlier rows
        // instead of appending to them.
        if (nowPlayingFilters == null) {
            nowPlayingFilters = new ArrayList<FilterRow>();
        }
        if (rsvpFilters == null) {
            rsvpFilters = new ArrayList<FilterRow>();
        }
        if (stageFilters == null) {
            stageFilters = new ArrayList<FilterRow>();
        }

        nowPlayingFilters.clear();
        rsvpFilters.clear();
        stageFilters.clear();


        // Positions each row by index, so the cursor's earlier position does not matter.
        for (int i = 0; i < getFilterCursor().getCount(); i++) {
            getFilterCursor().moveToPosition(i);
            FilterRow f = new FilterRow(
                    getFilterCursor().getString(getFilterCursor().getColumnIndex("filter_name")),
                    getFilterCursor().getString(getFilterCursor().getColumnIndex("subtype")),
                    getFilterCursor().getString(getFilterCursor().getColumnIndex("subtype_id"))
            );
            // Matching ignores case, so a subtype of "Stage" also lands in stageFilters; rows with
            // any other subtype, or a null one from the outer join, are dropped.
            if ("now_playing".equalsIgnoreCase(f.getSubtype())) {
                nowPlayingFilters.add(f);
            } else if ("rsvp".equalsIgnoreCase(f.getSubtype())) {
                rsvpFilters.add(f);
            } else if ("stage".equalsIgnoreCase(f.getSubtype())) {
                stageFilters.add(f);
            }
        }
    }

    /**
     * Each non-empty bucket adds exactly one clause, so the list holds zero to three entries.
     * loadFilters must have run first, since the buckets are read without null checks.
     */
    private List<QueryClause> buildClauses() {
        List<QueryClause> filtersClauses = new ArrayList<QueryClause>();
        // Any now-playing row yields the same time-window clause, and its name is ignored. The
        // time is taken at build time, so cached clauses keep that moment until getClauses is
        // reloaded.
        if (!nowPlayingFilters.isEmpty()) {
            long time = System.currentTimeMillis();
            filtersClauses.add(
                    new QueryClause(QueryClause.ClauseType.WHERE,
                            " (start_time <= " + time + " AND end_time >= " + time + ")"));
        }
        if (!stageFilters.isEmpty()) {
            String statement = " stage_name in (";
            String delimiter = "";

            // Stage rows are matched by filter name, each name double-quoted. For example, "Main"
            // and "Tent" give  stage_name in ("Main", "Tent").
            for (FilterRow f : stageFilters) {
                statement += delimiter;
                statement += "\"" + f.getFilterName() + "\"";
                delimiter = ", ";
            }
            statement += ")";

            filtersClauses.add(new QueryClause(QueryClause.ClauseType.WHERE, statement));
        }
        if (!rsvpFilters.isEmpty()) {
            String statement = " `artists`.`rsvp_status_id` in (";
            String delimiter = "";
            // RSVP rows are matched by subtype id rather than name, producing e.g.
            // `artists`.`rsvp_status_id` in ("2", "3").
            for (FilterRow f : rsvpFilters) {
                statement += delimiter;
                statement += "\"" + f.getSubtypeId() + "\"";
                delimiter = ", ";
            }
            statement += ")";
            filtersClauses.add(new QueryClause(QueryClause.ClauseType.WHERE, statement));
        }
        return filtersClauses;
    }

    private void trackScreen() {
        // Reads the tracker's current screen value so the same screen is not sent twice in a row.
        // A null screen id sends nothing.
        String screen = FestivalApp.getTracker().get("&cd");
        if (getScreenId() != null && (screen == null || !screen.equals(getScreenId()))) {
            FestivalApp.sendScreenName(getScreenId());
        }
    }

    /**
     * Sent as the query parameter that selects this screen's filter rows, and as the title key of
     * the info dialog.
     */
    public abstract String getScreenName();

    /**
     * Provide the query clauses built from the checked filters
     *
     * @param reload Whether to reload the filters from the database
     * @return The list of clauses
     */
    public List<QueryClause> getClauses(boolean... reload) {
        // Only a single true argument forces a rebuild; no argument, false, or more than one
        // argument returns the cached list. Clearing empties the very list handed out earlier, so
        // callers holding it see it go empty.
        if (reload.length == 1 && reload[0] && clauses != null) {
            clauses.clear();
            clauses = null;
        }
        if (clauses == null) {
            // Every rebuild also reopens the cursor, so the clauses always reflect the current
            // database contents.
            getFilterCursor(true);
            clauses = new ArrayList<QueryClause>();
            loadFilters();
            clauses.addAll(buildClauses());
        }
        return clauses;
    }

    /**
     * An opening-but-not-open state changes nothing. A closed session also resets the registered
     * flag, so the next login registers the profile again through onResume.
     */
    protected void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.i(LOG_TAG, "Logged in...");
            loggedIn = true;

        } else if (state.isClosed()) {
            Log.i(LOG_TAG, "Logged out...");
            loggedIn = false;
            pendingShareContent = null;
            SettingsStore.setFacebookRegistered(false);
        }
    }

    public void setActionBarTitle(String title) {
        getMainActivity().setActionBarTitle(title);
    }

    public void shareOnFacebook(InfoRecord shareContent) {
        // Three paths: the native share dialog if the installed client supports it; otherwise a
        // login first when logged out; otherwise the web feed dialog.
        if (FacebookDialog.canPresentShareDialog(getActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
            FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(this.getActivity());
            if (shareContent.getLink() != null) {
                builder.setLink(shareContent.getLink());
            }
            if (shareContent.getDescription() != null) {
                builder.setDescription(shareContent.getDescription());
            }
            if (shareContent.getCaption() != null) {
                builder.setCaption(shareContent.getCaption());
            }
            if (shareContent.getName() != null) {
                builder.setName(shareContent.getName());
            }

            FacebookDialog.PendingCall pendingCall = builder.build().present();
            // Tracking the pending call lets uiLifecycleHelper match the dialog's result when it
            // arrives through onActivityResult.
            uiLifecycleHelper.trackPendingDialogCall(pendingCall);
            FestivalApp.sendEvent("UI", "onClick", shareContent.getEventLabel());

        } else {
            if (!isLoggedIn()) {
                pendingShareContent = shareContent;
                // An off-screen login button is clicked programmatically. setFragment routes the
                // login result to this fragment's onActivityResult, and onResume then shows the
                // parked content.
                LoginButton loginButton = new LoginButton(this.getActivity());
                loginButton.setReadPermissions(Arrays.asList("user_likes", "user_status", "email",
                        "read_friendlists"));
                loginButton.setFragment(this);
                loginButton.performClick();
            } else {
                showFeedDialog(shareContent);
            }
        }
    }


    /**
     * Sends plain text only to the Twitter app package through a chooser. If no activity can take
     * the intent, it asks the user to install the app instead.
     */
    public void shareOnTwitter(ShareText twitterText) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, twitterText.getText());
        shareIntent.setPackage("com.twitter.android");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Resolving first avoids starting an intent that nothing can handle; the analytics event
        // is only sent when the share screen actually opens.
        if (FestivalApp.isIntentResolvable(getActivity(), shareIntent)) {
            getActivity().startActivity(Intent.createChooser(shareIntent, "Share on twitter"));
            FestivalApp.sendEvent("UI", "onClick", twitterText.getLabel());
        } else {
            AlertDialog.Builder twitterDialog = new AlertDialog.Builder(getActivity());
            twitterDialog.setMessage(getString(R.string.twitter_install_msg)).setTitle(R.string.app_name)
                    .setPositiveButton(R.string.login_alert_ok, new InstallTwitterClickListener(this))
                    .setNegativeButton(R.string.login_alert_cancel, null);
            AlertDialog alertDialog = twitterDialog.create();
            alertDialog.show();
        }
    }

    /**
     * Hidden buttons are set to GONE, not INVISIBLE, so they take no space. The action bar must
     * have a custom view holding button1 and button2.
     */
    public void setButtonVisibility(boolean isBut1Visible, boolean isBut2Visible) {
        if (isBut1Visible) {
            getActionBar().getCustomView().findViewById(R.id.button1).setVisibility(View.VISIBLE);
        } else {
            getActionBar().getCustomView().findViewById(R.id.button1).setVisibility(View.GONE);
        }

        if (isBut2Visible) {
            getActionBar().getCustomView().findViewById(R.id.button2).setVisibility(View.VISIBLE);
        } else {
            getActionBar().getCustomView().findViewById(R.id.button2).setVisibility(View.GONE);
        }
    }

    public void setOrientation(int value) {
        getMainActivity().setRequestedOrientation(value);
    }

    /**
     * Same reload rule as getClauses: only a single true argument closes and reopens the cursor.
     * Only rows with checked = 1 for this screen are returned, ordered by subtype and then by row
     * id.
     */
    public Cursor getFilterCursor(boolean... reload) {
        if (reload.length == 1 && reload[0] && filterCursor != null) {
            filterCursor.close();
            filterCursor = null;
        }

        if (filterCursor == null) {
            String screenWhere = " WHERE `filters_allowed`.`screen_id` = ? and `filters_allowed`.`checked` = 1";
            String rawQuery = "SELECT `filters_allowed`.* , `filters`.subtype, `filters`.subtype_id as subtype_id, `filters`.name as filter_name FROM `filters_allowed` LEFT OUTER JOIN `filters` ON `filters_allowed`.`filter_id` = `filters`.`_id`"
                    + screenWhere
                    + " ORDER by `filters`.subtype ASC, `filters_allowed`.`_id` ASC";
            // The bound parameter is getScreenName(), matched against the screen_id column.
            filterCursor = FestivalApp.getDbHelper().getReadableDatabase()
                    .rawQuery(rawQuery, new String[]{String.valueOf(getScreenName())});
        }
        return filterCursor;

    }

    public abstract String getScreenId();

    /**
     * The stylesheet href is relative, so it only resolves against the base URL the HTML is later
     * loaded with.
     */
    public String wrapHtml(String content) {
        return "<HTML><HEAD><link rel=\"stylesheet\" type=\"text/css\" href=\"help_style.css\" /></HEAD><body>" + content + "</body></HTML>";
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    public ActionBar getActionBar() {
        return getMainActivity().getSupportActionBar();
    }

    /**
     * Whether the active Facebook session is open.
     */
    public boolean isLoggedIn() {
        // Reads the live session state rather than the loggedIn field, so it is correct even
        // before any state change has arrived.
        return Session.getActiveSession().getState().isOpened();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loggedIn = SettingsStore.isLoginFacebook();
        uiLifecycleHelper = new UiLifecycleHelper(getActivity(), sessionCallback);
        uiLifecycleHelper.onCreate(savedInstanceState);
        // Tracks the screen on creation; onResume only tracks again when the activity flags a
        // skipped back stack pop.
        trackScreen();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the menu, inflated elsewhere, contains action_search backed by a SearchView;
        // only its collapsed icon is restyled.
        MenuItem search = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(search);
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.action_search);
        searchButton.setBackgroundResource(R.drawable.action_item_background_with_divider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would never be called for
        // this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiLifecycleHelper.onDestroy();
        // A fragment shown again reads its filters afresh.
        if (filterCursor != null) {
            filterCursor.close();
            filterCursor = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            // The info dialog is keyed by screen name and titled with whatever the activity's
            // title view shows right now.
            InfoDialogFragment dialogFragment = InfoDialogFragment.newInstance(
                    getScreenName(),
                    getMainActivity().getTitleView().getText().toString()
            );
            dialogFragment.show(getMainActivity().getSupportFragmentManager(), InfoDialogFragment.TAG);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiLifecycleHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset right after tracking, so a single skipped pop leads to at most one
        // extra screen hit.
        if (getMainActivity().isSkipBackStackPop()) {
            trackScreen();
            getMainActivity().setSkipBackStackPop(false);
        }

        // For scenarios where the main activity is launched and user
        // session is not null, the session state change notification
        // may not be triggered. Trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            onSessionStateChanged(session, session.getState(), null);
        }

        // Runs after the session sync above, so loggedIn reflects the current session.
        // Registration is retried on each resume until it succeeds.
        if (loggedIn && !SettingsStore.isFacebookRegistered()) {
            this.fetchUserProfile(Session.getActiveSession());
        }

        uiLifecycleHelper.onResume();
        // Runs after uiLifecycleHelper.onResume so the session state is current. The pending
        // content is cleared so the feed dialog appears only once.
        if (isLoggedIn() && pendingShareContent != null) {
            showFeedDialog(pendingShareContent);
            pendingShareContent = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Make sure the action bar is visible.
        if (!getActionBar().isShowing()) {
            getActionBar().show();
        }
    }

    /**
     * The three columns loadFilters reads from each cursor row; subtype picks the bucket, and name
     * or id feeds the clause.
     */
    class FilterRow {
        private String filterName;
        private String subtype;
        private String subtypeId;

        FilterRow(String filterName, String subtype, String subtypeId) {
            this.filterName = filterName;
            this.subtype = subtype;
            this.subtypeId = subtypeId;
        }

        public String getFilterName() {
            return filterName;
        }

        public String getSubtype() {
            return subtype;
        }

        public String getSubtypeId() {
            return subtypeId;
        }
    }

    /**
     * Only logs the outcome. A result with no error but no post id is treated as a cancel, the
     * same as an explicit cancel exception.
     */
    private class FeedDialogListener implements WebDialog.OnCompleteListener {
        @Override
        public void onComplete(Bundle values,
                               FacebookException error) {
            if (error == null) {
                // When the story is posted, echo the success
                // and the post Id.
                final String postId = values.getString("post_id");
                if (postId != null) {
                    Log.d(LOG_TAG, "WebDialog:Posted story, id: " + postId);
                } else {
                    Log.d(LOG_TAG, "WebDialog:Publish cancelled");
                }
            } else if (error instanceof FacebookOperationCanceledException) {
                Log.d(LOG_TAG, "WebDialog:Publish cancelled");
            } else {
                Log.d(LOG_TAG, "WebDialog:Error posting story");
            }
        }
    }

    /**
     * Holds the session the request was issued for, so a reply that arrives after the session
     * changed is ignored.
     */
    private class MeRequestCallback implements Request.GraphUserCallback {
        private final Session session;

        public MeRequestCallback(Session session) {
            this.session = session;
        }

        @Override
        public void onCompleted(GraphUser user, Response response) {
            // Only act if the session is still the active one
            if (session == Session.getActiveSession()) {
                // A null user leaves the registered flag false, so the next onResume tries again.
                if (user != null) {


                    String fbUserId = user.getId();
                    String socialToken = session.getAccessToken();

                    ApiCallback callback = new RegisterProfileCallback(this);
                    // "fb" is passed to the API as the provider label, together with the user id
                    // and access token.
                    ApiClient.registerSocialLogin(callback, socialToken, fbUserId, "fb");
                }
            }
        }
    }

    /**
     * Forwards every session status change into onSessionStateChanged, which subclasses may
     * override.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChanged(session, state, exception);
        }
    }

    private class RegisterProfileCallback implements ApiCallback<JSONObject, VolleyError> {
        private final MeRequestCallback parent;

        public RegisterProfileCallback(MeRequestCallback parent) {
            this.parent = parent;
        }

        @Override
        public void onFailure(VolleyError error) {
            // A failed registration ends the login: the active session is closed and its token
            // information cleared.
            Log.e(LOG_TAG, "registerSocialProfile error");
            Session activeSession = Session.getActiveSession();
            activeSession.closeAndClearTokenInformation();
        }

        @Override
        public void onSuccess(JSONObject result) {
            SettingsStore.setFacebookRegistered(true);
            // The uuid is only stored when the response holds a non-null value for it; otherwise
            // any earlier value stays.
            if (!result.isNull("uuid")) {
                SettingsStore.setUuid(result.optString("uuid"));
            }
        }
    }
}
