package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.media.control.VolumeControl;

import org.briviro.core.AppContext;

/**
 * Creates players over Android's MediaPlayer.
 */
public final class Manager {

	/**
	 * Copies the stream to a cache file, which the player plays and deletes when closed.
	 */
	public static Player createPlayer(InputStream stream, String type) throws IOException {
		// The sound is copied to a file so MediaPlayer can read it by path; close() deletes this
		// file.
		File file = File.createTempFile("player", null, AppContext.getActivity().getCacheDir());
		OutputStream os = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		for (int n; (n = stream.read(buffer)) != -1;) {
			os.write(buffer, 0, n);
		}
		os.close();
		stream.close();
		return new AudioPlayer(file);
	}

	private static final class AudioPlayer implements Player, VolumeControl {

		private final File file;

		private MediaPlayer player;

		/**
		 * 100 is UNREALIZED. prefetch moves the state to 300, start to 400 and close to 0.
		 */
		private int state = 100;

		/**
		 * A level set before prefetch is kept here and applied once the MediaPlayer exists.
		 */
		private float volume = 1;

		AudioPlayer(File file) {
			this.file = file;
		}

		public void prefetch() throws MediaException {
			if (player == null) {
				MediaPlayer mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(file.getPath());
					mediaPlayer.prepare();
				} catch (Exception e) {
					// On failure the MediaPlayer is released and player stays null, so the next
					// prefetch tries again.
					mediaPlayer.release();
					throw new MediaException(e.toString());
				}
				player = mediaPlayer;
				player.setVolume(volume, volume);
				state = 300;
			}
		}

		public int getState() {
			return state;
		}

		public Control getControl(String type) {
			// The player is its own only control, whatever type is asked for.
			return this;
		}

		/**
		 * The game plays each track once (count 1), as a new MediaPlayer does.
		 */
		public void setLoopCount(int count) {
		}

		public void start() throws MediaException {
			prefetch();
			player.start();
			state = 400;
		}

		public void stop() throws MediaException {
			if (state == 400) {
				player.pause();
				state = 300;
			}
		}

		public void setMediaTime(long time) throws MediaException {
			prefetch();
			// Player times are microseconds and MediaPlayer's are milliseconds, so 2500000 becomes
			// 2500.
			player.seekTo((int) (time / 1000));
		}

		public void close() {
			if (player != null) {
				player.release();
				player = null;
			}
			file.delete();
			state = 0;
		}

		public int setLevel(int level) {
			// Level 50 gives volume 0.5.
			volume = level / 100f;
			if (player != null) {
				player.setVolume(volume, volume);
			}
			return level;
		}
	}
}
