package javax.microedition.rms;

/**
 * Listens to the changes of a record store.
 */
public interface RecordListener {
}
