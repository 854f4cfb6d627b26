package com.a.a.f;

/**
 * This exception will be thrown when a record store is not found by specified
 * name. <br>
 *
 * <pre>
 * Example:
 * try {
 * 	recordStore = RecordStore.open(&quot;NonExistence&quot;, false);
 * } catch (RecordStoreNotFoundException e) {
 * 	e.printStackTrace();
 * }
 * </pre>
 *
 * @see RecordStore
 */
public final class RecordStoreNotFoundException extends RecordStoreException {

    /**
     * Thrown by open when the file is missing and createIfNecessary is false.
     */
    private static final long serialVersionUID = 1L;

}
