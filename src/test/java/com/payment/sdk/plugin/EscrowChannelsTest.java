package com.payment.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import billing.BillingServer;
import billing.CardGateway;
import billing.SignServer;

import com.alipay.android.MobileSecurePayer;
import com.belbero.hywxfktj4.AppRunner;
import com.belbero.hywxfktj4.R;
import com.unionpay.upomp.lthj.util.PluginHelper;

import game.GameDriver;

import java.io.FileOutputStream;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentActivity;

import org.briviro.core.MessageManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * TotalPay's escrow channels (Alipay, UnionPay, Yeepay card) chosen on the payment screen that the
 * Totalpay feature opens for the game's payment message, with the billing, sign server, card
 * gateway, Alipay app and UnionPay plugin stand-ins. The game hears 15391746 (failed) or 15391745
 * (paid).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EscrowChannelsTest {

	private static final int PAID = 15391745, FAILED = 15391746;

	private BillingServer billing;

	private SignServer sign;

	private CardGateway gateway;

	private GameDriver app;

	private ActivityController<PaymentActivity> screen;

	/** What the game heard: PAID or FAILED. */
	private final List<Integer> heard = new ArrayList<Integer>();

	private final MessageManager.MessageListener game = new MessageManager.MessageListener() {
		public boolean handleMessage(Message msg) {
			if (msg.what == PAID || msg.what == FAILED) {
				heard.add(msg.what);
			}
			return false;
		}
	};

	@Before
	public void start() throws Exception {
		billing = BillingServer.start(RuntimeEnvironment.getApplication());
		sign = SignServer.start(RuntimeEnvironment.getApplication());
		gateway = CardGateway.start(RuntimeEnvironment.getApplication());
		app = new GameDriver();
		// TotalPay's start fetches escrow.conf from the billing server.
		app.waitUntil("escrow.conf", () -> DeviceUtils.getSetting(app.activity).contains("escrow.conf_TP_LAST_UPDATE_TIMESTAMP"));
		MessageManager.registerListener(game);
	}

	@After
	public void stop() throws Exception {
		MessageManager.unregisterListener(game);
		// These paid flags are static and outlive the test, so each test starts unpaid.
		MobileSecurePayer.setPaid(false);
		PluginHelper.setPaid(false);
		app.finish();
		billing.stop();
		sign.stop();
		gateway.stop();
	}

	/**
	 * Sends the game's payment message, opens the payment screen and chooses the channel.
	 */
	private PaymentActivity choose(String channel) {
		// Cleared so that heard() returns this payment's result, not an earlier one's.
		heard.clear();
		// 15391744 is the game's payment message; a false return would mean nothing took it.
		assertTrue(MessageManager.dispatchMessage(MessageManager.obtainMessage(15391744, null)));
		app.waitUntil("the payment screen", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
		// Robolectric does not start the payment screen itself, so it is built from the intent the
		// game asked to start.
		screen = Robolectric.buildActivity(PaymentActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup();
		ViewGroup list = screen.get().findViewById(R.id.tp_multipay_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			Button option = (Button) list.getChildAt(i);
			// Each option reads the channel's name, a space and the 4元 price.
			if (option.getText().toString().startsWith(channel + " 4元")) {
				option.performClick();
				return screen.get();
			}
		}
		fail(channel + " is not offered");
		return null;
	}

	/** Waits for what the game hears. */
	private int heard() {
		app.waitUntil("the game's result", () -> !heard.isEmpty());
		// The payment screen closes itself once it reports a result.
		assertTrue(screen.get().isFinishing());
		return heard.get(0);
	}

	private void click(int button) {
		screen.get().findViewById(button).performClick();
		app.idle(0);
	}

	/** Replaces the escrow.conf TotalPay fetched. */
	private void writeEscrow(String escrow) throws Exception {
		FileOutputStream out = app.activity.openFileOutput("escrow.conf", Activity.MODE_PRIVATE);
		out.write(escrow.getBytes("UTF-8"));
		out.close();
	}

	/** Confirms the plugin's install; the installer's screen pauses the payment screen. */
	private void installAlipayPlugin() {
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.get().getString(R.string.confirm_install), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle(0);
		Intent installer = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertTrue(installer.getData().getPath().endsWith("/20121018133442msp.apk"));
		// Pausing and resuming stands for the return from the installer's screen, which is when
		// the payment goes on.
		screen.pause().resume();
	}

	@Test
	public void alipay() {
		choose("支付宝");
		installAlipayPlugin();
		assertEquals(FAILED, heard());
		assertEquals("alipayws", billing.billings.get(0).optString("paytype"));

		MobileSecurePayer.setPaid(true);
		choose("支付宝");
		assertEquals(PAID, heard());
	}

	@Test
	public void alipayResultSignedWithAnotherKeyIsNotTaken() throws Exception {
		// The alipayws entry's rsa_public is another key than the Alipay app's.
		String escrow = DeviceUtils.consumeStream(app.activity.getAssets().open("escrow.conf"));
		// The leading .* is greedy, so this captures the last rsa_public value in the file.
		String alipayKey = escrow.replaceAll("(?s).*\"rsa_public\":\"([^\"]+)\".*", "$1");
		// NO_WRAP keeps the key on one line, as a quoted value in the file needs.
		writeEscrow(escrow.replace(alipayKey, Base64.encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP)));
		MobileSecurePayer.setPaid(true);
		choose("支付宝");
		installAlipayPlugin();
		app.waitUntil("the check", () -> "提示".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals(screen.get().getString(R.string.check_sign_failed),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Half a second more shows that no result reaches the game after a failed check.
		app.idle(500);
		assertTrue(heard.isEmpty());
	}

	@Test
	public void unionPay() {
		choose("银联支付");
		assertEquals(FAILED, heard());
		assertEquals("lthj", billing.billings.get(0).optString("paytype"));

		PluginHelper.setPaid(true);
		choose("银联支付");
		assertEquals(PAID, heard());
	}

	@Test
	public void unionPayAnswerForAnotherOrderIsNotTaken() {
		PluginHelper.setPaid(true);
		PaymentActivity pay = choose("银联支付");
		// A paid answer arrives before this order is signed: its merchant and order are not this one's.
		byte[] answer = ("<upomp application=\"QueryOrder.Rsp\" version=\"1.0.0\"><merchantId>" + SignServer.MERCHANT_ID
				+ "</merchantId><merchantOrderId>1</merchantOrderId><merchantOrderTime>20260101000000"
				+ "</merchantOrderTime><respCode>0000</respCode></upomp>").getBytes();
		// The answer is fed in as the plugin's result for request 1; it reports success, yet the
		// game must hear FAILED.
		shadowOf(pay).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("xml", answer));
		assertEquals(FAILED, heard());
	}

	/** Fills the card form (card type: 0 none, 1 mobile) and confirms it. */
	private void payByCard(int type, String number) {
		app.idle(0);
		((Spinner) screen.get().findViewById(R.id.tp_yeepaycp_cardtype)).setSelection(type);
		((EditText) screen.get().findViewById(R.id.tp_yeepaycp_cardno)).setText(number);
		((EditText) screen.get().findViewById(R.id.tp_yeepaycp_cardpwd)).setText("123456789012345");
		// Runs pending work so the spinner's selection is applied before the confirm.
		app.idle(0);
		click(R.id.tp_yeepaycp_confirm_button);
	}

	/** Waits for the success or fail view and returns its text; its button goes back. */
	private String cardResult(int text) {
		// The result view exists only once the gateway has answered.
		app.waitUntil("the card payment's result", () -> screen.get().findViewById(text) != null);
		String result = ((TextView) screen.get().findViewById(text)).getText().toString();
		click(R.id.tp_yeepaycp_back_button);
		return result;
	}

	@Test
	public void yeepayCard() {
		choose("充值卡支付");
		payByCard(1, "1000000000000001");
		assertTrue(cardResult(R.id.tp_yeepaycp_fail_reason).startsWith("支付未完成"));
		assertEquals(FAILED, heard());
		assertEquals("yeepaycp", billing.billings.get(0).optString("paytype"));

		billing.setPaid(true);
		choose("充值卡支付");
		// Another card number is used because the gateway refuses a card it has taken before.
		payByCard(1, "1000000000000002");
		assertTrue(cardResult(R.id.tp_yeepaycp_success_info).startsWith("支付成功"));
		assertEquals(PAID, heard());
	}

	@Test
	public void yeepayCardChecks() throws Exception {
		// The form's own checks.
		choose("充值卡支付");
		payByCard(0, "1000000000000001");
		assertEquals("充值卡类型未选择", ShadowToast.getTextOfLatestToast());
		payByCard(1, "");
		assertEquals("卡号未填写", ShadowToast.getTextOfLatestToast());
		// The form's own checks refuse before any billing is made.
		assertTrue(billing.billings.isEmpty());
		// The gateway's codes: a card it has taken before ...
		payByCard(1, "1000000000000001");
		// The first payment takes this card; its result does not matter here.
		cardResult(R.id.tp_yeepaycp_fail_reason);
		// The back button ended the screen, so a new payment opens a fresh one.
		choose("充值卡支付");
		payByCard(1, "1000000000000001");
		assertEquals("卡密成功处理过或者提交卡号过于频繁", cardResult(R.id.tp_yeepaycp_fail_reason));
		assertEquals(FAILED, heard());
		// ... and a merchant key it does not know.
		writeEscrow(DeviceUtils.consumeStream(app.activity.getAssets().open("escrow.conf"))
				.replace(CardGateway.MERCHANT_KEY, "anotherkey"));
		choose("充值卡支付");
		payByCard(1, "1000000000000003");
		assertEquals("签名较验失败或未知错误", cardResult(R.id.tp_yeepaycp_fail_reason));
	}
}
