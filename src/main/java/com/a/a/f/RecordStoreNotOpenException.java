package com.a.a.f;

/**
 * Thrown when an operation that needs an open RecordStore is called on a
 * RecordStore that is not open, for example when it is closed twice.
 *
 * @see RecordStore
 */
public final class RecordStoreNotOpenException extends RecordStoreException {
	/**
	 * Thrown by isOpen for any operation once close has run.
	 */
	private static final long serialVersionUID = 1L;
}
