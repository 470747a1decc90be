/*
 * Click handler that closes its NavigationMoreDialog; set on the dialog's root layout so taps
 * outside the menu dismiss it.
 */
package nl.galnolio.android.core.components.navigationbar;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

	final NavigationMoreDialog dialog;

	DialogDismissListener(NavigationMoreDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
