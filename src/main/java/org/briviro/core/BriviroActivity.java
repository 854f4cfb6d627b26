package org.briviro.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import chinaMobile.MIDlet;

import com.a.a.d.Screen;
import com.engine.core.ui.Display;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.briviro.plugin.feature.AbstractOptionMenuItemFeature;

/**
 * Hosts the MIDlet and the features named in the settings asset "briviro.cfg": one "NAME=VALUE"
 * a line, where "MIDlet" names the MIDlet class and every other name is a feature class whose
 * value is its "KEY:VALUE,..." settings.
 */
public class BriviroActivity extends Activity {

	/**
	 * Play prints every log line under this tag, so the messages here show up in its output.
	 */
	public final static String LOG_TAG = "Briviro";

	private final ArrayList<com.engine.core.device.b> features = new ArrayList<com.engine.core.device.b>();

	private MIDlet midlet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppContext must be set before the features are created, since AbstractPaymentManager.aG
		// posts through this handler.
		AppContext.activity = this;
		AppContext.handler = new Handler(Looper.getMainLooper());
		// The listener list is static and outlives the activity; clearing it drops the listeners
		// of an earlier activity before the new features register.
		MessageManager.listeners.clear();
		String midletName = null;
		// Features are created in file order; the 47872 message sent after the loop is posted, so
		// it is dispatched only after onCreate returns and every feature has registered.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(
					"briviro.cfg"), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				// Splits at the first '=', so a value may itself hold '='; lines without one are
				// skipped, and a repeated MIDlet line replaces the earlier one.
				int eq = line.indexOf('=');
				if (line.startsWith("MIDlet=")) {
					midletName = line.substring(eq + 1);
				} else if (eq != -1) {
					addFeature(line.substring(0, eq), line.substring(eq + 1));
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "No settings", e);
		}
		// The start-up signature check.
		MessageManager.sendMessage(47872, null);
		// With no MIDlet line midletName is null, so Class.forName throws; like any other failure,
		// that leaves midlet null.
		try {
			midlet = (MIDlet) Class.forName(midletName).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			Log.e(LOG_TAG, "MIDlet could not be created: " + midletName, e);
		}
	}

	private void addFeature(String name, String settings) {
		try {
			com.engine.core.device.b feature = (com.engine.core.device.b) Class.forName(name)
					.getDeclaredConstructor().newInstance();
			// The feature gets its settings value before it joins the list; one that fails is
			// logged and left out, and the others still load.
			feature.aG(settings);
			features.add(feature);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Feature could not be created: " + name, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids are indexes into features, and onOptionsItemSelected uses them to find the
		// feature again, so the list must not change while the menu is shown.
		for (int i = 0; i < features.size(); i++) {
			if (features.get(i) instanceof AbstractOptionMenuItemFeature) {
				menu.add(Menu.NONE, i, Menu.NONE,
						((AbstractOptionMenuItemFeature) features.get(i)).getLabel());
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		((AbstractOptionMenuItemFeature) features.get(item.getItemId())).onClick();
		return true;
	}

	@Override
	public void onBackPressed() {
		Screen current = Display.getDisplay(midlet).getCurrent();
		// A screen whose onBack returns true consumes the key; otherwise, or when there is no
		// screen, the default back handling runs.
		if (current == null || !current.onBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// midlet is null when its creation failed in onCreate.
		if (midlet != null) {
			midlet.onUpdate();
		}
		// Dispatched at once on the UI thread with the activity as the object: 40960 on pause,
		// 40961 on resume.
		MessageManager.dispatchMessage(MessageManager.obtainMessage(40960, this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (midlet != null) {
			midlet.onResume();
		}
		MessageManager.dispatchMessage(MessageManager.obtainMessage(40961, this));
	}

	@Override
	protected void onDestroy() {
		// Features get onDestroy before the activity's own teardown.
		for (com.engine.core.device.b feature : features) {
			feature.onDestroy();
		}
		super.onDestroy();
	}
}
