/*
 * Runs once after the bar's first layout and calls setSelected again on each selected tab, so its
 * state is applied to laid-out views.
 */
package nl.galnolio.android.core.components.navigationbar;

import android.view.View;
import android.view.ViewTreeObserver;

class NavigationBarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final NavigationBarFragment fragment;
	final View view;

	NavigationBarLayoutListener(NavigationBarFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onGlobalLayout() {
		// Removed right away so this happens only once.
		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		for (int i = 0; i < fragment.tabContainer.getChildCount(); i++) {
			NavigationBarItem child = (NavigationBarItem) fragment.tabContainer.getChildAt(i);
			if (child.isSelected()) {
				child.setSelected(child.isSelected());
			}
		}
	}
}
