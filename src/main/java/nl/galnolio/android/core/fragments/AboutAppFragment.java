/*
 * Shows the about text in a WebView. It uses the HTML stored in SettingsStore when that is not
 * empty. Otherwise it builds fallback HTML from the app name and a default-content string. Either
 * text goes through the inherited wrapHtml and is loaded with the asset folder as base URL. The
 * view also hides the layout's own action bar and the main activity's filter button.
 */
package nl.galnolio.android.core.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.SettingsStore;

public class AboutAppFragment extends BaseFilterFragment {

  private WebView webView;

  @Override
  public String getScreenName() {
    // This screen returns no screen name; only the screen id below identifies it.
    return null;
  }

  @Override
  public String getScreenId() {
    return "aboutApp";
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.info_fragment, container, false);

    setButtonVisibility(true, false);

    rootView.findViewById(R.id.action_bar).setVisibility(View.GONE);

    webView = (WebView) rootView.findViewById(R.id.info_content);

    String aboutContent;
    // isEmpty treats null and "" alike, so both cases take the fallback branch.
    if (!TextUtils.isEmpty(SettingsStore.getAbout())) {
      aboutContent = SettingsStore.getAbout();
    } else {
      // Fallback content when no about text has been configured
      StringBuilder htmlContent = new StringBuilder();

      htmlContent.append("<h1>")
          .append(getResources().getString(R.string.app_name))
          .append("</h1>");

      htmlContent.append("<p>")
          .append(getResources().getString(R.string.about_app_default_content))
          .append("</p>");
      htmlContent.append("</body></HTML>");
      aboutContent = htmlContent.toString();
    }

    webView.loadDataWithBaseURL("file:///android_asset/", wrapHtml(aboutContent), "text/html", "utf-8", null);

    getMainActivity().getFilterButton().setVisibility(View.GONE);

    setActionBarTitle(getResources().getString(R.string.about_app));

    setHasOptionsMenu(true);
    return rootView;
  }

}
