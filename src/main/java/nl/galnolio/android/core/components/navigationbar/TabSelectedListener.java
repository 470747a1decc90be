/*
 * Callback registered on each navigation bar tab, receiving a tab's scope.
 */
package nl.galnolio.android.core.components.navigationbar;

public interface TabSelectedListener {
	void onTabSelected(String scope);
}
