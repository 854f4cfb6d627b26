package game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.belbero.hywxfktj4.AppActivity;
import com.engine.core.ui.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.gall.totalpay.android.PaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.ScreenLoader;

/**
 * Starts AppActivity as the start command does and plays the game behind the start-up signature
 * alert: keys go to the activity, taps to the game's Canvas view (640x360 coordinates), and the
 * main looper and the game thread run while the test waits. Whatever is printed on stderr after
 * the start (the signature check prints its own caught exception) is kept in {@link #printed}. Use with AppRunner and GraphicsMode NATIVE.
 */
public class GameDriver {

	public final ActivityController<AppActivity> controller;

	public final AppActivity activity;

	public final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	/**
	 * The stderr of the test run, put back by finish().
	 */
	private final PrintStream err = System.err;

	public GameDriver() {
		// Each game starts as in a new process: ScreenLoader forgets the handler it was first given.
		try {
			// The static instance is cleared before setup so the new activity's handler is the one
			// ScreenLoader keeps.
			Field loader = ScreenLoader.class.getDeclaredField("instance");
			loader.setAccessible(true);
			loader.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		// Redirected after setup, so only output after the start is kept; autoflush makes every
		// write show in toString().
		System.setErr(new PrintStream(printed, true));
		// Robolectric's MediaPlayer decodes nothing; it prepares a source it is given media info
		// for. The info is given for the media Manager's cache files that are MIDI files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (File file : activity.getCacheDir().listFiles()) {
				if (DataSource.toDataSource(file.getPath()).equals(source) && isMidi(file)) {
					// A 1000 ms length with no preparation delay.
					return new ShadowMediaPlayer.MediaInfo(1000, 0);
				}
			}
			return null;
		});
	}

	private static boolean isMidi(File file) {
		byte[] head = new byte[4];
		try (InputStream in = new FileInputStream(file)) {
			// A standard MIDI file starts with the four bytes "MThd"; ISO-8859-1 maps each byte to
			// one char. A file shorter than four bytes is not MIDI.
			return in.read(head) == 4 && new String(head, "ISO-8859-1").equals("MThd");
		} catch (IOException e) {
			return false;
		}
	}

	/** Answers the MIDlet's sound prompt (left soft key) and waits for the game's own prompt. */
	public GameDriver toGamePrompt() {
		key(KeyEvent.KEYCODE_SOFT_LEFT);
		return waitScene(8);
	}

	public GameView view() {
		// Throws ClassCastException when another Displayable is current; waitScene() checks the
		// type first.
		return (GameView) Display.getDisplay(null).getCurrent();
	}

	public GameScreen state() {
		return view().state;
	}

	/**
	 * Presses the key and releases it 150 ms later: the game reads the keys held at a frame (a
	 * release before the frame cancels the press), so a press lasts a frame and a half.
	 */
	public GameDriver key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(150);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return idle(0);
	}

	/** Touches (x, y) for 150 ms, as key() holds a key. */
	public GameDriver tap(int x, int y) {
		View surface = view().getView();
		long now = SystemClock.uptimeMillis();
		// Scales from 640x360: on a 1280x720 view, (320, 180) becomes (640, 360).
		float sx = x * surface.getWidth() / 640f, sy = y * surface.getHeight() / 360f;
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sx, sy, 0));
		idle(150);
		// The release carries the 150 ms hold as its event time.
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, sx, sy, 0));
		return idle(0);
	}

	/** Runs the looper and the game thread for ms milliseconds. */
	public GameDriver idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Runs at least one pass, so idle(0) still advances the looper 10 ms and lets the game
		// thread run.
		do {
			// Advances the looper's clock 10 ms per pass while the real sleep gives the game
			// thread time; the two clocks are not kept in step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			sleep();
		} while (System.currentTimeMillis() < end);
		return this;
	}

	/**
	 * Gives the input again every 500 ms until done holds (up to 20 s): the game drops a press that
	 * comes while a frame ends (KeyState.resetState), as on a phone.
	 */
	public GameDriver until(String what, Runnable input, BooleanSupplier done) {
		// done is checked before the first input, so nothing is sent when it already holds.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; scene " + state().gameState
						+ "; printed: " + printed);
			}
			input.run();
			// After each input, polls up to 500 ms before sending it again.
			for (long next = System.currentTimeMillis() + 500; !done.getAsBoolean()
					&& System.currentTimeMillis() < next;) {
				idle(0);
			}
		}
		return this;
	}

	/** Waits up to 20 s for the condition; throws AssertionError if it stays false. */
	public GameDriver waitUntil(String what, BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; scene " + state().gameState
						+ "; printed: " + printed);
			}
			idle(0);
		}
		return this;
	}

	public GameDriver waitScene(int scene) {
		return waitUntil("scene " + scene, () -> Display.getDisplay(null).getCurrent() instanceof GameView
				&& state().gameState == scene);
	}

	/** The game's last drawn frame (GameView's screen image, 640x360). */
	public Bitmap frame() {
		try {
			Field buffer = GameView.class.getDeclaredField("screenImage");
			buffer.setAccessible(true);
			return ((com.a.a.d.Image) buffer.get(view())).bitmap;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Once the cell's fight runs, leaves its hold-out countdown 3 s, so a test that only needs the
	 * cell won holds it out quickly (BattleTest's shooting test plays out a whole 60 s one).
	 */
	public GameDriver shortCountdown() {
		// subState 1 with scene 20 is the running fight.
		waitUntil("the fight", () -> state().gameState == 20 && state().subState == 1);
		state().countdown = 3;
		return this;
	}

	/** Waits for the payment screen TotalPay starts and opens it (Robolectric only records the start). */
	public PaymentActivity paymentScreen() {
		waitUntil("the payment screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		// getNextStartedActivity() takes the intent off the queue, so a second call finds it gone.
		return Robolectric.buildActivity(PaymentActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
	}

	/**
	 * Ends the game thread (the game's own stop: the loop ends and the MIDlet quits, so no thread
	 * of this test plays on into the next), restores stderr and returns what the game printed there.
	 */
	public String finish() {
		// When the game view is no longer current, nothing is stopped; only stderr is restored.
		if (Display.getDisplay(null).getCurrent() instanceof GameView) {
			view().stopped = true;
			waitUntil("the activity to finish", activity::isFinishing);
		}
		System.setErr(err);
		return printed.toString();
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
