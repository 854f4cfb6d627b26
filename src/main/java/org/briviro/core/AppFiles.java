package org.briviro.core;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's private files, by name.
 */
public final class AppFiles {

	/**
	 * Names are plain file names in the app's files directory; Android rejects a name with a path
	 * separator.
	 */
	public static boolean exists(String name) {
		return AppContext.getActivity().getFileStreamPath(name).exists();
	}

	public static OutputStream openOutput(String name) throws IOException {
		// MODE_PRIVATE replaces an existing file rather than appending to it.
		return AppContext.getActivity().openFileOutput(name, Context.MODE_PRIVATE);
	}

	public static InputStream openInput(String name) throws IOException {
		// Throws FileNotFoundException when the file does not exist, so check exists first.
		return AppContext.getActivity().openFileInput(name);
	}
}
