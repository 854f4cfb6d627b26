// Stand-in for the Alipay SDK's dialog helper (outside code): a progress dialog and an alert.
package com.alipay.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public final class BaseHelper {

	public static ProgressDialog a(Context context, String title, String message, boolean indeterminate) {
		return ProgressDialog.show(context, title, message, indeterminate);
	}

	public static void a(Activity activity, String title, String message, int icon) {
		new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
