/*
 * Builds the navigation bar from the tabs enabled in boolean resources and tracks the selected
 * scope. onCreateView works out how many tabs fit across the screen, addTabs creates them, and
 * setupTabs shows them. If too many are enabled, setupTabs parks the overflow in hiddenTabs behind
 * a More tab. Taps go through TabSelectionHandler, and selectScope reports a choice to the
 * FragmentSelectionListener. The scope is saved in the instance state and restored on recreation.
 */
package nl.galnolio.android.core.components.navigationbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.R;

public class NavigationBarFragment extends Fragment {

	LinearLayout tabContainer;
	private List<NavigationBarItem> tabs;
	/**
	 * Tabs that did not fit; the More dialog lists these.
	 */
	List<NavigationBarItem> hiddenTabs;
	/**
	 * Starts empty rather than null so equals calls on it work before any selection.
	 */
	private String selectedScope = "";
	private FragmentSelectionListener selectionListener;
	TabSelectedListener tabListener = new TabSelectionHandler(this);
	private int visibleTabCount;


	private NavigationBarItem createTab(String text, int iconResource, String scope, boolean selected) {
		NavigationBarItem tab = new NavigationBarItem(getActivity());
		tab.setText(text);
		tab.setIconResource(iconResource);
		tab.setScope(scope);
		tab.setSelected(selected);
		tab.setSelectedListener(tabListener);
		return tab;
	}

