package com.a.a.d;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes the bitmaps hold real pixels for the reads below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {

	/**
	 * Pixels read back carry full alpha, although setColor is given RGB only.
	 */
	private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, WHITE = 0xFFFFFFFF;

	@Test
	public void drawsRegionsTurnedAndAnchoredInsideTheClip() {
		// an 8x4 red image with a 2x1 blue mark at its top left
		Image img = Image.createImage(8, 4);
		Graphics g = img.getGraphics();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 8, 4);
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 2, 1);

		// a mutable image starts white
		Image screen = Image.createImage(20, 20);
		Graphics s = screen.getGraphics();
		// turned 90 degrees clockwise (4x8), its top right corner at (10, 0): the mark goes right
		s.drawRegion(img, 0, 0, 8, 4, 5, 10, 0, 8 | 16);
		// Transform 5 turns the region to 4x8; with its top right corner at (10, 0) it covers x
		// 6..9 and y 0..7, and the mark lands at (9, 0) and (9, 1).
		assertEquals(BLUE, screen.bitmap.getPixel(9, 0));
		assertEquals(BLUE, screen.bitmap.getPixel(9, 1));
		assertEquals(RED, screen.bitmap.getPixel(9, 2));
		assertEquals(RED, screen.bitmap.getPixel(6, 7));
		// (5, 0) and (6, 8) lie just outside that rectangle.
		assertEquals(WHITE, screen.bitmap.getPixel(5, 0));
		assertEquals(WHITE, screen.bitmap.getPixel(6, 8));

		// bottom right anchor
		s.drawImage(img, 20, 20, 8 | 32);
		// Anchored bottom right at (20, 20), the image covers x 12..19 and y 16..19, which puts
		// the mark at (12, 16) and (13, 16).
		assertEquals(RED, screen.bitmap.getPixel(19, 19));
		assertEquals(BLUE, screen.bitmap.getPixel(12, 16));
		assertEquals(WHITE, screen.bitmap.getPixel(11, 19));

		s.setClip(0, 0, 10, 10);
		s.setColor(0x00FF00);
		s.fillRect(0, 0, 20, 20);
		// The clip limits the fill to x and y 0..9, so the earlier drawing at (19, 19) stays.
		assertEquals(GREEN, screen.bitmap.getPixel(9, 9));
		assertEquals(RED, screen.bitmap.getPixel(19, 19));
	}
}
