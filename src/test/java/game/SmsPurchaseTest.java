package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import billing.BillingServer;

import com.belbero.hywxfktj4.AppRunner;
import com.belbero.hywxfktj4.R;
import com.payment.sdk.plugin.PaymentResults;

import java.util.Map;

import me.gall.totalpay.android.DeviceUtils;
import me.gall.totalpay.android.PaymentActivity;
import me.gall.totalpay.android.TotalPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game's SMS purchases (full game, 20000 gold, one more slot) through the Totalpay feature,
 * TotalPay's payment screen and its SMS channel (a China Mobile SIM: 2 yuan charge points), with
 * the billing stand-in, which answers unpaid unless the test sets it paid.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsPurchaseTest {

	private BillingServer billing;

	private GameDriver game;

	@Before
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		billing = BillingServer.start(app);
	}

	@After
	public void stop() {
		game.finish();
		billing.stop();
	}

	/**
	 * Starts the game as a player does: both sound prompts yes, a new game from the menu, up to
	 * its story.
	 */
	private GameScreen startGame() {
		game = new GameDriver().toGamePrompt();
		// TotalPay's start asks the stand-in about the channel (its state is kept in the setting).
		game.waitUntil("the channel check", () -> DeviceUtils.getSetting(game.activity).contains("CHANNEL_STATE_1001"));
		GameScreen state = game.state();
		game.key(KeyEvent.KEYCODE_SOFT_LEFT).waitUntil("the menu", () -> state.gameState == 14);
		game.until("the new-game question", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> state.pageIndex == 2);
		game.until("the new game", () -> game.key(KeyEvent.KEYCODE_5), () -> state.gameState == 76);
		return game.waitScene(66).state();
	}

	/**
	 * Opens the item's payment popup (the SMS shop's command; the full game's popup, smsType 0,
	 * is the one the story opens at event 49) and buys with the left soft key: the game sends its
	 * SMS.
	 */
	private void buy(String shopCommand, int smsType) {
		GameScreen state = game.state();
		state.handleCommand(shopCommand);
		game.waitScene(78);
		state.smsType = smsType;
		game.until("the SMS sent", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> state.pageIndex == 2);
	}

	/**
	 * Taps the first payment method until the payment screen closes.
	 * @return the SMS sent
	 */
	private int payBySms(PaymentActivity pay) {
		int sent = 0;
		while (!pay.isFinishing()) {
			ViewGroup list = pay.findViewById(R.id.tp_multipay_list);
			View option = list.getChildAt(0);
			option.performClick();
			sent++;
			game.waitUntil("the SMS payment", () -> pay.isFinishing() || list.getChildAt(0) != option);
		}
		assertEquals("10660001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getDestinationAddress());
		return sent;
	}

	/** Waits for scene 78 to show the result: 3 given, 4 failed. */
	private void result(int smsStep) {
		game.waitUntil("the result", () -> game.state().smsStep >= 3);
		assertEquals(smsStep, game.state().smsStep);
	}

	@Test
	public void fullGameUnpaidIsNotGiven() {
		GameScreen state = startGame();
		buy("短信商店0", 0);
		PaymentActivity pay = game.paymentScreen();
		assertEquals(399, pay.getIntent().getIntExtra("PRICE", 0));
		assertEquals(1, payBySms(pay));
		result(4);
		assertEquals(0, state.smsFlags[0]);
		assertEquals(0, state.eventId);
	}

	@Test
	public void goldUnpaidIsNotGiven() {
		GameScreen state = startGame();
		int gold = state.gold;
		buy("短信商店0", 1);
		PaymentActivity pay = game.paymentScreen();
		assertEquals(499, pay.getIntent().getIntExtra("PRICE", 0));
		assertEquals(1, payBySms(pay));
		result(4);
		assertEquals(gold, state.gold);
	}

	@Test
	public void slotUnpaidIsNotGiven() {
		GameScreen state = startGame();
		int slots = state.stats[14] / 10;
		buy("短信商店1", 2);
		PaymentActivity pay = game.paymentScreen();
		assertEquals(398, pay.getIntent().getIntExtra("PRICE", 0));
		assertEquals(1, payBySms(pay));
		result(4);
		assertEquals(slots, state.stats[14] / 10);
	}

	@Test
	public void fullGamePaidUnlocksTheStoryPastEvent49() {
		GameScreen state = startGame();
		billing.setPaid(true);
		buy("短信商店0", 0);
		assertEquals(2, payBySms(game.paymentScreen()));
		result(3);
		assertEquals(1, state.smsFlags[0]);
		assertEquals(51, state.eventId);
	}

	@Test
	public void goldPaidAdds20000() {
		GameScreen state = startGame();
		int gold = state.gold;
		billing.setPaid(true);
		buy("短信商店0", 1);
		assertEquals(3, payBySms(game.paymentScreen()));
		result(3);
		assertEquals(gold + 20000, state.gold);
	}

	@Test
	public void slotPaidAddsTheFourthSlot() {
		GameScreen state = startGame();
		state.stats[14] = 30;
		billing.setPaid(true);
		buy("短信商店1", 2);
		assertEquals(2, payBySms(game.paymentScreen()));
		result(3);
		assertEquals(40, state.stats[14]);
	}

	@Test
	public void theShopSellsItsTwoItems() {
		GameScreen state = startGame();
		// the popup of the shop's gold, cancelled: back to the shop (scenes 55, 56)
		state.handleCommand("短信商店0");
		game.waitScene(78);
		game.until("the shop", () -> game.key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> state.gameState == 56);
		game.waitUntil("the gold's hint", () -> state.forms[0].getChild("textbox2").text.startsWith("购买20000金币"));
		game.until("the slot", () -> game.key(KeyEvent.KEYCODE_DPAD_DOWN), () -> state.forms[0].selectedIndex == 1);
		game.waitUntil("the slot's hint", () -> state.forms[0].getChild("textbox2").text.startsWith("最多可购买四个插槽"));
		game.until("the slot's popup", () -> game.key(KeyEvent.KEYCODE_5), () -> state.gameState == 78);
		assertEquals(2, state.smsType);
	}

	@Test
	public void aChannelTheServerDisabledFailsThePurchase() {
		billing.setChannelEnabled(false);
		GameScreen state = startGame();
		assertEquals(2, DeviceUtils.getSetting(game.activity).getInt("CHANNEL_STATE_1001", 0));
		int gold = state.gold;
		buy("短信商店0", 1);
		result(4);
		assertEquals(gold, state.gold);
		assertTrue(billing.billings.isEmpty());
	}

	@Test
	public void resultsAreKeptAndSentAgainWhenTheUploadFails() throws Exception {
		startGame();
		billing.setResultsAccepted(false);
		buy("短信商店0", 1);
		payBySms(game.paymentScreen());
		result(4);
		Map<String, String> kept = PaymentResults.getRemainPaymentResults(game.activity);
		assertEquals(1, kept.size());
		assertTrue(kept.toString(), kept.values().iterator().next().contains("\"result\":\"0\""));
		assertTrue(billing.results.isEmpty());
		// The next start sends it again; once sent, it is kept as notified ("4").
		billing.setResultsAccepted(true);
		TotalPay.init(game.activity);
		game.waitUntil("the result sent", () -> billing.results.size() == 1);
		game.waitUntil("the result notified", () -> PaymentResults.getRemainPaymentResults(game.activity)
				.values().iterator().next().contains("\"result\":\"4\""));
		assertFalse(billing.results.get(0).contains("\"result\":\"4\""));
	}
}
