/*
 * Identity: any string, or null, is returned as the same reference.
 */
package com.king.uranus.daemon;

/**
 * Decodes nothing: each hidden constant is handed back unchanged and serves as the name it is.
 */
public final class StringDecryptor {
	public static String get(String value) {
		return value;
	}
}
