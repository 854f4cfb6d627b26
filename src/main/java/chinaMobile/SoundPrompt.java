package chinaMobile;

import com.a.a.d.Graphics;
import com.device.display.ui.Canvas;
import com.engine.core.ui.Display;

/**
 * The screen that asks whether to play sound, shown as soon as it is created. The yes key (or a
 * tap on "是" at the bottom left) and the no key (or "否" at the bottom right) set soundEnabled and
 * start the MIDlet.
 */
public class SoundPrompt extends Canvas {

	/**
	 * Static, so the last answer holds for every screen; it is false until one is given.
	 */
	public static boolean soundEnabled;

	private final MIDlet midlet;

	private final int yesKey;

	private final int noKey;

	private final String[] texts;

	private boolean closed;

	public SoundPrompt(MIDlet midlet, int yesKey, int noKey, String[] texts) {
		this.midlet = midlet;
		this.yesKey = yesKey;
		this.noKey = noKey;
		this.texts = texts;
		// Creating the prompt replaces whatever screen was current.
		Display.getDisplay(midlet).setCurrent(this);
	}

	@Override
	public void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 640, 360);
		g.setColor(0xFFFFFF);
		// texts needs at least two entries. Anchor 17 centres each line horizontally with its top
		// at y.
		g.drawString(texts[0], 320, 130, 17);
		g.drawString(texts[1], 320, 180, 17);
		// Anchor 36 puts the bottom-left corner here and 40 the bottom-right, so the labels sit in
		// the two corners.
		g.drawString("是", 10, 350, 36);
		g.drawString("否", 630, 350, 40);
	}

	@Override
	public void onKeyPressed(int key) {
		if (key == yesKey || key == noKey) {
			answer(key == yesKey);
		}
	}

	@Override
	protected void onPointerPressed(int x, int y) {
		// Only taps in the bottom 60 rows count, and only in the left or right 100 columns; the
		// middle is ignored.
		if (y >= 300 && (x < 100 || x >= 540)) {
			answer(x < 100);
		}
	}

	private void answer(boolean yes) {
		// Until close is called, every answer calls onStart again.
		if (!closed) {
			soundEnabled = yes;
			midlet.onStart();
		}
	}

	/**
	 * Stops answering keys and taps.
	 */
	public void close() {
		closed = true;
	}
}
