/*
 * Handles tab taps for the navigation bar. A tab whose scope is not already current is selected
 * and reported, except More, which opens NavigationMoreDialog with the hidden tabs.
 */
package nl.galnolio.android.core.components.navigationbar;

class TabSelectionHandler implements TabSelectedListener {

	final NavigationBarFragment fragment;

	TabSelectionHandler(NavigationBarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTabSelected(String scope) {
		for (int j = 0; j < fragment.tabContainer.getChildCount(); j++) {
			NavigationBarItem child = (NavigationBarItem) fragment.tabContainer.getChildAt(j);
			boolean selected = child.getScope().equals(scope);
			if (selected && !fragment.getSelectedScope().equals(child.getScope())) {
				if (child.getScope().equals("more")) {
					NavigationMoreDialog.newInstance(fragment.hiddenTabs).show(fragment.getChildFragmentManager(), NavigationMoreDialog.TAG);
				} else {
					child.setSelected(selected);
					fragment.selectScope(child.getScope());
				}
			}
		}
		// The dialog is updated only after its layout pass has sized its tabs.
		if (!(NavigationMoreDialog.getInstance() == null) && !NavigationMoreDialog.getInstance().isLayoutPending()) {
			NavigationMoreDialog.getInstance().updateSelection(scope);
		}
	}

}
