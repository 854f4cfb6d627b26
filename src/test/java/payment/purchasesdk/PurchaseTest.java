package payment.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import mm.purchasesdk.ui.PurchaseDialog;
import mm.purchasesdk.ui.ResultDialog;
import mmserver.BillingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The library as an app uses it: Purchase's init, order and query against the stand-in billing
 * server, the dialogs driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
	static final String APP_ID = "300008888888";
	static final String APP_KEY = "A1B2C3D4E5F6";
	static final String PAYCODE = "30000888888801";

	private BillingServer server;
	private Activity activity;
	private Purchase purchase;
	private final Listener listener = new Listener();

	static class Listener implements OnPurchaseListener {
		/**
		 * These are boxed so null means "not called yet", and each wait resets one to null first.
		 * They are volatile so values set on any thread are seen by the polling test thread.
		 */
		volatile Integer initCode, queryCode, billingCode;
		/**
		 * Query and billing callbacks share this field, so it holds whichever result arrived last.
		 */
		volatile HashMap extras;

		public void onBeforeApply() {
		}

		public void onAfterApply() {
		}

		public void onInitFinish(int code) {
			initCode = code;
		}

		public void onQueryFinish(int code, HashMap result) {
			queryCode = code;
			extras = result;
		}

		public void onBillingFinish(int code, HashMap result) {
			billingCode = code;
			extras = result;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = BillingServer.start(APP_KEY);
		// This number is the one the order form shows under "手机号码:".
		server.phone = "13800138000";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The phone-state permission and subscriber ID are in place before any Purchase call can
		// read them.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
		purchase = new Purchase();
		purchase.setAppInfo(APP_ID, APP_KEY);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The condition is polled every 20 ms for up to 15 s. Each round idles the main looper so
		// posted UI work and callbacks run. The test fails instead of hanging when time runs out.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
		}
		fail("timed out");
	}

	static Dialog waitDialog(final Class<? extends Dialog> type) throws Exception {
		// Both checks read the latest dialog, so an older dialog of the right type that is still
		// showing does not count.
		waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The view showing text, or the EditText with that hint; null if none.
	 */
	static TextView find(View view, String text) {
		if (view instanceof TextView) {
			TextView t = (TextView) view;
			// Text must match exactly. An EditText also matches by its hint, so an empty input can
			// be found. String.valueOf turns a null hint into "null" instead of throwing.
			if (text.equals(t.getText().toString()) || t instanceof EditText && text.equals(String.valueOf(t.getHint())))
				return t;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static TextView find(Dialog dialog, String text) {
		TextView view = find(dialog.getWindow().getDecorView(), text);
		// A missing view fails with the text as the message, so callers use find as an assertion
		// too.
		assertNotNull(text, view);
		return view;
	}

	/**
	 * Answers the purchase dialog's captcha and confirms.
	 */
	static void confirm(Dialog dialog) {
		find(dialog, "验证码答案").setText("7");
		find(dialog, "确 认 支 付").performClick();
	}

	/**
	 * Ends on the result page with its button, and returns what onBillingFinish got.
	 */
	int finishOn(String title) throws Exception {
		Dialog result = waitDialog(ResultDialog.class);
		find(result, title);
		find(result, "确 定").performClick();
		// The wait comes after the result button is pressed, and its value is what onBillingFinish
		// received.
		waitUntil(() -> listener.billingCode != null);
		return listener.billingCode;
	}

	int buy() throws Exception {
		purchase.order(activity, PAYCODE, listener);
		Dialog dialog = waitDialog(PurchaseDialog.class);
		// The account is marked paid before confirming. Without this the order ends on the failure
		// page, as in the not-paid test.
		server.setPaid(true);
		confirm(dialog);
		return finishOn("支 付 成 功");
	}

	@Test
	public void initReports100WithItsConfigAnd112WithoutVersion() throws Exception {
		purchase.init(activity, listener);
		waitUntil(() -> listener.initCode != null);
		assertEquals(100, (int) listener.initCode);

		// VERSION is renamed aside to run init without it and restored in finally for later tests.
		// Building a File from the URI needs the resource on disk, not inside a jar.
		File version = new File(getClass().getClassLoader().getResource("VERSION").toURI());
		File aside = new File(version.getPath() + ".aside");
		assertTrue(version.renameTo(aside));
		try {
			listener.initCode = null;
			purchase.init(activity, listener);
			waitUntil(() -> listener.initCode != null);
			assertEquals(112, (int) listener.initCode);
		} finally {
			aside.renameTo(version);
		}
	}

	@Test
	public void orderNotPaidShowsTheFormAndEndsOnTheFailurePage() throws Exception {
		purchase.order(activity, PAYCODE, listener);
		Dialog dialog = waitDialog(PurchaseDialog.class);
		find(dialog, "计费代码:");
		find(dialog, PAYCODE);
		find(dialog, "手机号码:");
		find(dialog, "13800138000");
		find(dialog, "验证码:");

		// With the captcha empty, the click only shows a toast and the dialog stays open.
		find(dialog, "确 认 支 付").performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		confirm(dialog);
		assertEquals(PurchaseCode.AUTH_INSUFFICIENT_FUNDS, finishOn("支 付 失 败"));
		assertTrue(server.requests.contains("OrderReq"));
	}

	@Test
	public void orderPaidEndsOnTheSuccessPageWith102() throws Exception {
		assertEquals(102, buy());
		assertNotNull(listener.extras.get("OrderId"));
		assertEquals(PAYCODE, listener.extras.get("Paycode"));
	}

	@Test
	public void laterOrderIsGrantedFromTheCachedLicence() throws Exception {
		buy();
		// Requests and the last code are cleared so only the second order is observed. No AuthReq
		// means it was granted locally.
		server.requests.clear();
		listener.billingCode = null;
		purchase.order(activity, PAYCODE, listener);
		waitUntil(() -> listener.billingCode != null);
		assertEquals(104, (int) listener.billingCode);
		assertFalse(server.requests.contains("AuthReq"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof PurchaseDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void queryReportsNotFoundThen101OnceBought() throws Exception {
		purchase.query(activity, PAYCODE, listener);
		waitUntil(() -> listener.queryCode != null);
		assertEquals(501, (int) listener.queryCode);

		server.setPaid(true);
		listener.queryCode = null;
		purchase.query(activity, PAYCODE, listener);
		waitUntil(() -> listener.queryCode != null);
		assertEquals(101, (int) listener.queryCode);
		assertNotNull(listener.extras.get("OrderId"));
	}

	@Test
	public void replySignedWithAnotherKeyIsRefusedWith121() throws Exception {
		// The server is restarted with a key the client does not hold, so its replies carry a
		// signature made with another key.
		server.stop();
		server = BillingServer.start("another key");
		server.setPaid(true);
		purchase.query(activity, PAYCODE, listener);
		waitUntil(() -> listener.queryCode != null);
		assertEquals(121, (int) listener.queryCode);
	}
}
