package com.a.a.g;

/**
 * Describes a text message.
 */
public interface TextMessage extends Addressable {
	/**
	 * Sets the text payload.
	 * 
	 * @param data
	 *            the text payload
	 */
	void setBody(String data);

	/**
	 * Returns the text payload of the message.
	 * 
	 * @return the payload of the message
	 */
	String getBody();
}
