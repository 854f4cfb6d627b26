package chinaMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.a.a.d.Screen;
import com.a.a.d.h;
import com.belbero.hywxfktj4.AppActivity;
import com.device.display.ui.Canvas;
import com.engine.core.ui.Display;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A MIDlet as the game's: its constructor opens the sound prompt, onStart shows a canvas that a
 * thread of its own repaints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundPromptTest {

	private final List<String> events = new ArrayList<String>();

	private final List<h> graphics = new ArrayList<h>();

	private final Canvas game = new Canvas() {
		public void paint(h g) {
			graphics.add(g);
		}

		public void onKeyPressed(int keyCode) {
			events.add("pressed " + keyCode);
		}

		public void onKey(int keyCode) {
			events.add("released " + keyCode);
		}

		protected void onPointerPressed(int x, int y) {
			events.add("pointer " + x + "," + y);
		}
	};

	private class Game extends MIDlet {
		private final SoundPrompt prompt = new SoundPrompt(this, -6, -7, new String[] { "声音?", "" });

		public void onResume() {
		}

		public void onUpdate() {
		}

		public void setCurrent(Screen displayable) {
			Display.getDisplay(this).setCurrent(displayable);
		}

		public void onStart() {
			prompt.close();
			setCurrent(game);
		}

		public void onExit() {
		}
	}

	@Test
	public void theAnswerStartsTheGameWhoseCanvasGetsInputAndPaints() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		SoundPrompt.soundEnabled = true;
		new Game();
		shadowOf(Looper.getMainLooper()).idle();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_RIGHT));
		assertFalse(SoundPrompt.soundEnabled);
		assertSame(game, Display.getDisplay(null).getCurrent());
		shadowOf(Looper.getMainLooper()).idle();

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
		View view = game.getView();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				view.getWidth() / 2f, view.getHeight() / 4f, 0));
		assertEquals("[pressed -1, released 55, pointer 320,90]", events.toString());

		// the game's thread paints, without the UI thread, on the same buffer each time
		graphics.clear();
		Thread thread = new Thread() {
			public void run() {
				for (int k = 0; k < 2; k++) {
					game.repaint();
					game.serviceRepaints();
				}
			}
		};
		thread.start();
		thread.join(5000);
		assertEquals(2, graphics.size());
		assertSame(graphics.get(0), graphics.get(1));
	}
}
