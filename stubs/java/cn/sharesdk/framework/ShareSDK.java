// Stand-in for the ShareSDK entry point, written for this app.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * There is no share service here, so setting it up does nothing.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
