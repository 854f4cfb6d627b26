package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.belbero.hywxfktj4.AppRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameUtil;
import unnamed.Widget;

/**
 * The game around the battles, played behind the start-up alert: the story dialogs, the game menu,
 * equipment, shop and upgrades with the lottery after them, the code lock and the mission
 * transitions. Each test starts from a saved game it writes to the player record.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryTest {

	private GameDriver game;

	@After
	public void noErrors() {
		// Null when a test failed before starting a game.
		if (game != null) {
			assertEquals("", game.finish());
		}
	}

	private GameDriver start(int gold, int event, int tutorial, byte[] counts, byte[] levels, byte[] slots) {
		return start(gold, event, tutorial, counts, levels, slots, 0);
	}

	/**
	 * Equipped slots 0..6 hold item ids, -1 an empty slot, -2 a locked one. A map above 0 is the
	 * furthest open one, where the world map opens.
	 */
	private GameDriver start(int gold, int event, int tutorial, byte[] counts, byte[] levels, byte[] slots, int map) {
		game = new GameDriver();
		// Player record: gold int at 0, shorts at 4 and 6, tutorial step at 12, event at 13,
		// counts at 25..39, levels at 40..54, equipped slots at 55..61, map states from 65.
		byte[] save = new byte[100];
		if (map > 0) {
			// Byte 79 (65 + 14) holds the furthest open map and 65 + map + 1 is set to -1: map 9
			// writes 9 at 79 and -1 at 75.
			save[65 + 14] = (byte) map;
			save[65 + map + 1] = -1;
		}
		System.arraycopy(GameUtil.intToBytes(gold), 0, save, 0, 4);
		System.arraycopy(GameUtil.shortToBytes((short) 999), 0, save, 4, 2);
		System.arraycopy(GameUtil.shortToBytes((short) 900), 0, save, 6, 2);
		save[12] = (byte) tutorial;
		save[13] = (byte) event;
		System.arraycopy(counts, 0, save, 25, 15);
		System.arraycopy(levels, 0, save, 40, 15);
		System.arraycopy(slots, 0, save, 55, 7);
		GameUtil.saveDatabase("playerQcs40", save, true);
		byte[] missions = new byte[375];
		// An all-zero mission record: no cell marked.
		GameUtil.saveDatabase("missionQcs40", missions, true);
		// Yes to the MIDlet's prompt, no to the game's: the tests run without music.
		game.toGamePrompt().key(KeyEvent.KEYCODE_SOFT_RIGHT);
		return game.waitScene(14);
	}

	private GameDriver start(int gold, byte[] slots) {
		// Event 45 with tutorial step 0, as a saved game after the first story.
		return start(gold, 45, 0, new byte[] {1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0},
				new byte[] {0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 0, 0}, slots);
	}

	/** 继续游戏 opens the world map; its key 5 the map menu's equipment, its key 0 the shop. */
	private void fromMap(int keyCode, int scene) {
		// With saved records 继续游戏 is preselected, so the left soft key opens it.
		game.until("the world map", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 18);
		game.until("scene " + scene, key(keyCode), () -> game.state().gameState == scene);
	}

	/** Keys (or taps) until done; the lottery and the code lock take a key only at the end of a step's timer. */
	private void press(String what, Runnable input, BooleanSupplier done) {
		game.until(what, () -> {
			// Before each input, waits until timers[0] has reached timers[10], or the key is
			// ignored.
			game.waitUntil("the step's end", () -> game.state().timers[0] == game.state().timers[10]);
			input.run();
		}, done);
	}

	private Runnable key(int keyCode) {
		return () -> game.key(keyCode);
	}

	private Runnable tap(int x, int y) {
		return () -> game.tap(x, y);
	}

	private Object field(String name) {
		try {
			Field f = GameScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(game.state());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the named child of the page on top ("" while the pages are being replaced). */
	private String text(String child) {
		GameScreen s = game.state();
		Widget[] forms = s.forms;
		// Returns "" while forms is null or pageIndex is below 1, instead of throwing
		// mid-replacement.
		Widget page = forms == null || s.pageIndex < 1 ? null : forms[s.pageIndex - 1];
		return page == null || page.getChild(child) == null ? "" : page.getChild(child).text;
	}

	/** Whether the game's frame shows anything but the black background in the area. */
	private boolean drawn(int x, int y, int width, int height) {
		Bitmap frame = game.frame();
		for (int i = x; i < x + width; i++) {
			for (int j = y; j < y + height; j++) {
				// 0xff000000 is opaque black.
				if (frame.getPixel(i, j) != 0xff000000) {
					return true;
				}
			}
		}
		return false;
	}

	private int selected() {
		GameScreen s = game.state();
		// pageIndex is 1-based, as in text().
		return s.forms[s.pageIndex - 1].selectedIndex;
	}

	@Test
	public void storyDialogPagesByKeyAndTouchIntoTheTutorialBattle() throws Exception {
		game = new GameDriver().toGamePrompt();
		game.key(KeyEvent.KEYCODE_SOFT_RIGHT).waitScene(14);
		game.until("the new-game question", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().pageIndex == 2);
		game.until("the new game", key(KeyEvent.KEYCODE_5), () -> game.state().gameState == 76);
		game.waitScene(65);
		assertEquals(0, game.state().eventId);
		// The typed introduction, both parts, then the first line of event 0 with its speaker.
		game.waitUntil("the introduction", () -> game.state().dialogStage == 6);
		// dialogStage 6 is the first part typed; key 5 moves to 1, stage 5 is the second part
		// typed, and a tap shows the first line (0).
		game.until("its second part", key(KeyEvent.KEYCODE_5), () -> game.state().dialogStage == 1);
		game.waitUntil("typed", () -> game.state().dialogStage == 5);
		game.until("the first line", tap(320, 180), () -> game.state().dialogStage == 0);
		game.idle(300);
		assertTrue(text("textbox0"), text("textbox0").startsWith(GameScreen.dialogueScript[0][1]));
		assertEquals(0, field("npcIndex"));
		// A key turns to the second line, a tap to the picture that closes the event.
		game.until("the second line", key(KeyEvent.KEYCODE_5), () -> field("dialogIndex2").equals(1));
		game.idle(300);
		assertTrue(text("textbox0"), text("textbox0").startsWith(GameScreen.dialogueScript[0][3]));
		// mode 0 is the picture; its fade is done when fadeStep reaches 10.
		game.until("the picture", tap(320, 180), () -> game.state().mode == 0);
		game.waitUntil("its fade", () -> game.view().fadeStep >= 10);
		// The next key loads the tutorial battle (event 1): the fighters in event mode are kind 26.
		game.until("the tutorial battle", key(KeyEvent.KEYCODE_5), () -> game.state().gameState == 20);
		game.idle(300);
		assertEquals(1, game.state().eventId);
		assertEquals("/uidata/zhandou.uid", game.state().currentPages[0]);
		assertEquals(26, game.state().npcData[1][0][0]);
		// Its first hint pauses the fight on a popup (its prompt code 15 set last, after the texts).
		game.waitUntil("the hint", () -> field("pendingFlag").equals(15));
		assertEquals("/uidata/querentanchu1.uid", game.state().currentPages[1]);
		assertEquals("点此继续", text("label13"));
		// It holds the fight until key 0 closes it and moves the tutorial on.
		game.until("the hint closed", key(KeyEvent.KEYCODE_0), () -> game.state().pageIndex == 1);
		assertEquals(1, game.state().counters2[0]);
	}

	@Test
	public void storyStopsWhereItAsksForTheFullGame() throws Exception {
		start(3000, 49, 20, new byte[] {1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0},
				new byte[] {0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 0, 0}, new byte[] {0, 1, 8, -1, -2, -2, -2});
		// 继续游戏: at event 49 the world map does not open, the story's purchase dialog does.
		game.until("the dialog", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 65);
		assertEquals(49, game.state().eventId);
		game.waitUntil("its line", () -> text("textbox0").startsWith(GameScreen.dialogueScript[49][1]));
		// Its key asks for the full-game purchase (item 0); the purchase is the SMS job's.
		game.until("the purchase", key(KeyEvent.KEYCODE_5), () -> game.state().gameState == 78);
		assertEquals(50, game.state().eventId);
		assertEquals(0, game.state().smsType);
		assertEquals("/uidata/smstanchu.uid", game.state().currentPages[0]);
	}

	/**
	 * One move of the tutorial fight: key 0 closes a hint; else a held arrow brings the aim over
	 * the first fighter standing, and key 5 shoots it.
	 */
	private void fight() {
		GameScreen s = game.state();
		// Outside the battle, or with the hint popup on page 2, the fight waits for a key.
		if (s.gameState != 20 || s.pageIndex == 2) {
			// Key 0 closes a hint; key 5 pages the dialogs between stages.
			game.key(s.gameState == 20 ? KeyEvent.KEYCODE_0 : KeyEvent.KEYCODE_5);
			return;
		}
		// actors[1] are the enemies; volume above 0 marks one still standing.
		for (Sprite enemy : s.actors[1]) {
			int dx = enemy.screenX - s.player.screenX;
			// Within 15 px the aim counts as over the enemy; the arrow is held about 7 ms per
			// pixel, so 100 px holds it 700 ms.
			if (enemy.volume > 0 && Math.abs(dx) > 15) {
				int arrow = dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
				game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, arrow));
				game.idle(Math.abs(dx) * 7);
				game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, arrow));
			}
			// Only the first enemy standing is aimed at.
			if (enemy.volume > 0) {
				break;
			}
		}
		// Fires whether or not the aim moved.
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void missionTransitionSetsUpTheNextMission() throws Exception {
		game = new GameDriver().toGamePrompt();
		game.key(KeyEvent.KEYCODE_SOFT_RIGHT).waitScene(14);
		game.until("the new-game question", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().pageIndex == 2);
		game.until("the new game", key(KeyEvent.KEYCODE_5), () -> game.state().gameState == 76);
		game.until("the tutorial battle", key(KeyEvent.KEYCODE_5), () -> game.state().gameState == 20);
		// Stages 18, 19 and 21 follow each other, each won by its kills; key 0 closes the hints
		// (pageTexts by the tutorial step counters2[0]) that hold the fight.
		GameScreen s = game.state();
		// Each stage must also be back in scene 20, not only numbered.
		game.until("stage 19", this::fight, () -> s.stageId == 19 && s.gameState == 20);
		assertTrue(s.counters2[0] >= 1);
		game.until("stage 21", this::fight, () -> s.stageId == 21 && s.gameState == 20);
		game.until("the tutorial's end", this::fight, () -> s.gameState == 66 || s.gameState == 65);
		assertTrue(s.counters2[0] >= 3);
		assertEquals(1, s.eventId);
		// Events 1-4 show their pictures; 6 gives the pistol and its parts on a popup its key 0
		// closes; event 7 ends the tutorial.
		for (int event = 2; event <= 6; event++) {
			// A final copy for the lambda.
			int e = event;
			game.until("event " + e, key(KeyEvent.KEYCODE_5), () -> s.eventId == e);
		}
		// Event 6's key opens the items popup; its page, not the event number, marks it.
		game.until("the items", key(KeyEvent.KEYCODE_5), () -> "/uidata/querentanchu2.uid".equals(s.currentPages[0]));
		assertTrue(text("textbox0"), text("textbox0").startsWith("已获得 " + GameScreen.dialogueScript[6][3]));
		game.until("event 7", key(KeyEvent.KEYCODE_0), () -> s.eventId == 7);
		game.waitUntil("event 7's line", () -> text("textbox0").startsWith(GameScreen.dialogueScript[7][1]));
		game.until("the mission card", key(KeyEvent.KEYCODE_5), () -> game.state().gameState == 76);
		assertEquals(1, field("missionIndex"));
		// sprites[0]'s action index shows the mission card's number.
		assertEquals(1, game.state().sprites[0].actionIndex);
		// Mission 1 starts with the new game's equipment, 1000 gold and event 45, saved; then the map.
		game.waitUntil("the world map", () -> game.state().gameState == 17);
		// Stops the loop so the state below is not changed while it is read.
		game.view().stopped = true;
		assertEquals(45, game.state().eventId);
		assertEquals(1000, game.state().gold);
		// The save buffer as written at mission 1's start: 1000 gold, event 45, tutorial step 10,
		// default stats in the equipped slots.
		byte[] saved = game.state().saveBuffer;
		assertEquals(1000, GameUtil.readInt(saved, 0));
		assertEquals(45, saved[13]);
		assertEquals(10, saved[12]);
		assertArrayEquals(GameScreen.defaultStats, java.util.Arrays.copyOfRange(saved, 55, 62));
	}

	@Test
	public void lastMissionTransitionFollowsEvent34AndLoadsTheNextBattle() throws Exception {
		start(3000, 33, 31, new byte[] {1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0},
				new byte[] {0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 0, 0}, new byte[] {0, 1, 8, -1, -2, -2, -2}, 9);
		// The world map opens on map 9 (base); its start cell 24, first won (the countdown held
		// out), plays event 34 in the battle scene.
		fromMap(KeyEvent.KEYCODE_5, 60);
		game.until("the confirm", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().pageIndex == 3);
		game.until("the battle", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 20);
		GameScreen s = game.state();
		// Stage index is map * 25 + cell: map 9, cell 24 gives 249.
		assertEquals(9 * 25 + 24, s.buttonState[1] * 25 + s.buttonState[2]);
		game.shortCountdown();
		game.waitUntil("event 34", () -> s.eventId == 34 && s.animated);
		game.waitUntil("its line", () -> text("textbox0").startsWith(GameScreen.dialogueScript[34][1]));
		// Its key shows the last mission's card (3), whose end starts the next event's battle.
		game.until("the mission card", key(KeyEvent.KEYCODE_5), () -> s.gameState == 76);
		assertEquals(3, field("missionIndex"));
		assertEquals(3, s.sprites[0].actionIndex);
		// Either 19 or 20 is accepted, as the next event's battle may still be loading.
		game.waitUntil("the battle", () -> s.gameState == 19 || s.gameState == 20);
		assertEquals(35, s.eventId);
		// animated is cleared once the next battle loads.
		assertFalse(s.animated);
		game.waitScene(20);
		assertEquals(9 * 25 + 24, s.buttonState[1] * 25 + s.buttonState[2]);
	}

	@Test
	public void gameMenuOpensItsPages() throws Exception {
		start(3000, new byte[] {0, 1, 8, -1, -2, -2, -2});
		// The equipment's 开始游戏 and its confirm enter the map's cell; the left soft key in the
		// battle opens the menu.
		fromMap(KeyEvent.KEYCODE_5, 60);
		game.until("the confirm", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().pageIndex == 3);
		game.until("the battle", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 20);
		game.until("the menu", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 52);
		assertEquals("/uidata/zuojian.uid", game.state().currentPages[0]);
		// 回到游戏 goes back to the fight, with its pages.
		game.until("the battle", tap(320, 102), () -> game.state().gameState == 20);
		assertEquals("/uidata/zhandou.uid", game.state().currentPages[0]);
		game.until("the menu", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 52);
		game.until("the settings", tap(320, 222), () -> game.state().gameState == 46);
		game.until("back to the menu", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 52);
		game.until("the help", tap(320, 282), () -> game.state().gameState == 48);
		assertEquals("/uidata/guanyu.uid", game.state().currentPages[0]);
		game.until("back to the menu", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 52);
		// 回大地图 from a fight not yet won leaves the cell unmarked and opens the world map.
		int stage = game.state().buttonState[1] * 25 + game.state().buttonState[2];
		game.until("the world map", tap(320, 162), () -> game.state().gameState == 18);
		// 0 in missionData: the cell is unmarked.
		assertEquals(0, game.state().missionData[stage]);
	}

	@Test
	public void equipmentEquipsUnequipsAndKeepsLockedSlots() throws Exception {
		start(2000, new byte[] {0, 1, 8, -1, -2, -2, -2});
		fromMap(KeyEvent.KEYCODE_5, 60);
		// Unequip the shield (slot 2) by keys: it goes back to the stock.
		game.until("slot 1", key(KeyEvent.KEYCODE_DPAD_RIGHT), () -> selected() == 1);
		game.until("slot 2", key(KeyEvent.KEYCODE_DPAD_RIGHT), () -> selected() == 2);
		// The shield's stock, stats[8], rises to 2 when unequipped.
		game.until("shield unequipped", key(KeyEvent.KEYCODE_5), () -> game.state().stats[8] == 2);
		game.idle(300);
		assertArrayEquals(new byte[] {0, 1, -1, -1, -2, -2, -2}, game.state().sortIds);
		// Equip the machine gun (item 5, inventory cell 12): a tap selects the cell, a key equips it
		// into the first empty slot.
		game.until("cell 12", tap(40 + 30, 110 + 66 + 30), () -> selected() == 12);
		game.idle(300);
		assertTrue(text("textbox1"), text("textbox1").startsWith("机枪"));
		// The gun's stock, stats[5], drops to 0 once equipped.
		game.until("gun equipped", key(KeyEvent.KEYCODE_5), () -> game.state().stats[5] == 0);
		game.idle(300);
		assertArrayEquals(new byte[] {0, 1, 5, -1, -2, -2, -2}, game.state().sortIds);
		// A locked slot, tapped twice, asks to open it (the slot purchase) instead of equipping.
		game.until("slot 4", tap(40 + 80 * 4 + 30, 50), () -> selected() == 4);
		// The first tap selects the slot, the second acts on it.
		game.until("locked slot prompt", tap(40 + 80 * 4 + 30, 50), () -> game.state().pageIndex == 3);
		assertEquals("你尚未开启该插槽，", text("label20"));
		assertEquals(5, field("smsCategory"));
		// The locked slot keeps -2.
		assertEquals(-2, game.state().sortIds[4]);
	}

	@Test
	public void equipmentTutorialShowsItsHint() throws Exception {
		start(2000, 45, 10, new byte[] {1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0},
				new byte[] {0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 0, 0}, new byte[] {0, -1, -1, -1, -2, -2, -2});
		fromMap(KeyEvent.KEYCODE_5, 60);
		game.waitUntil("tutorial hint", () -> game.state().counters2[0] == 11);
		assertEquals(2, game.state().pageIndex);
		assertTrue(text("textbox0"), text("textbox0").startsWith("请选择【武器库】中的手枪"));
	}

	@Test
	public void shopBuysUpgradesAndRefusesWhenMoneyIsShort() throws Exception {
		start(1600, new byte[] {0, 1, 8, -1, -2, -2, -2});
		fromMap(KeyEvent.KEYCODE_0, 64);
		// A medkit (third supply row) for 500.
		game.until("row 1", key(KeyEvent.KEYCODE_DPAD_DOWN), () -> game.state().dialogFlags[0] == 1);
		game.until("row 2", key(KeyEvent.KEYCODE_DPAD_DOWN), () -> game.state().dialogFlags[0] == 2);
		game.until("price asked", key(KeyEvent.KEYCODE_5), () -> game.state().pageIndex == 3);
		assertEquals("费用：500", text("label13"));
		game.until("medkit bought", key(KeyEvent.KEYCODE_5), () -> game.state().stats[4] == 4);
		// 1600 - 500 = 1100.
		assertEquals(1100, game.state().gold);
		// The upgrade tab, by touch on its arrow: the pistol's fire upgrade (level 3 of 4) for 1000,
		// its row picked by a tap, asked by a key, confirmed by a tap on 确定.
		game.until("upgrade tab", tap(520 + 20, 225 + 18), () -> selected() == 1);
		game.until("row selected", tap(140 + 150, 50 + 56 + 25), () -> game.state().dialogFlags[1] == 1);
		game.until("price asked", key(KeyEvent.KEYCODE_5), () -> game.state().pageIndex == 3);
		assertEquals("费用：1000", text("label13"));
		game.until("upgraded", tap(140 + 60, 220 + 22), () -> game.state().upgradeLevels[1] == 4);
		// 1100 - 1000 = 100.
		assertEquals(100, game.state().gold);
		// blockedTurns counts the upgrade that the lottery follows.
		assertEquals(1, field("blockedTurns"));
		// At its last level the row has no price (the table's -1).
		game.idle(300);
		assertTrue(GameScreen.priceTable[1][0] < 0);
		// The shield's upgrade (row 0, tapped twice) costs 2500: refused, the money stays.
		game.until("row selected", tap(140 + 150, 50 + 25), () -> game.state().dialogFlags[1] == 0);
		game.until("refused", tap(140 + 150, 50 + 25), () -> game.state().pageIndex == 2);
		assertEquals(4, field("messageIndex"));
		assertTrue(text("textbox0"), text("textbox0").startsWith("金钱不足！"));
		// 2500 exceeds the 100 left, so neither the gold nor level 3 changes.
		assertEquals(100, game.state().gold);
		assertEquals(3, game.state().upgradeLevels[8]);
	}

	@Test
	public void lotteryAfterAnUpgradeGivesAPrize() throws Exception {
		start(5000, new byte[] {0, 1, 8, -1, -2, -2, -2});
		fromMap(KeyEvent.KEYCODE_0, 64);
		// Upgrade the pistol's fire (second upgrade row) by keys, then leave the shop.
		game.until("upgrade tab", key(KeyEvent.KEYCODE_DPAD_RIGHT), () -> selected() == 1);
		game.until("row 1", key(KeyEvent.KEYCODE_DPAD_DOWN), () -> game.state().dialogFlags[1] == 1);
		game.until("price asked", key(KeyEvent.KEYCODE_5), () -> game.state().pageIndex == 3);
		game.until("upgraded", key(KeyEvent.KEYCODE_5), () -> game.state().upgradeLevels[1] == 4);
		game.until("the lottery", key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> game.state().gameState == 67);
		assertTrue(text("textbox0"), text("textbox0").startsWith("您成功的强化了装备，赠送您抽奖机会1次"));
		// The prize raises the gold or one of these upgrade levels, so the sum grows.
		int before = game.state().gold + game.state().upgradeLevels[1] + game.state().upgradeLevels[6] + game.state().upgradeLevels[11];
		// The rules, then the lever; the reels spin and stop on the prize.
		press("rules", key(KeyEvent.KEYCODE_5), () -> field("phase").equals(11));
		press("lever ready", key(KeyEvent.KEYCODE_5), () -> field("phase").equals(0) || field("phase").equals(1));
		// The lottery's start uses up the upgrade that earned it.
		assertEquals(0, field("blockedTurns"));
		game.idle(200);
		// The reels' area must not be plain black.
		assertTrue("the reels", drawn(220, 60, 180, 50));
		press("spin", key(KeyEvent.KEYCODE_5), () -> (Integer) field("phase") >= 2);
		game.waitUntil("prize", () -> field("phase").equals(6));
		// Each reel has slid back onto its rows: its second sprite, with the chosen symbol, on the middle one.
		for (int reel = 0; reel < 3; reel++)
			assertEquals(124, game.state().sprites[6 + 4 * reel].screenY, 2);
		int after = game.state().gold + game.state().upgradeLevels[1] + game.state().upgradeLevels[6] + game.state().upgradeLevels[11];
		assertTrue(before + " -> " + after, after > before);
		assertTrue(text("textbox0"), text("textbox0").contains("奖"));
	}

	@Test
	public void codeLockOpensWhenTheDigitsAreRepeatedInTime() throws Exception {
		start(2000, new byte[] {0, 1, 8, -1, -2, -2, -2});
		// Map 0's start cell 12, entered through the equipment's confirm and won by holding out
		// its countdown; its stage confirm then moves left into the code-lock cell 11 (type 6).
		game.until("the world map", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 18);
		game.until("map 0", key(KeyEvent.KEYCODE_DPAD_RIGHT), () -> game.state().forms[0].selectedIndex == 0);
		game.until("the equipment", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 60);
		game.until("the confirm", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().pageIndex == 3);
		game.until("the battle", key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 20);
		assertEquals(12, game.state().buttonState[2]);
		game.shortCountdown();
		game.waitUntil("the stage confirm", () -> game.state().subState == 6 && game.state().pageIndex == 2);
		game.until("cell 11", key(KeyEvent.KEYCODE_DPAD_LEFT), () -> game.state().cursor == 11);
		game.until("the code lock", key(KeyEvent.KEYCODE_DPAD_CENTER), () -> game.state().gameState == 70);
		assertEquals(11, game.state().buttonState[2]);
		assertTrue(text("textbox0"), text("textbox0").startsWith("触摸屏幕对密码锁进行扫描后"));
		press("second hint", key(KeyEvent.KEYCODE_5), () -> field("phase").equals(11));
		press("the scan", tap(320, 180), () -> !field("phase").equals(11));
		// The lock shows its digits, then asks for them.
		game.waitUntil("asked", () -> field("phase").equals(2) && text("textbox0").startsWith("请在规定时间内输入密码!"));
		press("input", key(KeyEvent.KEYCODE_5), () -> field("phase").equals(3));
		// Read once the input phase starts.
		int length = (Integer) field("sequenceLength");
		int[] digits = (int[]) field("targetSequence");
		assertEquals(4, length);
		game.idle(200);
		assertTrue("the keypad", drawn(217, 165, 216, 180));
		// The first two digits by keys, the others on the touch keypad.
		for (int i = 0; i < length; i++) {
			int d = digits[i];
			int n = i;
			// Keypad cells are 73 by 45 from (217, 165), centred by +35 and +22; digit d from 1 to
			// 9 sits at column (d - 1) % 3 and row (d - 1) / 3, so 5 is tapped at (325, 232), and
			// 0 under the middle column at (325, 322).
			press("digit " + (i + 1), i < 2 ? key(KeyEvent.KEYCODE_0 + d)
					: d == 0 ? tap(217 + 73 + 35, 165 + 45 * 3 + 22)
					: tap(217 + 73 * ((d - 1) % 3) + 35, 165 + 45 * ((d - 1) / 3) + 22),
					() -> ((int[]) field("inputSequence"))[n] == d);
		}
		game.waitUntil("opened", () -> field("phase").equals(4));
		assertEquals(1, field("unlockResult"));
		// The digits came before the timer ran out.
		assertTrue((Integer) field("timeLeft") > 0);
	}
}
