package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.belbero.hywxfktj4.AppRunner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameUtil;
import unnamed.KeyState;

/**
 * The battle as the start command runs it, behind the signature alert: a returning player's
 * records open the world map through 继续游戏, map 0's start cell loads and is fought, won and
 * saved, the next cell loads with the player kept, and the stage results pay the map's reward.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {

	/**
	 * A returning player: new-game defaults with map 0 open, and map 1 too when asked (a cleared
	 * map 0 would first play its story).
	 */
	private static byte[] playerRecord(boolean map1) {
		byte[] player = new byte[100];
		// Bytes 0 to 3 hold the gold, read back with readInt once the stage results have paid.
		System.arraycopy(GameUtil.intToBytes(2000), 0, player, 0, 4);
		// The ammunition stocks of the pistol and the machine gun.
		System.arraycopy(GameUtil.shortToBytes((short) 999), 0, player, 4, 2);
		System.arraycopy(GameUtil.shortToBytes((short) 900), 0, player, 6, 2);
		// The counts start at byte 25: offset 4 is the medkit count (10), and from byte 55 on are
		// the equipment slots, the last at 61.
		byte[] counts = {1, 1, 1, 1, 10, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 3, 4, 1, 1, 0, 3, 2, 3, 1, 1, 3, 2, 1, 0, 5, 6, 7, 10, 11, 12, 8, 0, -1, -1};
		System.arraycopy(counts, 0, player, 25, counts.length);
		// From byte 65 the maps' states: -1 locked, 0 open; the results test reads byte 67 (map 2)
		// back as 0 once map 2 opens.
		for (int i = 65; i < 100; i++) {
			player[i] = -1;
		}
		player[65] = 0;
		player[66] = (byte) (map1 ? 0 : -1);
		player[65 + 14] = 0;
		return player;
	}

	/**
	 * Saves the records, answers the prompts and opens the world map from the menu's 继续游戏; the
	 * mission record holds the cells cleared (map * 25 + cell) given.
	 */
	private static GameDriver toMap(boolean map1, int... cleared) {
		return toMap(playerRecord(map1), cleared);
	}

	private static GameDriver toMap(byte[] player, int... cleared) {
		GameDriver game = new GameDriver();
		// 375 bytes are 15 maps of 25 cells, indexed map * 25 + cell: -1 not cleared, 1 cleared.
		byte[] mission = new byte[375];
		java.util.Arrays.fill(mission, (byte) -1);
		mission[24] = 0;
		for (int cell : cleared) {
			mission[cell] = 1;
		}
		// The weapon the player last held: 0, the pistol.
		mission[14] = 0;
		// As the game writes them: over the first record when the store exists.
		GameUtil.saveDatabase("playerQcs40", player, !GameUtil.openDatabase("playerQcs40"));
		GameUtil.saveDatabase("missionQcs40", mission, !GameUtil.openDatabase("missionQcs40"));
		game.toGamePrompt();
		// until repeats the key until the condition holds; scene 14 is the menu, 18 the world map.
		game.until("the menu", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 14);
		// The saved mission record selects the menu's 继续游戏, which opens the world map.
		game.until("the world map", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> game.state().gameState == 18);
		return game.idle(300);
	}

	/**
	 * A saved record as the game's RecordStore holds it, read once the game thread has stopped:
	 * the game rewrites a store's file in place, so a read while it writes finds the file cut short.
	 */
	private static byte[] record(String name) throws Exception {
		// Record 1 is the first record, where the saves above write.
		return com.a.a.f.RecordStore.open(name, false).getRecord(1);
	}

	private static void hold(GameDriver game, int keyCode, long ms) {
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.idle(ms);
		// The release is idled through so it lands before the next key.
		game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		game.idle(100);
	}

	/**
	 * Enters the selected map's start cell as a player does: the map's left soft key opens the
	 * equipment page, whose left soft key asks 是否开始游戏？ and whose 确定 starts the stage.
	 */
	private static void enterStage(GameDriver game) {
		GameScreen s = game.state();
		game.until("the equipment page", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> s.gameState == 60);
		game.until("the start confirm", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> s.pageIndex == 3);
		// The stage may already have loaded by the time the check runs, so 19 or 20 both count.
		game.until("the stage", () -> game.tap(40, 340), () -> s.gameState == 19 || s.gameState == 20);
		game.waitScene(20).idle(500);
	}

	/**
	 * Enters map 0's start cell, cleared before, so it opens on its stage confirm, then cell 7
	 * above it (a crate, a slot, a fighter, and the obstacle its stage row places): up and 5.
	 */
	private static GameScreen toCell7(GameDriver game) {
		GameScreen s = game.state();
		enterStage(game);
		// Re-entering a cleared cell opens on sub state 6 with page 2.
		game.waitUntil("the stage confirm", () -> s.subState == 6 && s.pageIndex == 2);
		game.until("the cursor on cell 7", () -> game.key(KeyEvent.KEYCODE_DPAD_UP), () -> s.cursor == 7);
		game.until("cell 7", () -> game.key(KeyEvent.KEYCODE_DPAD_CENTER), () -> s.gameState == 19);
		game.waitUntil("cell 7", () -> s.gameState == 20 && s.buttonState[2] == 7);
		return s;
	}

	/**
	 * Plays on (no input) until the condition holds, up to 80 s: the obstacle comes after 200
	 * frames, the start cell's countdown lasts 60 s.
	 */
	private static void playUntil(GameDriver game, String what, java.util.function.BooleanSupplier condition) {
		// Four waits make up the 80 s; only the last one's timeout fails the test.
		for (int n = 0; n < 4 && !condition.getAsBoolean(); n++) {
			try {
				game.waitUntil(what, condition);
			} catch (AssertionError e) {
				if (n == 3) {
					throw e;
				}
			}
		}
	}

	private static Object field(GameScreen state, String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(state);
	}

	@Test
	public void worldMapShowsTheRecordAndMovesBetweenMapsByKeysAndTouch() throws Exception {
		GameDriver game = toMap(true);
		String printed;
		try {
			GameScreen s = game.state();
			// pageIndex counts from 1, so the current page is at pageIndex - 1.
			assertEquals("/uidata/mapa.uid", s.currentPages[s.pageIndex - 1]);
			// The map opens on the furthest open map, 1; maps 0 and 1 show open (action 3), map 2
			// locked (action 2).
			assertEquals(1, s.forms[0].selectedIndex);
			assertEquals(1, s.buttonState[1]);
			assertEquals(3, s.sprites[0].actionIndex);
			assertEquals(3, s.sprites[1].actionIndex);
			assertEquals(2, s.sprites[2].actionIndex);
			// Sprite 24 is the cursor; its x shows which map is selected.
			int cursorX = s.sprites[24].screenX;
			// Right steps back to map 0, left forward to map 1; map 2 is locked, so a second step
			// forward stays.
			// A direction counts while it is held in a frame.
			game.until("map 0", () -> hold(game, KeyEvent.KEYCODE_DPAD_RIGHT, 150), () -> s.forms[0].selectedIndex == 0);
			assertNotEquals(cursorX, s.sprites[24].screenX);
			game.until("map 1", () -> hold(game, KeyEvent.KEYCODE_DPAD_LEFT, 150), () -> s.forms[0].selectedIndex == 1);
			// Map 2 is locked, so this step changes nothing.
			hold(game, KeyEvent.KEYCODE_DPAD_LEFT, 150);
			assertEquals(1, s.forms[0].selectedIndex);
			assertEquals(cursorX, s.sprites[24].screenX);
			// The right arrow (label18) steps back to map 0 by touch.
			game.until("map 0 by touch", () -> game.tap(390, 314), () -> s.forms[0].selectedIndex == 0);
			assertEquals(18, s.gameState);
		} finally {
			printed = game.finish();
		}
		// finish returns what the game printed; any output fails the test.
		assertEquals("", printed);
	}

	@Test
	public void theStageLoadsWithSetupStageThenTheNextCellWithSetupStage2() throws Exception {
		// Cell 7 was cleared before: entered again it opens on the direction pages.
		GameDriver game = toMap(false, 7);
		String printed;
		try {
			GameScreen s = game.state();
			enterStage(game);
			// First load: the start cell 12 with a new player, npcData0's prop and nine fighters.
			assertEquals(12, s.buttonState[2]);
			BattleScene first = s.player;
			assertNotNull(first);
			assertEquals(1280, s.actors2[0].index);
			assertEquals(1, s.actors[0].length);
			assertEquals(9, s.actors[1].length);
			assertEquals(9, s.actors[0][0].mode);
			assertEquals("/uidata/zhandou.uid", s.currentPages[0]);
			game.shortCountdown();
			// Held out, the countdown wins the cell: the stage confirm (the map's cells) opens over
			// the direction page, its cursor on cell 12.
			game.waitUntil("the stage confirm", () -> s.visitFlags[12] == 1 && s.subState == 6 && s.pageIndex == 2);
			assertEquals("/uidata/xuanguan0.uid", s.currentPages[1]);
			// Up by key moves the cursor through cell 12's exit to cell 7; 5 enters it, loaded by
			// setupStage2 with the player kept: npcData1's slot and fighter and the obstacle.
			game.until("the cursor on cell 7", () -> game.key(KeyEvent.KEYCODE_DPAD_UP), () -> s.cursor == 7);
			game.until("cell 7", () -> game.key(KeyEvent.KEYCODE_DPAD_CENTER), () -> s.gameState == 19);
			game.waitUntil("cell 7", () -> s.gameState == 20 && s.buttonState[2] == 7 && s.pageIndex == 2);
			assertEquals(first, s.player);
			assertEquals(27, s.actors[1][0].mode);
			assertEquals(0, s.actors[1][1].mode);
			assertNotNull(s.sprites[86]);
			// Down by touch (the page's arrow label41, then 进入 label44) back to cell 12.
			game.until("the cursor on cell 12", () -> game.tap(70, 220), () -> s.cursor == 12);
			game.until("cell 12", () -> game.tap(70, 270), () -> s.gameState == 19);
			game.waitUntil("cell 12", () -> s.gameState == 20 && s.buttonState[2] == 12 && s.pageIndex == 2);
			// Key 0 turns to the direction page, whose arrows are cell 12's exits (up, left, right);
			// right and 5 enter the boss cell 13.
			game.until("the direction page", () -> game.key(KeyEvent.KEYCODE_0), () -> s.pageIndex == 1);
			// Sprite 13, the arrow with no exit from cell 12, stays hidden.
			assertTrue(s.sprites[12].dirty && !s.sprites[13].dirty && s.sprites[14].dirty && s.sprites[15].dirty);
			game.until("the right exit", () -> game.key(KeyEvent.KEYCODE_DPAD_RIGHT), () -> s.sprites[15].actionIndex == 7);
			game.until("cell 13", () -> game.key(KeyEvent.KEYCODE_DPAD_CENTER), () -> s.gameState == 19);
			game.waitUntil("cell 13", () -> s.gameState == 20 && s.buttonState[2] == 13).idle(1000);
			assertEquals(first, s.player);
			assertEquals(30, s.actors[1][0].mode);
			assertEquals(20000, s.actors[1][0].maxSpeed);
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
	}

	@Test
	public void theBattleShootsKillsAndPaysThenWinsAndSavesTheCell() throws Exception {
		GameDriver game = toMap(false);
		String printed;
		try {
			GameScreen s = game.state();
			enterStage(game);
			int gold = s.gold;
			int magazine = s.player.lastState;
			Set<Integer> frames = new HashSet<Integer>();
			// scrollX counts kills: up to 30 held shots of 300 ms until the first one.
			for (int n = 0; n < 30 && s.scrollX == 0; n++) {
				hold(game, KeyEvent.KEYCODE_DPAD_CENTER, 300);
				// Collects the enemies' frames to show their actions keep running.
				for (Sprite enemy : s.actors[1]) {
					frames.add(enemy.frameIndex);
				}
			}
			// Shots use the magazine, a kill counts and its drop pays money.
			assertTrue("scene " + s.gameState + " sub " + s.subState + " weapon " + s.player.stateId + " magazine " + magazine + " " + s.player.lastState + " kills " + s.scrollX, s.player.lastState < magazine);
			assertTrue(s.scrollX > 0);
			assertTrue(s.gold > gold);
			// Key 9 held reloads: the magazine is set to the weapon's size, which the stock pays whole.
			int stock = s.player.counter;
			game.until("the reload", () -> hold(game, KeyEvent.KEYCODE_9, 1500), () -> s.player.lastState == magazine);
			// The whole magazine comes out of the stock, whatever was left in it: 12 rounds left
			// and a stock of 969 end as 30 rounds and 939.
			assertEquals(stock - magazine, s.player.counter);
			// The enemies' running actions go on while the updater sets them every tick.
			assertTrue(frames.toString(), frames.size() > 1);
			assertTrue(s.energy <= s.maxEnergy);
			// A battle frame: the theme-0 ground tile is drawn.
			assertEquals(0xff556b2f, game.frame().getPixel(40, 100));
			// Holding out the countdown wins: the cell is cleared in the mission record and the
			// direction page with the stage confirm opens.
			playUntil(game, "the cleared cell", () -> s.visitFlags[12] == 1);
			game.idle(300);
			assertEquals("/uidata/fangxiang.uid", s.currentPages[0]);
			assertEquals("/uidata/xuanguan0.uid", s.currentPages[1]);
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
		// Read after finish, so the game thread no longer writes the store.
		assertEquals(1, record("missionQcs40")[12]);
	}

	@Test
	public void aDigitKeyPressedAndReleasedInBattleIsNotLeftHeld() throws Exception {
		GameDriver game = toMap(false);
		String printed;
		try {
			GameScreen s = game.state();
			enterStage(game);
			game.key(KeyEvent.KEYCODE_2).idle(300);
			// -1 means no key is left with a running hold timer.
			assertEquals(-1, KeyState.getInstance(0).findShortestTimer());
			int y = s.player.screenY;
			game.idle(500);
			// Unmoved after half a second shows the released key did not keep acting.
			assertEquals(y, s.player.screenY);
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
	}

	@Test
	public void key3AndTheHudSlotsSwitchTheHeldWeaponWithItsMagazine() throws Exception {
		GameDriver game = toMap(false);
		String printed;
		try {
			GameScreen s = game.state();
			enterStage(game);
			// The record's weapon 0 holds a magazine of 30, the rest of its stock in reserve.
			assertEquals(0, s.player.stateId);
			assertEquals(30, s.player.lastState);
			// Key 3 switches to the next equipped weapon, 1: a magazine of 8 from its own stock.
			game.until("weapon 1", () -> game.key(KeyEvent.KEYCODE_3), () -> s.player.stateId == 1);
			assertEquals(8, s.player.width);
			assertEquals(8, s.player.lastState);
			// Weapon 1's magazine of 8 came out of its own stock.
			assertEquals(s.widthLimit - 8, s.player.counter);
			// Touching the HUD's first weapon slot (label4, the first equipped weapon) takes
			// weapon 0 back.
			game.until("weapon 0", () -> game.tap(440, 335), () -> s.player.stateId == 0);
			assertEquals(30, s.player.width);
			assertEquals(30, s.player.lastState);
			// Weapon 0's 30 came out of its stock again.
			assertEquals(s.heightLimit - 30, s.player.counter);
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
	}

	@Test
	public void theObstacleAppearsAfterAWhileAndItsAttackCostsEnergy() throws Exception {
		GameDriver game = toMap(false, 12);
		String printed;
		try {
			GameScreen s = toCell7(game);
			assertEquals(false, s.fireHeld);
			// After 200 quiet frames the obstacle (sprite 86) comes, at 250,160, and plays its
			// appear action; when that ends it strikes, for 100 energy.
			playUntil(game, "the obstacle", () -> s.sprites[86].dirty);
			assertTrue(s.fireHeld);
			assertEquals(250, s.sprites[86].screenX);
			int energy = s.energy;
			game.waitUntil("the strike", () -> s.sprites[86].actionIndex == 2);
			game.idle(200);
			// At most, since further strikes may land during the 200 ms.
			assertTrue(energy + " " + s.energy, s.energy <= energy - 100);
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
	}

	@Test
	public void aPlayerWithoutMedkitsLosesAtNoEnergyBackToTheMapWithTheCellNotCleared() throws Exception {
		byte[] player = playerRecord(false);
		// No medkits: none can stand in for the last energy.
		player[25 + 4] = 0;
		GameDriver game = toMap(player, 12);
		String printed;
		try {
			GameScreen s = toCell7(game);
			// The obstacle strikes until the energy is gone: the stage is lost and the world map
			// opens again.
			playUntil(game, "the lost stage", () -> s.result == -1);
			assertEquals(0, s.energy);
			game.waitScene(18);
			assertNotEquals(1, s.visitFlags[7]);
			// Losing leaves the cell uncleared in the game and, below, in the saved record.
			assertEquals(-1, s.missionData[7]);
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
		assertEquals(-1, record("missionQcs40")[7]);
	}

	@Test
	public void aShotCrateLeavesADropThatFliesToTheHudAndPaysOrMoney() throws Exception {
		GameDriver game = toMap(false, 12);
		String printed;
		try {
			GameScreen s = toCell7(game);
			// Cell 7's crate (kind 6) stands under the aim; two shots break it.
			Sprite crate = s.actors[0][0];
			assertEquals(6, crate.mode);
			int gold = s.gold;
			// volume 0 marks the crate as broken.
			game.until("the broken crate", () -> hold(game, KeyEvent.KEYCODE_DPAD_CENTER, 300), () -> crate.volume == 0);
			game.idle(300);
			Sprite drop = null;
			for (Sprite item : s.frontLayer) {
				// Keeps the last shown item of the front layer, if any.
				drop = item.dirty ? item : drop;
			}
			if (drop == null) {
				// No drop: the crate pays 25 or 50 at once.
				assertTrue(s.gold - gold + "", s.gold - gold == 25 || s.gold - gold == 50);
			} else {
				// A drop flies to the HUD and, taken, raises the stock it names by 5 a grade:
				// type 0 weapon 1's, type 1 weapon 0's (up to 999).
				Sprite item = drop;
				int type = item.origin[0];
				// A grade adds 5 a step: grade 0 gives 5, grade 2 gives 15; a stock of 997 taking
				// 10 stops at 999.
				int more = (item.origin[1] + 1) * 5;
				// widthLimit is weapon 1's stock and heightLimit weapon 0's.
				int stock = type == 0 ? s.widthLimit : s.heightLimit;
				game.waitUntil("the pick-up", () -> !item.dirty);
				assertEquals(Math.min(999, stock + more), type == 0 ? s.widthLimit : s.heightLimit);
			}
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
	}

	@Test
	public void theChargedWeaponBlastsOnceItsChargeIsFullAndSpendsIt() throws Exception {
		byte[] player = playerRecord(false);
		// Item 3 in the last equipment slot in place of the shield: the charged weapon (4), the
		// third weapon slot of the HUD.
		player[55 + 6] = 3;
		GameDriver game = toMap(player);
		String printed;
		try {
			GameScreen s = game.state();
			enterStage(game);
			// A shot first, so the blast's sound (track 0) is not the track the stage's loading
			// closed: the game restarts a closed player for the same track, which prints.
			int magazine = s.player.lastState;
			game.until("a shot", () -> game.key(KeyEvent.KEYCODE_DPAD_CENTER), () -> s.player.lastState < magazine);
			game.until("the charged weapon", () -> game.tap(520, 335), () -> s.player.stateId == 4);
			// Full at the start; fire sets the blast (sprite 4) off and spends the charge.
			assertEquals(s.cooldowns[1], s.cooldowns[0]);
			assertTrue(s.cooldowns[1] > 0);
			int rounds = s.player.lastState;
			game.until("the blast", () -> game.key(KeyEvent.KEYCODE_DPAD_CENTER), () -> s.sprites[4].dirty);
			int charge = s.cooldowns[0];
			assertTrue(charge + "", charge < s.cooldowns[1]);
			// It fires no rounds, and a second press before the charge is full blasts nothing:
			// the charge goes on filling.
			assertEquals(rounds, s.player.lastState);
			game.key(KeyEvent.KEYCODE_DPAD_CENTER).idle(300);
			assertTrue(s.cooldowns[0] > charge);
			// The blast plays through and ends.
			game.waitUntil("the blast's end", () -> !s.sprites[4].dirty);
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
	}

	@Test
	public void theStageResultsPayTheRewardSaveAndReturnToTheMap() throws Exception {
		// A returning player who has cleared map 1's start cell 24 and its boss cell 23.
		GameDriver game = toMap(true, 25 + 23, 25 + 24);
		String printed;
		int gold;
		try {
			GameScreen s = game.state();
			// The cleared start cell opens on the stage confirm; left and 5 enter the boss cell.
			enterStage(game);
			game.waitUntil("the stage confirm", () -> s.subState == 6 && s.pageIndex == 2);
			game.until("the cursor on cell 23", () -> game.key(KeyEvent.KEYCODE_DPAD_LEFT), () -> s.cursor == 23);
			game.until("cell 23", () -> game.key(KeyEvent.KEYCODE_DPAD_CENTER), () -> s.gameState == 19);
			game.waitUntil("the fight", () -> s.gameState == 20 && s.buttonState[2] == 23).shortCountdown();
			// Its second clear, the countdown held out, ends in the results (scene 71): map 1's
			// reward 600 and the share of map 1's 25 cells explored (the two cleared).
			// The results page opens before the game saves and marks the map cleared.
			game.waitScene(72).waitUntil("the map cleared", () -> s.stageStates[1] == 1).idle(300);
			assertEquals("/uidata/tongji.uid", s.currentPages[0]);
			assertEquals("600", s.forms[0].getChild("label17").text);
			// Two cleared cells of map 1's 25 give 2 / 25 = 8%.
			assertEquals("8%", s.forms[0].getChild("label16").text);
			gold = s.gold;
			// Map 1 is cleared and map 2 opened, in the game and (below) in the saved record.
			assertEquals(1, s.stageStates[1]);
			assertEquals(0, s.stageStates[2]);
			// 统计LSOFT goes back to the world map, which now opens on map 2.
			game.until("the world map", () -> game.key(KeyEvent.KEYCODE_DPAD_CENTER), () -> s.gameState == 18);
			assertEquals(2, s.forms[0].selectedIndex);
		} finally {
			printed = game.finish();
		}
		assertEquals("", printed);
		byte[] player = record("playerQcs40");
		// The saved gold matches the gold shown after the reward was paid.
		assertEquals(gold, GameUtil.readInt(player, 0));
		assertEquals(0, player[67]);
	}
}
