// Stand-in for the operator's analytics service (MobileAgent), which is not part of this project:
// it only records, in memory and in the log, what the app reports to it.
package com.chinaMobile;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MobileAgent {

	/**
	 * What was reported, one entry each: "onPause", "onResume", or the event and its value.
	 */
	public static final List<String> reports = new ArrayList<String>();

	private static void report(String report) {
		reports.add(report);
		Log.i("MobileAgent", report);
	}

	public static void onPause(Context context) {
		report("onPause");
	}

	public static void onResume(Context context) {
		report("onResume");
	}

	public static void onEvent(Context context, String event) {
		report(event);
	}

	public static void onEvent(Context context, String event, String value) {
		report(event + " " + value);
	}
}
