package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Got from Player.getControl. AudioPlayer turns a level into the volume level / 100.
 */
public interface VolumeControl extends Control {

	/**
	 * @param level 0 (silent) to 100.
	 * @return the level set.
	 */
	int setLevel(int level);
}
