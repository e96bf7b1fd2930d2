/*
 * Formats each byte as two uppercase hex digits, so {0x0A, -1} gives "0AFF", and a null array
 * gives the text "null".
 */
package com.king.uranus.daemon;

public final class ByteUtils {
	public static String toHexString(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
