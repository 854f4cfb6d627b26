package javax.microedition.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.belbero.hywxfktj4.AppActivity;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.control.VolumeControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.belbero.hywxfktj4.AppRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(AppRunner.class)
public class ManagerTest {

	@Test
	public void playsAStreamWithMediaPlayer() throws Exception {
		Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		final List<MediaPlayer> created = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(mediaPlayer));
		Player player = Manager.createPlayer(new ByteArrayInputStream(new byte[] { 'M', 'T' }), "audio/midi");
		// a sound MediaPlayer cannot play
		assertThrows(MediaException.class, player::aV);

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		player.aV();
		((VolumeControl) player.getControl("VolumeControl")).setLevel(60);
		player.setLoopCount(-1);
		player.start();
		MediaPlayer mediaPlayer = created.get(1);
		assertEquals(400, player.getState());
		assertTrue(mediaPlayer.isPlaying());
		assertTrue(mediaPlayer.isLooping());
		assertEquals(0.6f, shadowOf(mediaPlayer).getLeftVolume(), 0.001f);

		player.stop();
		assertEquals(300, player.getState());
		assertFalse(mediaPlayer.isPlaying());
		player.close();
		assertEquals(0, player.getState());
		assertArrayEquals(new String[0], activity.getCacheDir().list());
	}
}
