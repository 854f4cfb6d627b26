package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.belbero.hywxfktj4.AppActivity;
import com.belbero.hywxfktj4.AppRunner;
import com.engine.core.ui.Display;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		List<Integer> scenes = new ArrayList<Integer>();
		try {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SOFT_LEFT));
			shadowOf(Looper.getMainLooper()).idle();
			GameScreen state = ((GameView) Display.getDisplay(null).getCurrent()).state;
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
					&& state.gameState != 8;) {
				if (scenes.isEmpty() || scenes.get(scenes.size() - 1) != state.gameState) {
					scenes.add(state.gameState);
				}
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
			scenes.add(state.gameState);
		} finally {
			System.setErr(err);
		}
		// The logo scenes in order (a one-frame scene may pass between two samples), then scene 8.
		for (int n = 1; n < scenes.size(); n++) {
			assertTrue(scenes.toString(), scenes.get(n - 1) < scenes.get(n));
		}
		assertTrue(scenes.toString(), Arrays.asList(3, 4, 5, 6, 8).containsAll(scenes)
				&& scenes.containsAll(Arrays.asList(4, 6, 8)));
		assertEquals("", printed.toString());
		assertFalse(activity.isFinishing());
	}
}
