/*
 * Callback told which scope the navigation bar selected.
 */
package nl.galnolio.android.core.components.navigationbar;

public interface FragmentSelectionListener {
	void onScopeSelected(String scope);
}
