package javax.microedition.media;

/**
 * Plays one sound. States: CLOSED 0, UNREALIZED 100, PREFETCHED 300, STARTED 400.
 */
public interface Player {

	/**
	 * Makes the player ready to start.
	 */
	void prefetch() throws MediaException;

	/**
	 * Returns one of the state numbers listed above.
	 */
	int getState();

	/**
	 * @param type "VolumeControl".
	 */
	Control getControl(String type);

	/**
	 * @param count 1 plays once.
	 */
	void setLoopCount(int count);

	void start() throws MediaException;

	void stop() throws MediaException;

	/**
	 * @param time microseconds from the start.
	 */
	void setMediaTime(long time) throws MediaException;

	/**
	 * Releases the sound; the state becomes CLOSED (0).
	 */
	void close();
}
