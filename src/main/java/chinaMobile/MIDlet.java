package chinaMobile;

import com.a.a.d.Screen;

import org.briviro.core.AppContext;

/**
 * A J2ME application run by the host activity, which creates it with its no-arg constructor.
 */
public abstract class MIDlet {

	/**
	 * Called when the activity resumes.
	 */
	public abstract void onResume();

	/**
	 * Called when the activity pauses.
	 */
	public abstract void onUpdate();

	/**
	 * Nothing here calls this; each MIDlet decides how it shows a screen.
	 */
	public abstract void setCurrent(Screen displayable);

	/**
	 * Called once the sound prompt is answered.
	 */
	public abstract void onStart();

	/**
	 * Called by quit().
	 */
	public abstract void onExit();

	/**
	 * Ends the application: the activity finishes.
	 */
	public void exitApp() {
		AppContext.exit();
	}

	/**
	 * Asks the MIDlet to end, through onExit().
	 */
	public void quit() {
		// quit only calls onExit; the activity finishes only through exitApp.
		onExit();
	}

	public void openUrl(String url) {
		AppContext.openUrl(url);
	}
}