	/**
	 * A saved scope overrides the tabs' initial selected flags; without one, the tab created
	 * selected is reported. Example: 1080 px screen and 200 px items give 5 slots; with 8 tabs the
	 * first 4 are shown, the other 4 hidden, and More fills the fifth slot.
	 */
	private void setupTabs(Bundle savedInstanceState) {
		String scope = null;
		if (savedInstanceState != null) {
			scope = savedInstanceState.getString("restore_key");
		}
		if (tabs.size() > visibleTabCount) {
			for (int i = 0; i < tabs.size(); i++) {
				if (i < visibleTabCount - 1) {
					tabContainer.addView(tabs.get(i));
				} else {
					tabs.get(i).setHidden(true);
					hiddenTabs.add(tabs.get(i));
				}

				// Hidden tabs are checked too, so a selected tab in the More list is still
				// reported.
				if (tabs.get(i).isSelected() && scope == null) {
					selectScope(tabs.get(i).getScope());
				}

				if (scope != null) {
					if (tabs.get(i).getScope().equals(scope)) {
						tabs.get(i).setSelected(true);
						selectScope(tabs.get(i).getScope());
					} else {
						tabs.get(i).setSelected(false);
					}
				}
			}
			// More is created here and not in tabs, so it never lands in hiddenTabs.
			tabContainer.addView(createTab(getString(R.string.nav_more), R.drawable.ic_tab_more, "more", false));
		} else {
			for (NavigationBarItem tab : tabs) {
				tabContainer.addView(tab);
				if (tab.isSelected() && scope == null) {
					selectScope(tab.getScope());
				}
				if (scope != null) {
					if (tab.getScope().equals(scope)) {
						tab.setSelected(true);
						selectScope(tab.getScope());
					} else {
						tab.setSelected(false);
					}
				}
			}
		}

		// Give every tab in the bar an equal share of the width
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			// Every child added above is a NavigationBarItem, so the cast holds.
			NavigationBarItem child = (NavigationBarItem) tabContainer.getChildAt(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
			layoutParams.weight = 1;
			child.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Adds tabs in a fixed order, each only if its boolean resource is true. Only artists and news
	 * can start selected: artists by default, news instead when the intent's target page is
	 * news_details.
	 */
	private void addTabs() {
		String pageToLoad = getActivity().getIntent().getStringExtra("extraGCMTargetPage");
		if (getResources().getBoolean(R.bool.nav_time_table_visible)) {
			tabs.add(createTab(getString(R.string.nav_time_table), R.drawable.ic_tab_timetable, "time_table", false));
		}

		if (getResources().getBoolean(R.bool.nav_artists_visible)) {
			boolean selected = true;
			if (!TextUtils.isEmpty(pageToLoad) && pageToLoad.equals("news_details"))
				selected = false;
			tabs.add(createTab(getString(R.string.nav_artists), R.drawable.ic_tab_artists, "artists_list", selected));
		}

		if (getResources().getBoolean(R.bool.nav_map_visible)) {
			tabs.add(createTab(getString(R.string.nav_map), R.drawable.ic_tab_map, "map", false));
		}

		if (getResources().getBoolean(R.bool.nav_photos_visible)) {
			tabs.add(createTab(getString(R.string.nav_photos), R.drawable.ic_tab_photos, "photos", false));
		}

		if (getResources().getBoolean(R.bool.nav_news_visible)) {
			boolean selected = false;
			if (!TextUtils.isEmpty(pageToLoad) && pageToLoad.equals("news_details"))
				selected = true;
			tabs.add(createTab(getString(R.string.nav_news), R.drawable.ic_tab_news, "news", selected));
		}

		if (getResources().getBoolean(R.bool.nav_festival_info_visible)) {
			tabs.add(createTab(getString(R.string.nav_festival_info), R.drawable.ic_tab_festival_info, "festivalInfo", false));
		}

		if (getResources().getBoolean(R.bool.nav_food_drinks_visible)) {
			tabs.add(createTab(getString(R.string.nav_food_drinks), R.drawable.ic_tab_food_drinks, "foodDrinks", false));
		}

		if (getResources().getBoolean(R.bool.nav_app_setting_visible)) {
			tabs.add(createTab(getString(R.string.nav_app_setting), R.drawable.ic_tab_app_setting, "appSettings", false));
		}

		if (getResources().getBoolean(R.bool.nav_about_app_visible)) {
			tabs.add(createTab(getString(R.string.nav_about_app), R.drawable.ic_tab_about_app, "about_app", false));
		}
	}

	private void setSelectedScope(String scope) {
		this.selectedScope = scope;
	}

	public String getSelectedScope() {
		return selectedScope;
	}

	public void setSelectionListener(FragmentSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Clears the More tab's highlight; the More dialog calls this when its view is destroyed.
	 */
	public void deselectMore() {
		if (tabContainer != null) {
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				NavigationBarItem child = (NavigationBarItem) tabContainer.getChildAt(i);
				if (child.getScope().equals("more")) {
					child.setSelected(false);
				}
			}
		}
	}

	/**
	 * The scope is recorded only when a listener is set, so setSelectionListener must be called
	 * before onCreateView for the initial selection to be stored.
	 */
	public void selectScope(String scope) {
		if (selectionListener != null) {
			selectionListener.onScopeSelected(scope);
			setSelectedScope(scope);
		}
	}

	/**
	 * Selects the matching tab only if its scope is not already current, then makes it current;
	 * other tabs are deselected. Example: with map current, news selects the news tab; a repeated
	 * news call finds news current and selects no tab.
	 */
	public void updateSelection(String scope) {
		for (int i = 0; i < tabContainer.getChildCount(); i++) {
			NavigationBarItem child = (NavigationBarItem) tabContainer.getChildAt(i);
			boolean selected = child.getScope().equals(scope);
			child.setSelected(selected && !getSelectedScope().equals(scope));
			if (selected && !getSelectedScope().equals(scope)) {
				setSelectedScope(scope);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tabs = new ArrayList<>();
		hiddenTabs = new ArrayList<>();
		tabContainer = (LinearLayout) inflater.inflate(R.layout.navigation_bar_fragment, container, false);
		// Integer division, so an item that only partly fits does not count.
		visibleTabCount = getResources().getDisplayMetrics().widthPixels / getResources().getDimensionPixelSize(R.dimen.navigation_bar_item);
		addTabs();
		setupTabs(savedInstanceState);
		return tabContainer;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back by setupTabs under the same key.
		outState.putString("restore_key", selectedScope);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reapplies the selection after the bar's first layout.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new NavigationBarLayoutListener(this, view));
	}

}
