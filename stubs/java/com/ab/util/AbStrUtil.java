// Replacement of the com.ab framework written for this app from its callers.
package com.ab.util;

public class AbStrUtil {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
