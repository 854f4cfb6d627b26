package com.device.display.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.a.a.d.Screen;
import com.a.a.d.Graphics;
import com.a.a.d.Image;

import org.briviro.core.AppContext;

/**
 * A screen that the application paints itself. paint always gets the Graphics of the same 640x360
 * buffer, which the view shows scaled to its size. Android keys arrive as MIDP key codes (up -1,
 * down -2, left -3, right -4, fire -5, soft keys -6 and -7, digits 48-57, '*' 42, '#' 35): key
 * down calls onKeyPressed, key up onKey. Touches arrive in 640x360 coordinates: down calls
 * onPointerPressed, a move onPointerDragged, and the release onKeyReleased(x).
 */
public abstract class Canvas extends Screen {

	/**
	 * The buffer is always 640x360, whatever size the view has.
	 */
	private final Image buffer = Image.createImage(640, 360);

	private final Graphics graphics = buffer.getGraphics();

	/**
	 * Volatile because repaint may run on any thread while onDraw reads these fields on the UI
	 * thread.
	 */
	private volatile boolean dirty;

	private volatile View view;

	public abstract void paint(Graphics g);

	/**
	 * Called when the application pauses.
	 */
	public void update() {
	}

	/**
	 * Called when the application resumes.
	 */
	public void resume() {
	}

	protected void onPointerPressed(int x, int y) {
	}

	protected void onPointerDragged(int x, int y) {
	}

	protected void onKeyReleased(int x) {
	}

	public void onKeyPressed(int keyCode) {
	}

	public void onKey(int keyCode) {
	}

	/**
	 * Asks for a paint; it can be called from any thread.
	 */
	public void repaint() {
		dirty = true;
		invalidate();
	}

	/**
	 * Paints, on the calling thread, if a paint is pending, so it does not wait for the UI thread.
	 */
	public void serviceRepaints() {
		// Holding the lock stops onDraw from copying the buffer while paint is half done.
		synchronized (this) {
			if (!dirty) {
				return;
			}
			// The flag is cleared before paint, so a repaint requested during paint schedules
			// another one.
			dirty = false;
			paint(graphics);
		}
		// Invalidation happens outside the lock, so the UI thread is not held up.
		invalidate();
	}

	private void invalidate() {
		if (view != null) {
			view.postInvalidate();
		}
	}

	@Override
	public View getView() {
		if (view == null) {
			view = new Surface(AppContext.getActivity());
			// A new view has never been painted, so the first paint is requested here.
			repaint();
		}
		return view;
	}

	private static int midpKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_STAR:
			return 42;
		case KeyEvent.KEYCODE_POUND:
			return 35;
		default:
			// Digit keys map to their characters, for example KEYCODE_5 to 53. 0 means not a MIDP
			// key.
			return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 ? keyCode
					- KeyEvent.KEYCODE_0 + 48 : 0;
		}
	}

	private final class Surface extends View {

		Surface(Context context) {
			super(context);
			setFocusable(true);
			setFocusableInTouchMode(true);
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {
			// Runs any pending paint first, so the frame copied is current.
			serviceRepaints();
			synchronized (Canvas.this) {
				// The buffer is stretched to the whole view, so its aspect ratio is not kept.
				canvas.drawBitmap(buffer.bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Unmapped keys, such as back, keep Android's default handling.
			if (midpKey(keyCode) == 0) {
				return super.onKeyDown(keyCode, event);
			}
			onKeyPressed(midpKey(keyCode));
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (midpKey(keyCode) == 0) {
				return super.onKeyUp(keyCode, event);
			}
			onKey(midpKey(keyCode));
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Example: in a 1280-wide view, a touch at x 640 becomes 320.
			int x = (int) (event.getX() * 640 / getWidth());
			int y = (int) (event.getY() * 360 / getHeight());
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				onPointerPressed(x, y);
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				onPointerDragged(x, y);
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// Only x is passed on release.
				onKeyReleased(x);
			}
			return true;
		}
	}
}
