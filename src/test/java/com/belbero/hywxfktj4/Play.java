package com.belbero.hywxfktj4;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import billing.BillingServer;
import billing.CardGateway;
import billing.SignServer;

import com.a.a.d.Screen;
import com.engine.core.ui.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.briviro.core.BriviroActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts AppActivity and plays the steps of -Dplay="STEP STEP ...": key:NAME (up, down, left,
 * right, fire, soft1, soft2, 0-9, star, pound), tap:X,Y (640x360), wait:MS, button:TEXT (of the
 * dialog on top), menu:TITLE (an options-menu item). Each step writes target/play/NN.png and
 * prints one line. Not a test: it asserts nothing.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h420dp-land")
public class Play {

	/**
	 * Name and key-code pairs as Android KeyEvent codes: 19 to 22 are the D-pad, 23 its center, 1
	 * and 2 the soft keys, 17 star and 18 pound.
	 */
	private static final String[] KEYS = { "up", "19", "down", "20", "left", "21", "right", "22",
			"fire", "23", "soft1", "1", "soft2", "2", "star", "17", "pound", "18" };

	private BriviroActivity activity;

	private int logs;

	@Test
	public void play() throws Exception {
		new File("target/play").mkdirs();
		// The billing, sign server and card gateway stand-ins, and a China Mobile SIM for the SMS charges.
		BillingServer.start(RuntimeEnvironment.getApplication());
		SignServer.start(RuntimeEnvironment.getApplication());
		CardGateway.start(RuntimeEnvironment.getApplication());
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		shot(0, "start");
		// An unset or blank property gives one empty step, where the loop stops, as it does at any
		// empty step.
		String[] steps = System.getProperty("play", "").trim().split("\\s+");
		for (int n = 0; n < steps.length && steps[n].length() > 0; n++) {
			play(steps[n]);
			// Shots are numbered from 1, after the start shot 0.
			shot(n + 1, steps[n]);
		}
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog can stay the latest one, so isShowing decides whether it is on top.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private Window window() {
		// Input goes to the dialog's window while one shows, otherwise to the activity's.
		return dialog() != null ? dialog().getWindow() : activity.getWindow();
	}

	private void play(String step) throws Exception {
		// A step without ':' leaves arg as the whole step.
		String arg = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("key:")) {
			// A single digit counts from KEYCODE_0 ("5" gives 12); any other name not in KEYS
			// leaves 0, KEYCODE_UNKNOWN.
			int code = arg.matches("\\d") ? KeyEvent.KEYCODE_0 + Integer.parseInt(arg) : 0;
			for (int k = 0; k < KEYS.length; k += 2) {
				code = KEYS[k].equals(arg) ? Integer.parseInt(KEYS[k + 1]) : code;
			}
			window().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			window().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (step.startsWith("tap:")) {
			View content = activity.findViewById(android.R.id.content);
			int[] at = new int[2];
			content.getLocationInWindow(at);
			// Scales the 640x360 coordinates to the content view and adds its place in the window;
			// x 320 on a 1280-pixel-wide view is 640 plus the offset.
			float x = at[0] + Integer.parseInt(arg.split(",")[0]) * content.getWidth() / 640f;
			float y = at[1] + Integer.parseInt(arg.split(",")[1]) * content.getHeight() / 360f;
			long now = SystemClock.uptimeMillis();
			window().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			window().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		} else if (step.startsWith("wait:")) {
			// Sleeps in real time for the worker threads and advances the paused main looper by
			// the same 10 ms, so posted and delayed UI work runs too.
			for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end;) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
		} else if (step.startsWith("button:")) {
			// -3, -2 and -1 are the neutral, negative and positive buttons; the first one whose
			// text matches is clicked.
			for (int which = -3; which < 0; which++) {
				Button button = ((AlertDialog) dialog()).getButton(which);
				if (button != null && arg.equals(button.getText().toString())) {
					button.performClick();
					break;
				}
			}
		} else if (step.startsWith("menu:") && dialog() == null) {
			// A fresh menu is built through onCreateOptionsMenu for each step, and every item with
			// the title is selected.
			Menu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			for (int k = 0; k < menu.size(); k++) {
				MenuItem item = menu.getItem(k);
				if (arg.equals(item.getTitle().toString())) {
					// onMenuItemSelected with the options panel reaches onOptionsItemSelected as a
					// real menu click would.
					activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				}
			}
		}
	}

	private void shot(int n, String step) throws Exception {
		// Runs the pending main-thread work first, so the shot shows what the step caused.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		String line = String.format("%02d %s |", n, step);
		if (dialog() != null) {
			View top = dialog().getWindow().getDecorView();
			// A dialog has its own window outside the activity's decor view, so it is drawn
			// centred on top of the shot.
			canvas.translate((decor.getWidth() - top.getWidth()) / 2, (decor.getHeight() - top.getHeight()) / 2);
			top.draw(canvas);
			line += " dialog: " + shadowOf((AlertDialog) dialog()).getTitle() + " / "
					+ shadowOf((AlertDialog) dialog()).getMessage() + " |";
		}
		FileOutputStream out = new FileOutputStream(String.format("target/play/%02d.png", n));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Screen screen = Display.getDisplay(null).getCurrent();
		line += " screen: " + (screen == null ? "none" : screen.getClass().getName());
		line += activity.isFinishing() ? " | finished" : "";
		// Taking the next started activity removes it, so each opened URL is reported once.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		line += opened != null ? " | opened: " + opened.getDataString() : "";
		if (ShadowToast.getLatestToast() != null) {
			line += " | toast: " + ShadowToast.getTextOfLatestToast();
		}
		// logs counts the lines already printed, so each step shows only the new Briviro log
		// lines.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(BriviroActivity.LOG_TAG).subList(logs,
				ShadowLog.getLogsForTag(BriviroActivity.LOG_TAG).size())) {
			line += " | log: " + item.msg;
			logs++;
		}
		System.out.println(line);
	}
}
