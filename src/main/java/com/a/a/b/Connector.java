package com.a.a.b;

import java.io.IOException;

/**
 * The connector: opens a connection for a URL. Only "sms://" message connections exist.
 */
public class Connector {

	public static Connection open(String url) throws IOException {
		// The check is case-sensitive. Any other scheme throws rather than returning null.
		if (!url.startsWith("sms://")) {
			throw new IOException("No connection for " + url);
		}
		return new com.a.a.g.b(url);
	}
}
