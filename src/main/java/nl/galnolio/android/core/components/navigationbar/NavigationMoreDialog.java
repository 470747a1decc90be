/*
 * Dialog that lists the tabs that did not fit in the bar, with dividers between them, and passes a
 * choice back to the bar. The latest instance is kept statically so TabSelectionHandler can reach
 * it. layoutPending stays true until DialogLayoutListener has sized the tabs, and is set again
 * when the view is destroyed.
 */
package nl.galnolio.android.core.components.navigationbar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;

public class NavigationMoreDialog extends DialogFragment {
	public static final String TAG = NavigationMoreDialog.class.getSimpleName();
	private RelativeLayout rootLayout;
	LinearLayout contextMenu;
	private List<NavigationBarItem> tabs;
	boolean layoutPending;
	/**
	 * Last dialog made by newInstance.
	 */
	private static NavigationMoreDialog instance;


	private NavigationMoreDialog(List<NavigationBarItem> tabs) {
		this.tabs = tabs;
		layoutPending = true;
	}

	/**
	 * Used when the framework recreates the fragment; tabs is then null and onStart dismisses the
	 * dialog.
	 */
	public NavigationMoreDialog() {

	}

	private View createDivider(LayoutInflater inflater, ViewGroup container) {
		View divider = inflater.inflate(R.layout.navigation_dialog_divider, container, false);
		return divider;
	}

	public static NavigationMoreDialog getInstance() {
		return instance;
	}

	public static NavigationMoreDialog newInstance(List<NavigationBarItem> tabs) {
		instance = new NavigationMoreDialog(tabs);
		return instance;
	}

	/**
	 * A chosen tab whose scope differs from the bar's current one is reported through the bar. The
	 * dismiss is posted to the current thread's queue so it runs after this loop finishes.
	 */
	public void updateSelection(String scope) {
		for (int i = 0; i < contextMenu.getChildCount(); i++) {
			View child = contextMenu.getChildAt(i);
			if (child instanceof NavigationBarItem) {
				NavigationBarItem tab = (NavigationBarItem) child;
				boolean selected = tab.getScope().equals(scope);
				tab.setSelected(selected);
				if (selected && !((MainActivity) getActivity()).getNavigationBarFragment().getSelectedScope().equals(tab.getScope())) {
					((MainActivity) getActivity()).getNavigationBarFragment().selectScope(tab.getScope());
					Handler handler = new Handler();
					Runnable r = new DialogDismissRunnable(this);
					handler.post(r);
				}
			}
		}
	}

	public boolean isLayoutPending() {
		return layoutPending;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme_NavigationDialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.navigation_dialog, container, false);
		rootLayout = (RelativeLayout) result.findViewById(R.id.rootView);
		contextMenu = (LinearLayout) result.findViewById(R.id.context_menu);
		rootLayout.setClickable(true);
		// A clickable menu takes its own taps, so they do not reach the root's dismiss listener.
		contextMenu.setClickable(true);
		rootLayout.setOnClickListener(new DialogDismissListener(this));
		if (tabs != null) {
			for (NavigationBarItem tab : tabs) {
				contextMenu.addView(tab);
				contextMenu.addView(createDivider(inflater, tab));
			}
			// Drops the divider added after the last tab.
			contextMenu.removeViewAt(contextMenu.getChildCount() - 1);
			contextMenu.getViewTreeObserver().addOnGlobalLayoutListener(new DialogLayoutListener(this));
			updateSelection(((MainActivity) getActivity()).getNavigationBarFragment().getSelectedScope());
		}
		return result;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Tab views are detached so they can get a new parent in the next dialog.
		contextMenu.removeAllViews();
		layoutPending = true;
		((MainActivity) getActivity()).getNavigationBarFragment().deselectMore();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Recreated without tabs, the dialog closes itself.
		if (tabs == null) {
			dismiss();
		}
	}
}
