package com.a.a.d;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

import org.briviro.core.GraphicsManager;

/**
 * An image: one read from the assets, or a mutable one to draw into.
 */
public class i {

	public final Bitmap bitmap;

	private i(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Reads an image file of the assets, for example "/ui/logo.png".
	 */
	public static i K(String path) throws IOException {
		InputStream is = MIDPHelper.H(path);
		if (is == null) {
			throw new IOException("No image " + path);
		}
		Bitmap bitmap = GraphicsManager.decodeBitmap(is);
		if (bitmap == null) {
			throw new IOException("Bad image " + path);
		}
		return new i(bitmap);
	}

	/**
	 * A mutable image, white as a MIDP mutable image starts.
	 */
	public static i createImage(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		return new i(bitmap);
	}

	public h getGraphics() {
		return new h(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
