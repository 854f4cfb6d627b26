package javax.microedition.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.a.a.d.Image;
import com.belbero.hywxfktj4.AppActivity;
import com.belbero.hywxfktj4.AppRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MIDPHelperTest {

	@Test
	public void resourcesAreTheAppsAssets() throws Exception {
		// The activity is set up first because the resources below are read as the app's assets.
		Robolectric.buildActivity(AppActivity.class).setup();
		BufferedReader reader = new BufferedReader(new InputStreamReader(MIDPHelper.getResourceAsStream("/briviro.cfg")));
		assertEquals("MIDlet=game.QCSMIDlet", reader.readLine());
		assertNull(MIDPHelper.getResourceAsStream("/music/0.mid.missing"));
		// A missing path and a file that is not an image both make createImage throw IOException
		// instead of returning null.
		assertThrows(IOException.class, () -> Image.createImage("/music/0.mid.missing"));
		assertThrows(IOException.class, () -> Image.createImage("/briviro.cfg"));
	}
}
