package com.a.a.g;

import com.a.a.b.Connection;

import java.io.InterruptedIOException;

/**
 * A connection for creating and sending messages.
 */
public interface MessageConnection extends Connection {
	/**
     * Specifies the text message to be sent.
     * @see #createMessage(String)
     */
    final String TEXT_MESSAGE = "text";

	/**
     * Specifies the binary message to be sent.
     * @see #createMessage(String)
     */
    final String BINARY_MESSAGE = "binary";

	/**
     * Specifies the multipart message.
     * @see #createMessage(String)
     */
    final String MULTIPART_MESSAGE = "multipart";

    /**
	 * Sends the specified message over the associated connection.
	 * 
	 * @param msg
	 *            the message to send.
	 * @exception java.io.InterruptedIOException
	 *                if the send was interrupted
	 */
    void sendMessage(Addressable msg) throws InterruptedIOException;

	/**
	 * Creates a message object of the given type.
	 * 
	 * @param type
	 *            the type of the message
	 * @return a new message
	 * @see #TEXT_MESSAGE
	 * @see #BINARY_MESSAGE
	 * @see #MULTIPART_MESSAGE
	 */
    Addressable createMessage(String type);
}
