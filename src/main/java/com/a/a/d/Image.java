package com.a.a.d;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

import org.briviro.core.GraphicsManager;

/**
 * An image: one read from the assets, or a mutable one to draw into.
 */
public class Image {

	public final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Reads an image file of the assets, for example "/ui/logo.png".
	 */
	public static Image createImage(String path) throws IOException {
		InputStream is = MIDPHelper.getResourceAsStream(path);
		// A missing resource throws IOException; it never returns null.
		if (is == null) {
			throw new IOException("No image " + path);
		}
		Bitmap bitmap = GraphicsManager.decodeBitmap(is);
		if (bitmap == null) {
			throw new IOException("Bad image " + path);
		}
		return new Image(bitmap);
	}

	/**
	 * A mutable image, white as a MIDP mutable image starts.
	 */
	public static Image createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return new Image(bitmap);
	}

	public Graphics getGraphics() {
		// Each call makes a new Graphics with the default font and no clip; settings are not
		// shared between calls.
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
