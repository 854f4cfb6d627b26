package com.a.a.f;

/**
 * It is the base class of other record-related exceptions and is thrown to
 * indicate a general exception occurred in a record operation.
 * <p>
 * UseRecordStoreException as the base class for RMS exception handling.
 * 
 * @see RecordStore#setRecord(int, byte[], int, int)
 */
public class RecordStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Base of every exception in this package, so one catch covers all store failures.
	 */
	public RecordStoreException() {
		super();
	}

	/**
	 * 
	 * @param msg
	 *            A message describing this exception.
	 */
	public RecordStoreException(String msg) {
		super(msg);
	}
}
