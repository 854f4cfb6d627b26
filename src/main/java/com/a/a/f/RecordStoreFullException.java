package com.a.a.f;

/**
 * The record storage allocated to RMS RecordStore has stored as many records as
 * it can.
 *
 * @see RecordStore
 */
public final class RecordStoreFullException extends RecordStoreException {
    /**
     * Carries no message; only the default constructor exists.
     */
    private static final long serialVersionUID = 1L;
}
