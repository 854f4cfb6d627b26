package com.engine.core.util;

public final class a {

	/**
	 * @return the bytes as lower-case hex, two digits each.
	 */
	public static String q(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask keeps negative bytes to two digits, for example -1 becomes "ff". Empty
			// input gives "".
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}
}
