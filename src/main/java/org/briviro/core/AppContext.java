package org.briviro.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The running activity and its UI thread, for code that is not handed a Context.
 */
public final class AppContext {

	/**
	 * Set by BriviroActivity.onCreate; every method that reads it throws NullPointerException
	 * before then.
	 */
	static Activity activity;

	/**
	 * Bound to the main looper in BriviroActivity.onCreate and null before that.
	 */
	static Handler handler;

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * @return a Handler of the UI thread.
	 */
	public static Handler getHandler() {
		return handler;
	}

	public static String getAppName() {
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * @return the device id, or null when the app may not read it.
	 */
	public static String getImei() {
		try {
			// getDeviceId needs the phone-state permission; without it the SecurityException
			// becomes null.
			return ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
					.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getString(int id) {
		return activity.getString(id);
	}

	/**
	 * Opens a file of the app's assets, for example "music/1.mid".
	 */
	public static InputStream openResource(String path) throws IOException {
		return activity.getAssets().open(path);
	}

	public static void openUrl(String url) {
		// startActivity throws ActivityNotFoundException when no app handles the URL.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Finishes the activity, from any thread.
	 */
	public static void exit() {
		// runOnUiThread runs the task at once when called on the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}
}
