// Stand-in for the Tencent statistics service, written for this app.
package com.tencent.stat;

import android.content.Context;

/**
 * Events are not recorded.
 */
public class StatService {

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}
}
