package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.belbero.hywxfktj4.AppRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The game started as the start command starts it: behind the signature alert, the test answers
 * the sound prompt, and the game thread runs the logo scenes up to the in-game sound prompt.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstFramesTest {

	@Test
	public void logoScenesRunWithoutException() throws Exception {
		GameDriver game = new GameDriver();
		List<Integer> scenes = new ArrayList<Integer>();
		try {
			game.key(KeyEvent.KEYCODE_SOFT_LEFT);
			game.waitUntil("scene 8", () -> {
				// Appends the scene only when it differs from the last sample, so the list holds
				// each scene once, in the order first seen.
				if (scenes.isEmpty() || scenes.get(scenes.size() - 1) != game.state().gameState) {
					scenes.add(game.state().gameState);
				}
				return game.state().gameState == 8;
			});
			assertFalse(game.activity.isFinishing());
		} finally {
			// In finally so the game thread is stopped even when the wait times out; an empty
			// string means nothing was printed on stderr after the start.
			assertEquals("", game.finish());
		}
		// The logo scenes in order (a one-frame scene may pass between two samples), then scene 8.
		for (int n = 1; n < scenes.size(); n++) {
			// Strictly increasing: no scene repeats or comes back.
			assertTrue(scenes.toString(), scenes.get(n - 1) < scenes.get(n));
		}
		// Scenes 3 and 5 may fall between two samples, so only 4, 6 and 8 are required.
		assertTrue(scenes.toString(), Arrays.asList(3, 4, 5, 6, 8).containsAll(scenes)
				&& scenes.containsAll(Arrays.asList(4, 6, 8)));
	}
}
