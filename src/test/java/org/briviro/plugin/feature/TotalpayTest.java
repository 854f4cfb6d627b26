package org.briviro.plugin.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import billing.BillingServer;

import com.belbero.hywxfktj4.AppRunner;
import com.belbero.hywxfktj4.R;

import game.GameDriver;

import java.util.ArrayList;
import java.util.List;

import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentActivity;
import me.gall.totalpay.android.TotalPay;

import org.briviro.core.MessageManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Totalpay feature as the app sets it up from briviro.cfg, with the billing stand-in.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TotalpayTest {

	private BillingServer billing;

	private GameDriver app;

	@Before
	public void start() throws Exception {
		// The billing server starts before GameDriver so it is listening when TotalPay starts with
		// the app.
		billing = BillingServer.start(RuntimeEnvironment.getApplication());
		app = new GameDriver();
		// TotalPay's start asks the stand-in about the channel and fetches the payments.
		app.waitUntil("totalpay.conf", () -> app.activity.getFileStreamPath("totalpay.conf").exists());
	}

	@After
	public void stop() {
		// The server is stopped before the output check, so a failing check does not leave it
		// running. Any printed output fails the test.
		String printed = app.finish();
		billing.stop();
		assertEquals("", printed);
	}

	@Test
	public void settingsSetUpTotalPayAndAPaymentMessageOpensThePaymentScreen() {
		// CID:1001 (the manifest's TP_CHANNEL_ID 0 leaves the channel to it); TEST:false;
		// BLACKLIST:true keeps the blacklist.
		assertEquals("1001", TotalPay.getChannelId(app.activity));
		// TP_TEST_MODE is stored but reads as false, so its presence and its value are checked
		// separately.
		assertTrue(DeviceUtils.getSetting(app.activity).contains("TP_TEST_MODE"));
		assertFalse(TotalPay.isTestMode(app.activity));
		assertFalse(DeviceUtils.getSetting(app.activity).contains("TP_BLACKLIST_DISABLE"));
		// The read defaults to 0, so 1 shows the state for channel 1001 was actually written.
		assertEquals(1, DeviceUtils.getSetting(app.activity).getInt("CHANNEL_STATE_1001", 0));
		// A payment message without a text message pays PRICE:400 with TYPE:all.
		assertTrue(MessageManager.dispatchMessage(MessageManager.obtainMessage(15391744, null)));
		Intent pay = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(400, pay.getIntExtra("PRICE", 0));
		assertEquals("all", pay.getStringExtra("TYPE"));
		assertEquals(app.activity.getString(R.string.app_name), pay.getStringExtra("PRODUCT"));
	}

	@Test
	public void aPaymentManagerGathersTheFeatureAndHearsItsResult() {
		final List<String> heard = new ArrayList<String>();
		// Both callbacks are recorded, so the list shows which one fired and for which payment
		// name.
		new AbstractPaymentManager() {
			public void onPaymentComplete(Payment payment) {
				heard.add("complete " + payment.getPaymentName());
			}

			public void onPaymentCancel(Payment payment) {
				heard.add("cancel " + payment.getPaymentName());
			}
		}.aG("");
		// Pending work runs before the payment message is sent.
		app.idle(0);
		MessageManager.dispatchMessage(MessageManager.obtainMessage(15391744, null));
		// Backing out of the payment screen counts as a cancel. Idling lets the callback arrive
		// before the list is read.
		app.paymentScreen().onBackPressed();
		app.idle(0);
		assertEquals("[cancel Totalpay]", heard.toString());
	}
}
