package com.engine.core.ui;

import android.app.Activity;

import chinaMobile.MIDlet;

import com.a.a.d.Screen;

import org.briviro.core.AppContext;

/**
 * Shows one Screen at a time as the activity's content.
 */
public class Display {

	/**
	 * There is only one Display; the midlet argument is ignored.
	 */
	private static final Display display = new Display();

	private Screen current;

	public static Display getDisplay(MIDlet midlet) {
		return display;
	}

	public Screen getCurrent() {
		return current;
	}

	/**
	 * Shows the screen, on the UI thread, and gives its view the input focus.
	 */
	public void setCurrent(final Screen screen) {
		final Activity activity = AppContext.getActivity();
		// Views may change only on the UI thread, so getCurrent can return the old screen until
		// this has run.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (current != null) {
					// The old screen hides its commands before the new one shows its own.
					current.hideCommands();
				}
				current = screen;
				activity.setContentView(screen.getView());
				screen.getView().requestFocus();
				screen.showCommands();
			}
		});
	}
}
