/*
 * Unchecked IllegalStateException subtype that declares only a serial version.
 */
package me.gall.totalpay.android;

public final class PaymentUnavailableException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

}
