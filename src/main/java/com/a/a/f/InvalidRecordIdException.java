package com.a.a.f;

/**
 * Thrown when a RecordId that does not exist in the record store is passed to
 * RecordStore methods.
 * 
 * @see RecordStore
 */
public final class InvalidRecordIdException extends RecordStoreException {
	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by getRecord and setRecord when record 1 is not in the store.
	 */
	public InvalidRecordIdException() {
		super();
	}

	/**
	 * 
	 * @param msg
	 *            A message describing this exception.
	 */
	public InvalidRecordIdException(String msg) {
		super(msg);
	}
}
