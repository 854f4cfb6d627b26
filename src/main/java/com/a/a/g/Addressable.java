package com.a.a.g;

/**
 * An interface for messages that can be sent to an address.
 * 
 * @see MessageConnection
 */
public interface Addressable {
	/**
	 * Returns the address of the message.
	 * 
	 * @return the address of the message
	 */
	String getAddress();

	/**
	 * Sets the address of the message.
	 * 
	 * @param addr
	 *            the address of the message
	 */
	void setAddress(String addr);
}
