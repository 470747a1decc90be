/*
 * Builds its view from info_fragment and hides both that layout's own action bar and the
 * activity's filter button. It loads one Info row, looked up by the string argument info_id, into
 * a web view and sets the action-bar title from it. The HTML is wrapped first and loaded with the
 * app's assets folder as the base URL.
 */
package nl.galnolio.android.core.fragments.festifalInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.sql.SQLException;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Info;
import nl.galnolio.android.core.fragments.BaseFilterFragment;

/**
 * Shows the festival info entry passed under "info_id": its title in the action bar and its HTML
 * content below.
 */
public class FestivalInfoDetailFragment extends BaseFilterFragment {

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_fragment, container, false);

        // Sets which action-bar buttons are visible through BaseFilterFragment before the content
        // loads.
        setButtonVisibility(true, false);
        view.findViewById(R.id.action_bar).setVisibility(View.GONE);
        WebView webView = (WebView) view.findViewById(R.id.info_content);

        try {
            Info info = FestivalApp.getDbHelper().getInfoDao().queryForId(getArguments().getString("info_id"));
            webView.loadDataWithBaseURL("file:///android_asset/", wrapHtml(info.getContentHtml()), "text/html", "utf-8", null);
            setActionBarTitle(info.getTitle());
        } catch (SQLException e) {
            // A database error is only printed, which leaves the web view empty and the title
            // unchanged.
            e.printStackTrace();
        }

        // Runs after the lookup whether it succeeded or not, so the filter button is hidden in
        // both cases.
        getMainActivity().getFilterButton().setVisibility(View.GONE);
        setHasOptionsMenu(true);
        return view;
    }
}
