/*
 * Throws an unchecked exception when the given reference is null.
 */
package com.belletra.f3d.debug;

public class Debug {
	public static void assertNotNull(Object obj) {
		if (obj == null) {
			throw new RuntimeException("assertNotNull failed");
		}
	}
}
