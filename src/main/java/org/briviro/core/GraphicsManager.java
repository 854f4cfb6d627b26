package org.briviro.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class GraphicsManager {

	/**
	 * Something that draws itself.
	 */
	public interface Renderable {
	}

	/**
	 * Decodes and closes the stream.
	 */
	public static Bitmap decodeBitmap(InputStream is) throws IOException {
		try {
			// decodeStream returns null for data it cannot decode; the stream is closed either
			// way.
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
}
