/*
 * Uses Objects.deepEquals, so null equals null and arrays, nested ones included, compare by
 * content.
 */
package com.king.uranus.daemon;

import java.util.Objects;

public final class ObjectUtil {
	public static boolean equals(Object a, Object b) {
		return Objects.deepEquals(a, b);
	}
}
