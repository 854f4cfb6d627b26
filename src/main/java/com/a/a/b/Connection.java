package com.a.a.b;

import java.io.IOException;

/**
 * A connection opened by the connector (c).
 */
public interface Connection {

	/**
	 * The sms connection's close does nothing, so it may be called any number of times.
	 */
	void close() throws IOException;
}
