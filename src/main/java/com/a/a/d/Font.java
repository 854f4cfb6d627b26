package com.a.a.d;

import android.graphics.Paint;

/**
 * A font. SMALL (8), MEDIUM (0) and LARGE (16) are 20, 24 and 28 pixels; style 1 is bold.
 */
public class Font {

	final Paint paint = new Paint();

	public static Font getFont(int face, int style, int size) {
		Font font = new Font();
		// Any size other than 8 or 16 gives 24 pixels. face is ignored.
		font.paint.setTextSize(size == 8 ? 20 : size == 16 ? 28 : 24);
		font.paint.setFakeBoldText((style & 1) != 0);
		return font;
	}

	public int charWidth(char c) {
		return stringWidth(String.valueOf(c));
	}

	public int stringWidth(String s) {
		return (int) Math.ceil(paint.measureText(s));
	}

	public int getHeight() {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Android's ascent is negative, so this sum is the full line height.
		return metrics.descent - metrics.ascent;
	}
}
