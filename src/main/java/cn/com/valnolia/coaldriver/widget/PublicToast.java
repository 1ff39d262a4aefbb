/*
 * Shows a toast with the given text and duration in one call.
 */
package cn.com.valnolia.coaldriver.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class PublicToast {

	/**
	 * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
	 */
	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
