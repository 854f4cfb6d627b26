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

import java.util.ArrayList;
import java.util.List;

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

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void recordPlayers() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private static byte[] record(String name) throws Exception {
		return RecordStore.open(name, false).getRecord(1);
	}

	/** The music playing now: its MediaPlayer and volume, or null when none plays. */
	private Float playing() {
		MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
		return GameUtil.player != null && GameUtil.player.getState() == 400 && last.isPlaying()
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
				return game.state().gameState == 14 && GameUtil.musicId == 5;
			});
			assertTrue(scenes.toString(), scenes.contains(34));
			assertEquals(5, GameUtil.musicId);
			assertEquals(0.6f, playing(), 0.001f);
			assertEquals(3, game.state().maxLevel);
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
			assertEquals(2000, GameUtil.readInt(record("playerQcs40"), 0));
			assertEquals(-1, record("missionQcs40")[24]);
			game.waitScene(66);
			game.view().stopped = true;
			assertEquals(0, game.state().eventId);
		} finally {
			assertEquals("", game.finish());
		}
	}
}
