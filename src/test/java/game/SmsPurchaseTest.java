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
import me.gall.totalpay.android.PaymentUnavailableException;
import me.gall.totalpay.android.TotalPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameUtil;

/**
 * The game's SMS purchases (full game, 20000 gold, one more slot) through the Totalpay feature,
 * TotalPay's payment screen and its SMS channel (a China Mobile SIM: 2 yuan charge points), with
 * the billing stand-in, which answers unpaid unless the test sets it paid. Each purchase is
 * reached as a player does from a saved game: the full game from the story's dialog at event 49,
 * gold from the shop the world map opens, a slot from the SMS shop the battle opens.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsPurchaseTest {

	private BillingServer billing;

	private GameDriver game;

	/** What the game prints on stderr: nothing, unless a test expects the payment's refusal. */
	private String printed = "";

	@Before
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Set before the billing server and the game start, so TotalPay reads this operator.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		// Answers unpaid until setPaid(true).
		billing = BillingServer.start(app);
	}

	@After
	public void stop() {
		// Finishes the game first, so stderr is restored before the assertions.
		String all = game.finish();
		billing.stop();
		if (printed.isEmpty()) {
			assertEquals("", all);
		} else {
			// A test that expects a refusal sets printed; the output must begin with it.
			assertTrue(all, all.startsWith(printed));
		}
	}

	/**
	 * A returning player's saved game (its records as the game writes them, map 0 open), opened
	 * as a player does: both sound prompts yes, then the menu's 继续游戏. At event 49 the story's
	 * purchase dialog opens, at others the world map.
	 * @param slots the slots bought (stats[14] / 10)
	 */
	private GameScreen continueGame(int event, int slots) {
		game = new GameDriver();
		// Player record: gold 2000 at 0, 999 and 900 as shorts at 4 and 6, the event at 13.
		byte[] player = new byte[100];
		System.arraycopy(GameUtil.intToBytes(2000), 0, player, 0, 4);
		System.arraycopy(GameUtil.shortToBytes((short) 999), 0, player, 4, 2);
		System.arraycopy(GameUtil.shortToBytes((short) 900), 0, player, 6, 2);
		player[13] = (byte) event;
		// From 25: item counts (14: the slots), levels, the equipped slots, then the maps' states.
		byte[] items = {1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, (byte) (slots * 10 + 1), 0, 3, 4, 1, 1, 0, 3, 2, 3,
				1, 1, 3, 2, 1, 0, 5, 6, 7, 10, 11, 12, 8, 0, -1, -1};
		System.arraycopy(items, 0, player, 25, items.length);
		// Bytes 65..99 start at -1; 65 (map 0) and 79 (65 + 14, the furthest open map) are set to
		// 0.
		java.util.Arrays.fill(player, 65, 100, (byte) -1);
		player[65] = 0;
		player[79] = 0;
		byte[] missions = new byte[375];
		java.util.Arrays.fill(missions, (byte) -1);
		missions[24] = 0;
		missions[14] = 0;
		GameUtil.saveDatabase("playerQcs40", player, true);
		GameUtil.saveDatabase("missionQcs40", missions, true);
		// The records are written before the prompt, so the menu reads them.
		game.toGamePrompt();
		// TotalPay's start asks the stand-in about the channel (its state is kept in the setting).
		game.waitUntil("the channel check", () -> DeviceUtils.getSetting(game.activity).contains("CHANNEL_STATE_1001"));
		GameScreen state = game.state();
		game.until("the menu", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> state.gameState == 14);
		game.until("the saved game", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT),
				() -> state.gameState == (event == 49 ? 65 : 18));
		return state;
	}

	/** The story's purchase at event 49: its dialog's key opens the full game's popup. */
	private GameScreen fullGamePopup() {
		GameScreen state = continueGame(49, 0);
		game.until("the full game's popup", () -> game.key(KeyEvent.KEYCODE_5), () -> state.gameState == 78);
		// smsType: 0 the full game, 1 gold, 2 a slot.
		assertEquals(0, state.smsType);
		return state;
	}

	/** The world map's key 0 opens the shop, whose key 0 offers gold by SMS: its popup. */
	private GameScreen goldPopup() {
		GameScreen state = continueGame(0, 0);
		game.until("the shop", () -> game.key(KeyEvent.KEYCODE_0), () -> state.gameState == 64);
		game.until("the gold's popup", () -> game.key(KeyEvent.KEYCODE_0), () -> state.gameState == 78);
		assertEquals(1, state.smsType);
		return state;
	}

	/**
	 * From the world map into map 0's battle (the equipment page's 开始游戏 and its confirm), then
	 * the right soft key opens the SMS shop.
	 */
	private GameScreen smsShop(int slots) {
		GameScreen state = continueGame(0, slots);
		game.until("the equipment", () -> game.key(KeyEvent.KEYCODE_5), () -> state.gameState == 60);
		game.until("the start question", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> state.pageIndex == 3);
		game.until("the battle", () -> game.key(KeyEvent.KEYCODE_5), () -> state.gameState == 20);
		// Lets the battle run before its right soft key opens the SMS shop.
		game.idle(500);
		game.until("the SMS shop", () -> game.key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> state.gameState == 56);
		return state;
	}

	/** Picks the shop's slot (its second item) and takes it: the slot's popup. */
	private void slotPopup(GameScreen state) {
		pickSlot(state);
		game.until("the slot's popup", () -> game.key(KeyEvent.KEYCODE_5), () -> state.gameState == 78);
		assertEquals(2, state.smsType);
	}

	private void pickSlot(GameScreen state) {
		game.until("the slot", () -> game.key(KeyEvent.KEYCODE_DPAD_DOWN), () -> state.forms[0].selectedIndex == 1);
	}

	/** Buys with the popup's left soft key: the game sends its SMS. */
	private void buy() {
		GameScreen state = game.state();
		// Page 2 shows once the game has sent its SMS request.
		game.until("the SMS sent", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> state.pageIndex == 2);
	}

	/**
	 * Taps the first payment method until the payment screen closes.
	 * @return the SMS sent
	 */
	private int payBySms(PaymentActivity pay) {
		int sent = 0;
		// Each click sends one SMS; the screen closes after the last. Paid, PRICE 399 and 398 take
		// 2 SMS and 499 takes 3; unpaid it closes after the first.
		while (!pay.isFinishing()) {
			ViewGroup list = pay.findViewById(R.id.tp_multipay_list);
			View option = list.getChildAt(0);
			option.performClick();
			sent++;
			// The list's first child is replaced when the screen moves on to the next SMS.
			game.waitUntil("the SMS payment", () -> pay.isFinishing() || list.getChildAt(0) != option);
		}
		assertEquals("10660001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()
				.getDestinationAddress());
		return sent;
	}

	/** Waits for scene 78 to show the result: 3 given, 4 failed. */
	private void result(int smsStep) {
		// smsStep climbs to 3 on success or 4 on failure; the wait is for either.
		game.waitUntil("the result", () -> game.state().smsStep >= 3);
		assertEquals(smsStep, game.state().smsStep);
	}

	@Test
	public void fullGameUnpaidIsNotGiven() {
		GameScreen state = fullGamePopup();
		buy();
		PaymentActivity pay = game.paymentScreen();
		assertEquals(399, pay.getIntent().getIntExtra("PRICE", 0));
		assertEquals(1, payBySms(pay));
		result(4);
		assertEquals(0, state.smsFlags[0]);
		// The event moves on to 50 even when the purchase fails.
		assertEquals(50, state.eventId);
	}

	@Test
	public void goldUnpaidIsNotGiven() {
		GameScreen state = goldPopup();
		int gold = state.gold;
		buy();
		PaymentActivity pay = game.paymentScreen();
		assertEquals(499, pay.getIntent().getIntExtra("PRICE", 0));
		assertEquals(1, payBySms(pay));
		result(4);
		assertEquals(gold, state.gold);
	}

	@Test
	public void slotUnpaidIsNotGiven() {
		GameScreen state = smsShop(0);
		// The shop's hint follows its selection: gold, then the slot.
		game.waitUntil("the gold's hint", () -> state.forms[0].getChild("textbox2").text.startsWith("购买20000金币"));
		pickSlot(state);
		game.waitUntil("the slot's hint", () -> state.forms[0].getChild("textbox2").text.startsWith("最多可购买四个插槽"));
		slotPopup(state);
		buy();
		PaymentActivity pay = game.paymentScreen();
		assertEquals(398, pay.getIntent().getIntExtra("PRICE", 0));
		assertEquals(1, payBySms(pay));
		result(4);
		// No slot added: the count stays 0.
		assertEquals(0, state.stats[14] / 10);
	}

	@Test
	public void fullGamePaidUnlocksTheStoryPastEvent49() {
		GameScreen state = fullGamePopup();
		billing.setPaid(true);
		buy();
		assertEquals(2, payBySms(game.paymentScreen()));
		result(3);
		// smsFlags[0] marks the full game bought; event 51 follows.
		assertEquals(1, state.smsFlags[0]);
		assertEquals(51, state.eventId);
		// The result's key goes back to the story, which goes on with event 51's dialog.
		game.until("the story", () -> game.key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> state.gameState == 65);
		assertEquals(51, state.eventId);
	}

	@Test
	public void goldPaidAdds20000() {
		GameScreen state = goldPopup();
		int gold = state.gold;
		billing.setPaid(true);
		buy();
		assertEquals(3, payBySms(game.paymentScreen()));
		result(3);
		assertEquals(gold + 20000, state.gold);
	}

	@Test
	public void slotPaidAddsTheFourthSlotAndTheShopRefusesAFifth() {
		GameScreen state = smsShop(3);
		billing.setPaid(true);
		slotPopup(state);
		buy();
		assertEquals(2, payBySms(game.paymentScreen()));
		result(3);
		assertEquals(4, state.stats[14] / 10);
		// Back in the shop, a fifth slot is refused on its message page.
		game.until("the shop", () -> game.key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> state.gameState == 56);
		pickSlot(state);
		// Stops on either outcome, so the asserts below report a wrong scene instead of a timeout.
		game.until("the refusal", () -> game.key(KeyEvent.KEYCODE_5), () -> state.gameState != 56 || state.pageIndex == 2);
		assertTrue(state.forms[1].getChild("textbox0").text.startsWith("你插槽购买个数已达上限！"));
		// A refusal shows on page 2 of the shop itself: the scene stays 56 and the slots stay at
		// 4.
		assertEquals(56, state.gameState);
		assertEquals(4, state.stats[14] / 10);
	}

	@Test
	public void aChannelTheServerDisabledFailsThePurchase() {
		billing.setChannelEnabled(false);
		GameScreen state = fullGamePopup();
		// The server's answer stored at start: 2 for a disabled channel.
		assertEquals(2, DeviceUtils.getSetting(game.activity).getInt("CHANNEL_STATE_1001", 0));
		buy();
		result(4);
		assertEquals(0, state.smsFlags[0]);
		// The feature prints the refusal of its pay call and reports a cancel.
		printed = PaymentUnavailableException.class.getName();
		// No billing request reached the server.
		assertTrue(billing.billings.isEmpty());
	}

	@Test
	public void resultsAreKeptAndSentAgainWhenTheUploadFails() throws Exception {
		fullGamePopup();
		billing.setResultsAccepted(false);
		buy();
		payBySms(game.paymentScreen());
		result(4);
		Map<String, String> kept = PaymentResults.getRemainPaymentResults(game.activity);
		assertEquals(1, kept.size());
		// Kept locally with "result":"0" while the upload is refused.
		assertTrue(kept.toString(), kept.values().iterator().next().contains("\"result\":\"0\""));
		assertTrue(billing.results.isEmpty());
		// The next start sends it again; once sent, it is kept as notified ("4").
		billing.setResultsAccepted(true);
		// A new init uploads the kept results again.
		TotalPay.init(game.activity);
		game.waitUntil("the result sent", () -> billing.results.size() == 1);
		game.waitUntil("the result notified", () -> PaymentResults.getRemainPaymentResults(game.activity)
				.values().iterator().next().contains("\"result\":\"4\""));
		// The server gets the result as it was; "4" marks it only in the local copy.
		assertFalse(billing.results.get(0).contains("\"result\":\"4\""));
	}
}
