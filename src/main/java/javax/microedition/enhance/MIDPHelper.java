package javax.microedition.enhance;

import java.io.IOException;
import java.io.InputStream;

import org.briviro.core.AppContext;

public final class MIDPHelper {

	/**
	 * Opens a resource of the application, for example "/game0.key", from the assets.
	 * @return the stream, or null if there is no such resource.
	 */
	public static InputStream getResourceAsStream(String path) {
		try {
			// A leading "/" is dropped because asset paths are relative: "/game0.key" opens
			// "game0.key".
			return AppContext.openResource(path.startsWith("/") ? path.substring(1) : path);
		} catch (IOException e) {
			return null;
		}
	}
}
