package org.briviro.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogHelper {

	/**
	 * Shows, on the UI thread, an alert with one button that cannot be dismissed otherwise.
	 */
	public static void showAlert(final String title, final String message, final String button,
			final DialogInterface.OnClickListener listener) {
		final Activity activity = AppContext.getActivity();
		// Callable from any thread; the dialog is built on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Not cancelable, so back and outside taps do nothing; only the button closes it,
				// calling listener when that is not null.
				new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
						.setPositiveButton(button, listener).setCancelable(false).show();
			}
		});
	}
}
