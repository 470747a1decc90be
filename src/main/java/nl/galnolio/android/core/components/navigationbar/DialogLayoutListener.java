/*
 * Runs once after the dialog menu's first layout, sizing each tab in it and then clearing the
 * dialog's layoutPending flag.
 */
package nl.galnolio.android.core.components.navigationbar;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import nl.galnolio.android.core.R;

class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final NavigationMoreDialog dialog;

	DialogLayoutListener(NavigationMoreDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onGlobalLayout() {
		// Removed first so later layout passes do not repeat the resizing.
		dialog.contextMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		for (int i = 0; i < dialog.contextMenu.getChildCount(); i++) {
			View child = dialog.contextMenu.getChildAt(i);
			if (child instanceof NavigationBarItem) {
				ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
				layoutParams.height = dialog.getActivity().getResources().getDimensionPixelSize(R.dimen.navigation_bar_item_hidden_height);
				// Width is three bar item widths; dividers are skipped by the instanceof check.
				layoutParams.width = (dialog.getActivity().getResources().getDimensionPixelSize(R.dimen.navigation_bar_item)) * 3;
				child.setLayoutParams(layoutParams);
			}
		}
		// From now on TabSelectionHandler may forward selections to the dialog.
		dialog.layoutPending = false;
	}
}
