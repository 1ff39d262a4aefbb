// Stand-in for the Baidu map SDK set-up, written for this app.
package com.baidu.mapapi;

import android.content.Context;

/**
 * There is nothing to set up.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
