/*
 * Task that dismisses its NavigationMoreDialog, posted by updateSelection so the dismiss runs
 * after the current call returns.
 */
package nl.galnolio.android.core.components.navigationbar;

class DialogDismissRunnable implements Runnable {

	final NavigationMoreDialog dialog;

	DialogDismissRunnable(NavigationMoreDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.dismiss();
	}
}
