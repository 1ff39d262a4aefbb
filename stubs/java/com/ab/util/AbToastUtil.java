// Replacement of the com.ab framework written for this app from its callers.
package com.ab.util;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {

	/** Shows a short toast; call on the main thread. */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
