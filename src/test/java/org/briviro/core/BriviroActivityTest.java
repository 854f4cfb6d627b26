package org.briviro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import com.belbero.hywxfktj4.AppActivity;
import com.chinaMobile.MobileAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BriviroActivityTest {

	@Test
	public void setsUpTheFeaturesOfTheSettings() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity activity = controller.get();
		// MoreGame: an options-menu item that opens its URL
		Menu menu = new RoboMenu(activity);
		// A RoboMenu is passed in so the item that onCreateOptionsMenu adds can be inspected and
		// selected directly.
		activity.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("更多游戏", menu.getItem(0).getTitle());
		activity.onOptionsItemSelected(menu.getItem(0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://games.example", intent.getDataString());
		// MMStats: pause and the check's statistics event reach MobileAgent
		controller.pause();
		assertTrue(MobileAgent.reports.contains("onPause"));
		assertTrue(MobileAgent.reports.contains("SignatureCheckError " + activity.getString(com.belbero.hywxfktj4.R.string.app_name)));
	}

	@Test
	public void theSignatureCheckAlertEndsTheApp() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// The main looper is idled so the alert posted during setup is showing before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("警告", shadowOf(alert).getTitle());
		// Clicking only queues the handler, so the looper is idled again before isFinishing is
		// checked.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
