package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.a.a.f.RecordStore;
import com.belbero.hywxfktj4.AppRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.GameUtil;

/**
 * The game's front end as the start command runs it, behind the signature alert: the start
 * animation, the sound choice, the main menu and its pages, pause, saving and continuing, quitting.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrontEndTest {

	/**
	 * Every MediaPlayer Robolectric creates, in creation order; the last one is taken as the music
	 * playing now.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void recordPlayers() {
		// Set before each test, so only the players of this test's game are recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static byte[] record(String name) throws Exception {
		return RecordStore.open(name, false).getRecord(1);
	}

	/** The volume of the music playing now, or null when none plays. */
	private Float playing() {
		MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
		// Null also when GameUtil.player's state is not 400, even while the last MediaPlayer still
		// plays.
		return last != null && GameUtil.player.getState() == 400 && last.isPlaying()
				? shadowOf(last).getLeftVolume() : null;
	}

	@Test
	public void startAnimationOpensTheRecordsAndPlaysOnToTheMenu() throws Exception {
		GameDriver game = new GameDriver().toGamePrompt();
		List<Integer> scenes = new ArrayList<Integer>();
		try {
			game.key(KeyEvent.KEYCODE_SOFT_LEFT).waitUntil("the menu", () -> {
				if (scenes.isEmpty() || scenes.get(scenes.size() - 1) != game.state().gameState) {
					scenes.add(game.state().gameState);
				}
				// The menu's scene comes before its music changes, so both are awaited.
				return game.state().gameState == 14 && GameUtil.musicId == 5;
			});
			// Scene 34 must have been sampled on the way to the menu.
			assertTrue(scenes.toString(), scenes.contains(34));
			assertEquals(5, GameUtil.musicId);
			// Volume level 3, the level after answering yes, plays at 0.6.
			assertEquals(0.6f, playing(), 0.001f);
			assertEquals(3, game.state().maxLevel);
			// The records opened at the start: 25 zero bytes.
			assertArrayEquals(new byte[25], record("qcs4_sms"));
		} finally {
			assertEquals("", game.finish());
		}
	}

	/** Answers both sound prompts yes and waits for the main menu and its music. */
	private static GameDriver toMenu() {
		GameDriver game = new GameDriver().toGamePrompt();
		return game.key(KeyEvent.KEYCODE_SOFT_LEFT).waitUntil("the menu",
				() -> game.state().gameState == 14 && GameUtil.musicId == 5);
	}

	/** The text of the named child of the page on top. */
	private static String text(GameDriver game, String child) {
		// pageIndex is 1-based: page n is forms[n - 1].
		return game.state().forms[game.state().pageIndex - 1].getChild(child).text;
	}

	@Test
	public void newGameAsksThenSavesAndPlaysOnIntoTheStory() throws Exception {
		GameDriver game = toMenu();
		try {
			game.until("the new-game question", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT),
					() -> game.state().pageIndex == 2);
			assertEquals("确认开始新游戏？", text(game, "label20"));
			game.until("the mission animation", () -> game.key(KeyEvent.KEYCODE_5),
					() -> game.state().gameState == 76);
			// The new game's save: 2000 gold as the player record's first int, and -1 at byte 24
			// of the mission record.
			assertEquals(2000, GameUtil.readInt(record("playerQcs40"), 0));
			assertEquals(-1, record("missionQcs40")[24]);
			game.waitScene(66);
			// Stops the loop here, so the game does not play past event 0 before the check.
			game.view().stopped = true;
			assertEquals(0, game.state().eventId);
		} finally {
			assertEquals("", game.finish());
		}
	}

	@Test
	public void touchReachesTheSameCommandsAsTheKeys() throws Exception {
		GameDriver game = toMenu();
		try {
			// the menu's arrows and fire key on the screen, then the phone's 8, 2 and 5 through the key map
			game.until("the next entry", () -> game.tap(400, 320), () -> game.state().forms[0].selectedIndex == 1);
			game.until("the first entry", () -> game.tap(230, 320), () -> game.state().forms[0].selectedIndex == 0);
			game.until("the new-game question", () -> game.tap(320, 330), () -> game.state().pageIndex == 2);
			game.until("the menu", () -> game.tap(600, 340), () -> game.state().pageIndex == 1);
			game.until("the next entry", () -> game.key(KeyEvent.KEYCODE_8), () -> game.state().forms[0].selectedIndex == 1);
			game.until("the first entry", () -> game.key(KeyEvent.KEYCODE_2), () -> game.state().forms[0].selectedIndex == 0);
			game.until("the new-game question", () -> game.key(KeyEvent.KEYCODE_5), () -> game.state().pageIndex == 2);
			game.until("the menu", () -> game.key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> game.state().pageIndex == 1);
			game.until("the new-game question", () -> game.key(KeyEvent.KEYCODE_DPAD_CENTER), () -> game.state().pageIndex == 2);
			// The question's button at (40, 340) confirms, as key 5 does; (600, 340) cancels.
			game.until("the new game", () -> game.tap(40, 340), () -> game.state().gameState == 76);
		} finally {
			assertEquals("", game.finish());
		}
	}

	@Test
	public void answeringNoToTheSoundLeavesTheGameSilent() throws Exception {
		// No to the MIDlet's prompt, then no to the game's: the volume stays 0.
		GameDriver game = new GameDriver().key(KeyEvent.KEYCODE_SOFT_RIGHT).waitScene(8);
		try {
			// The 300 ms give any music time to start, so that no player at all shows silence.
			game.key(KeyEvent.KEYCODE_SOFT_RIGHT).waitScene(14).idle(300);
			assertEquals(0, game.state().maxLevel);
			assertTrue(players.isEmpty());
		} finally {
			assertEquals("", game.finish());
		}
	}

	/** Steps the main menu's selection to index with the key and opens that entry, until done. */
	private static void open(GameDriver game, int keyCode, int index, BooleanSupplier done) {
		// The first loop moves the selection, the second opens the entry; done is the caller's
		// sign that it opened.
		game.until("menu entry " + index, () -> game.key(keyCode), () -> game.state().forms[0].selectedIndex == index);
		game.until("menu entry " + index + " to open", () -> game.key(KeyEvent.KEYCODE_SOFT_LEFT), done);
	}

	private static void open(GameDriver game, int keyCode, int index, int scene) {
		open(game, keyCode, index, () -> game.state().gameState == scene);
	}

	@Test
	public void settingsStepTheVolumeByKeysAndTouchAndTheMusicFollows() throws Exception {
		GameDriver game = toMenu();
		try {
			// Settings is entry 2, scene 46.
			open(game, KeyEvent.KEYCODE_DPAD_RIGHT, 2, 46);
			// The volume starts at 3; the left arrow steps it down one.
			game.until("volume 2", () -> game.key(KeyEvent.KEYCODE_DPAD_LEFT), () -> game.state().maxLevel == 2);
			// A tap at (550, 175) steps the volume up one, as key 6 does.
			game.until("volume 3", () -> game.tap(550, 175), () -> game.state().maxLevel == 3);
			game.until("volume 4", () -> game.key(KeyEvent.KEYCODE_6), () -> game.state().maxLevel == 4);
			game.until("volume 5", () -> game.tap(550, 175), () -> game.state().maxLevel == 5);
			// Level 5 is the top: the right arrow leaves it at 5.
			game.key(KeyEvent.KEYCODE_DPAD_RIGHT).idle(300);
			assertEquals(5, game.state().maxLevel);
			// At level 5 the bar's label is as wide as labelPositions[5][2].
			assertEquals(game.state().forms[0].getChild("label14").width, game.state().labelPositions[5][2]);
			// the right soft key cancels: the volume goes back to 3, and so does the menu music
			game.until("the menu", () -> game.key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> game.state().gameState == 14);
			game.waitUntil("the music", () -> GameUtil.musicId == 5);
			assertEquals(3, game.state().maxLevel);
			assertEquals(0.6f, playing(), 0.001f);

			open(game, KeyEvent.KEYCODE_DPAD_RIGHT, 2, 46);
			// Each tap at (90, 175) steps down; the taps repeat until the volume reaches 0.
			game.until("volume 0", () -> game.tap(90, 175), () -> game.state().maxLevel == 0);
			// Unlike the right soft key, the button at (40, 340) keeps the new volume.
			game.until("the menu", () -> game.tap(40, 340), () -> game.state().gameState == 14);
			game.idle(300);
			assertEquals(0, game.state().maxLevel);
			// At level 0 no music plays.
			assertNull(playing());
		} finally {
			assertEquals("", game.finish());
		}
	}

	@Test
	public void helpAndAboutShowTheirTextsAndPage() throws Exception {
		GameDriver game = toMenu();
		try {
			open(game, KeyEvent.KEYCODE_DPAD_RIGHT, 3, 48);
			assertEquals(GameScreen.helpText[0], text(game, "textbox0"));
			// Kept across the presses: its selectedIndex shows the row moved.
			unnamed.Widget box = game.state().forms[0].getChild("textbox0");
			game.until("the next row", () -> game.key(KeyEvent.KEYCODE_DPAD_RIGHT), () -> box.selectedIndex == 1);
			game.until("the menu", () -> game.key(KeyEvent.KEYCODE_SOFT_RIGHT), () -> game.state().gameState == 14);

			open(game, KeyEvent.KEYCODE_DPAD_RIGHT, 4, 50);
			assertEquals(GameScreen.aboutText[0], text(game, "textbox0"));
			game.until("the menu", () -> game.tap(600, 340), () -> game.state().gameState == 14);
		} finally {
			assertEquals("", game.finish());
		}
	}

	@Test
	public void moreGamesOpensItsPageAndQuitEndsTheActivity() throws Exception {
		GameDriver more = toMenu();
		try {
			// Entry 6 is reached by the left arrow from entry 0, entry 5 by the up arrow.
			open(more, KeyEvent.KEYCODE_DPAD_LEFT, 6, () -> more.view().stopped);
			more.waitUntil("the activity to finish", more.activity::isFinishing);
			// The more-games entry starts an activity for its page's address before the game ends.
			assertEquals("http://games.example", shadowOf(more.activity).getNextStartedActivity().getDataString());
		} finally {
			assertEquals("", more.finish());
		}
		GameDriver quit = toMenu();
		try {
			open(quit, KeyEvent.KEYCODE_DPAD_UP, 5, () -> quit.view().stopped);
			quit.waitUntil("the activity to finish", quit.activity::isFinishing);
			// Quitting starts no other activity.
			assertNull(shadowOf(quit.activity).getNextStartedActivity());
		} finally {
			assertEquals("", quit.finish());
		}
	}

	@Test
	public void pauseStopsTheGameAndItsMusicAndResumeBringsThemBack() throws Exception {
		GameDriver game = toMenu();
		try {
			game.controller.pause();
			game.idle(300);
			// active stays true after the pause, until the overlay is dismissed.
			assertTrue(GameScreen.active);
			// While paused the volume reads 0 and no music plays; resume restores level 3 and 0.6.
			assertEquals(0, game.state().maxLevel);
			assertNull(playing());
			game.controller.resume();
			game.idle(300);
			assertEquals(3, game.state().maxLevel);
			assertEquals(0.6f, playing(), 0.001f);
			// the pause overlay stays until its 确定 is tapped, which the menu then takes as its left soft key
			game.until("the new-game question", () -> game.tap(20, 340), () -> game.state().pageIndex == 2);
			assertFalse(GameScreen.active);
			assertEquals(14, game.state().gameState);
		} finally {
			assertEquals("", game.finish());
		}
	}

	@Test
	public void theSavedRecordsAreReadBackAfterARestart() throws Exception {
		GameDriver first = toMenu();
		try {
			first.until("the new-game question", () -> first.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> first.state().pageIndex == 2);
			first.until("the mission animation", () -> first.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> first.state().gameState == 76);
			// the second mission's start saves (mission 1 is the one after the first story)
			Field mission = GameScreen.class.getDeclaredField("missionIndex");
			mission.setAccessible(true);
			mission.setInt(first.state(), 1);
			// Scene 17 is reached after that save is written.
			first.waitScene(17);
			first.view().stopped = true;
			first.waitUntil("the activity to finish", first.activity::isFinishing);
		} finally {
			assertEquals("", first.finish());
		}
		byte[] player = record("playerQcs40");
		// Player record: gold int at 0, shorts at 4 and 6, tutorial step at 12, event at 13.
		assertEquals(1000, GameUtil.readInt(player, 0));
		assertEquals(999, GameUtil.readShort(player, 4));
		assertEquals(900, GameUtil.readShort(player, 6));
		assertEquals(10, player[12]);
		assertEquals(45, player[13]);
		assertEquals(0, record("missionQcs40")[24]);
		assertEquals(25, record("qcs4_sms").length);
		// Ends the first activity's lifecycle before a second one is started.
		first.controller.pause().stop().destroy();

		GameDriver second = toMenu();
		String printed;
		try {
			// The menu has read the saved records: gold, event 45, and 继续游戏 (entry 1) preselected.
			assertTrue(second.state().canSkip);
			assertEquals(1000, second.state().gold);
			assertEquals(45, second.state().eventId);
			assertEquals(1, second.state().forms[0].selectedIndex);
			// Taken before 继续游戏, so what is printed while the world map loads is not checked.
			printed = second.printed.toString();
			// 继续游戏 reads the records again and opens the world map (its data is another job's)
			second.until("the world map", () -> second.key(KeyEvent.KEYCODE_SOFT_LEFT), () -> second.state().gameState == 17);
			assertEquals(0, second.state().missionData[24]);
			assertEquals(10, second.state().counters2[0]);
		} finally {
			second.finish();
		}
		assertEquals("", printed);
	}
}
