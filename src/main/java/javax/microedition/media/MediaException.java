package javax.microedition.media;

/**
 * A player could not do what it was asked.
 */
public class MediaException extends Exception {

	/**
	 * The reason becomes the message; Manager passes the cause's toString().
	 */
	public MediaException(String reason) {
		super(reason);
	}
}
