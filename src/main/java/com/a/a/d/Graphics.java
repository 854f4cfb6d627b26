package com.a.a.d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws into an image. Anchors: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32,
 * BASELINE 64 (0 is TOP|LEFT).
 */
public class Graphics {

	private final Canvas canvas;

	private final Paint paint = new Paint();

	private Font font;

	Graphics(Bitmap bitmap) {
		canvas = new Canvas(bitmap);
		// This saved, unclipped state is what setClip restores to.
		canvas.save();
		setFont(Font.getFont(0, 0, 0));
	}

	public void setColor(int rgb) {
		// Alpha is always forced to opaque, whatever the top byte of rgb holds.
		paint.setColor(0xFF000000 | rgb);
	}

	public void setFont(Font font) {
		this.font = font;
		paint.setTextSize(font.paint.getTextSize());
		paint.setFakeBoldText(font.paint.isFakeBoldText());
	}

	private static int anchorX(int anchor, int width) {
		// HCENTER takes precedence over RIGHT, and no flag means LEFT. Example: width 100 with
		// anchor 1 shifts x left by 50.
		return (anchor & 1) != 0 ? width / 2 : (anchor & 8) != 0 ? width : 0;
	}

	private static int anchorY(int anchor, int height) {
		return (anchor & 2) != 0 ? height / 2 : (anchor & 32) != 0 ? height : 0;
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
	}

	/**
	 * Draws a region of the image turned by a transform: 0 none, 1 mirror and rotate 180, 2 mirror,
	 * 3 rotate 180, 4 mirror and rotate 270, 5 rotate 90, 6 rotate 270, 7 mirror and rotate 90
	 * (mirror first, then rotate clockwise).
	 */
	public void drawRegion(Image img, int sx, int sy, int w, int hgt, int transform, int x, int y, int anchor) {
		// Transforms 4 to 7 turn by 90 or 270 degrees, so the width and height on screen swap.
		int dw = transform < 4 ? w : hgt;
		int dh = transform < 4 ? hgt : w;
		x -= anchorX(anchor, dw);
		y -= anchorY(anchor, dh);
		Matrix matrix = new Matrix();
		// Moves the region's centre to the origin so that mirroring and rotation turn about it.
		matrix.setTranslate(-sx - w / 2f, -sy - hgt / 2f);
		// 0x96 has bits 1, 2, 4 and 7 set, which are exactly the mirrored transforms.
		if ((0x96 >> transform & 1) != 0) {
			matrix.postScale(-1, 1);
		}
		matrix.postRotate(new int[] { 0, 180, 0, 180, 270, 90, 270, 90 }[transform]);
		matrix.postTranslate(x + dw / 2f, y + dh / 2f);
		canvas.save();
		// Clipping keeps the rest of the source bitmap from showing around the region.
		canvas.clipRect(x, y, x + dw, y + dh);
		canvas.drawBitmap(img.bitmap, matrix, null);
		canvas.restore();
	}

	public void drawString(String s, int x, int y, int anchor) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		x -= anchorX(anchor, font.stringWidth(s));
		// With BOTTOM, the descent ends at y. With BASELINE, y is the baseline. Otherwise y is the
		// top, and the negative ascent moves the baseline down.
		if ((anchor & 32) != 0) {
			y -= metrics.descent;
		} else if ((anchor & 64) == 0) {
			y -= metrics.ascent;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(s, x, y, paint);
	}

	public void drawSubstring(String s, int offset, int length, int x, int y, int anchor) {
		// offset + length must lie within s, or substring throws.
		drawString(s.substring(offset, offset + length), x, y, anchor);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		// The half-pixel offset puts a one-pixel stroke on pixel centres, so it is not spread over
		// two pixels.
		canvas.drawLine(x1 + .5f, y1 + .5f, x2 + .5f, y2 + .5f, paint);
	}

	/**
	 * Fills a triangle.
	 */
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	/**
	 * Outlines a rectangle width + 1 pixels wide and height + 1 pixels high.
	 */
	public void drawRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + .5f, y + .5f, x + width + .5f, y + height + .5f, paint);
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	/**
	 * Replaces the clip.
	 */
	public void setClip(int x, int y, int width, int height) {
		// Restore drops the previous clip; the fresh save lets the next setClip do the same.
		// drawRegion pairs its own save and restore, so this stack stays balanced.
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + width, y + height);
	}

	/**
	 * Fills a pie of the ellipse in the rectangle; angles in degrees, counter-clockwise from 3
	 * o'clock.
	 */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		// Android measures angles clockwise, so both angles are negated.
		canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, paint);
	}
}
