/*
 * Shows a screen's help text in a full-screen dialog with its own action bar. The caller passes a
 * screen id and title through `newInstance`. `onCreateView` locks the current orientation and
 * builds the views. `onViewCreated` looks up the first `Help` row for that screen and loads its
 * HTML into the `WebView`. The menu button, Back or Escape starts a slide-out animation, and
 * `InfoDismissListener` dismisses the dialog when that animation ends.
 */
package nl.galnolio.android.core.fragments;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.List;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.db.models.Help;
import nl.galnolio.android.core.utils.TypefaceHelper;

/**
 * Both listener interfaces send their close events to `startSlideOut`: the dialog's key events
 * through `onKey`, and the menu button's clicks through `onClick`.
 */
public class InfoDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener {

    public static final String TAG = InfoDialogFragment.class.getSimpleName();

    private View rootView;

    private WebView contentWebView;
    private TextView titleView;
    private RelativeLayout actionBar;

    /**
     * This field is package-private so that `InfoDismissListener` can read it after the animation.
     * It stays null until `onCreateView` copies it from the arguments.
     */
    String screenId;

    private String screenTitle;

    /** custom action bar item */
    private Button menuButton;

    /**
     * The host activity must be an `ActionBarActivity`; otherwise this cast throws
     * `ClassCastException`.
     */
    final ActionBarActivity getActionBarActivity() {
        return (ActionBarActivity) getActivity();
    }

    /**
     * Obtains the info fragment in the correct state
     * @param screenId: the screen id for which to show the info
     * @param screenTitle: the title displayed for this screen
     * @return the help info detail fragment
     */
    public static InfoDialogFragment newInstance(String screenId,  String screenTitle) {
        InfoDialogFragment f = new InfoDialogFragment();
        Bundle args = new Bundle();
        // These keys must match the ones `onCreateView` reads. A fragment created without
        // `newInstance` has no arguments, so `getArguments()` there returns null.
        args.putString("screen_id",screenId);
        args.putString("screen_title", screenTitle);
        f.setArguments(args);
        return f;
    }

    /**
     * The dialog is not dismissed here. The listener calls `dismiss` when the animation ends, so
     * the view stays on screen while it slides down.
     */
    private void startSlideOut() {
        Animation slideOut = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_down);
        slideOut.setAnimationListener(new InfoDismissListener(this));
        rootView.startAnimation(slideOut);
    }

    /**
     * WebView content is always passed through using HTML.
     * Here we wrap it in the appropriate markup and styles.
     * @param content the HTML body content
     * @return the complete HTML document
     */
    public String wrapInHtml(String content){
        // The font URLs are relative. They resolve against the base URL given to
        // `loadDataWithBaseURL` in `onViewCreated`, which is the asset root, so the font files are
        // read from the assets folder. `content` is inserted as-is, and a null value becomes the
        // text "null" through string concatenation.
        return "<HTML>" +
                "<HEAD>" +
                "<style type=\"text/css\">" +
                "@font-face {" +
                "font-family: 'Avenir-Roman'; " +
                "src: url('fonts/Avenir-Roman.otf');" +
                "}" +
                "@font-face {" +
                "font-family: 'ProtoSanssigurros30';" +
                "src: url('fonts/ProtoSanssigurros30.ttf');" +
                "}" +
                " body { " +
                "font-family: 'Avenir-Roman'; " +
                "color: #544E4F; " +
                "font-size: 95%; " +
                "} " +
                "a { " +
                "color: #CC630B; " +
                "text-decoration: none; " +
                "} " +
                "h1, h2, h3, h4, h5 {" +
                "font-family: 'ProtoSanssigurros30'; " +
                "color: #7b290f; " +
                "margin-bottom: -10px; " +
                "margin-top: 20px; " +
                "text-transform: uppercase;" +
                "}" +
                "</style>" +
                "</HEAD>" +
                "<body>" +
                content +
                "</body>" +
                "</HTML>";
    }

    @Override
    public void onClick(View v) {
        startSlideOut();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no frame and a translucent theme without a title bar, the inflated layout draws its
        // own action bar and title.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This keeps rotation within the current orientation while the dialog is open. The sensor
        // variants still allow the reverse orientation. `InfoDismissListener` releases the lock
        // only for the "timeline" screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            getActionBarActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            getActionBarActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        screenId = getArguments().getString("screen_id");

        screenTitle = getArguments().getString("screen_title");

        // `container` is passed with `attachToRoot` false so the layout params are built for the
        // parent, while `DialogFragment` adds the view to the dialog itself.
        rootView = inflater.inflate(R.layout.info_fragment, container, false);

        titleView = (TextView) rootView.findViewById(R.id.action_bar_title);
        titleView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.ACTION_BAR_TITLE));
        titleView.setText(screenTitle);

        menuButton = (Button) rootView.findViewById(R.id.custom_menu_item);
        menuButton.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.CUSTOM_MENU_ITEM));
        menuButton.setOnClickListener(this);

        actionBar = (RelativeLayout) rootView.findViewById(R.id.action_bar);
        TypedValue tv = new TypedValue();
        // The theme's `actionBarSize` is resolved to a pixel height so the custom bar matches a
        // normal action bar. For example, 56dp at density 2.0 gives 112 px. If the attribute does
        // not resolve, the height from the layout XML stays.
        if (getActionBarActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
            lp.height = actionBarHeight;
            actionBar.setLayoutParams(lp);
        }

        contentWebView = (WebView) rootView.findViewById(R.id.info_content);
        // `setAnimation` queues the slide-in to run when the view is first drawn, because the view
        // is not attached to a window yet.
        rootView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_up));
        // The listener is set on the dialog, not on a view, so Back and Escape reach `onKey`
        // before the dialog's own handling.
        getDialog().setOnKeyListener(this);
        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes only the key-down of Back or Escape. Every other key or action
        // returns false and is handled by the dialog as usual.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    startSlideOut();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Display the appropriate content
        List<Help> helps = null;
        try {
            // Rows are matched on the "subtype" column against `screenId`, and only the first
            // match is shown. If there is no match, or a `SQLException` occurs, the `WebView`
            // stays empty and the dialog remains open.
            helps = FestivalApp.getDbHelper().getHelpDao().queryForEq("subtype", screenId);
            if(helps != null && helps.size() > 0){
                Help help = helps.get(0);
                // The asset base URL makes the relative font paths in `wrapInHtml` load from the
                // app's assets.
                contentWebView.loadDataWithBaseURL("file:///android_asset/", wrapInHtml(help.getContentHtml()), "text/html", "utf-8", null);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Utility class for {@link android.view.animation.Animation.AnimationListener} when only
     * pertinent one or two of the callbacks are required.
     */
    abstract class AnimationListenerAdapter implements Animation.AnimationListener {
        /**
         * Empty start and repeat callbacks let a subclass supply only `onAnimationEnd`. The class
         * is a non-static inner class, so each instance needs an enclosing fragment.
         */
        @Override public void onAnimationStart(Animation animation) {}
        @Override public void onAnimationRepeat(Animation animation) {}
    }
}
