// Stand-in for the Tencent statistics settings, written for this app.
package com.tencent.stat;

/**
 * Settings are ignored.
 */
public class StatConfig {

	public static void setSessionTimoutMillis(int millis) {
	}
}
