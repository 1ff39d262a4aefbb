package cn.com.valnolia.coaldriver.widget.guide;

import android.app.Activity;

import cn.com.valnolia.coaldriver.R;

/**
 * 引导页动画
 */
public class AnimationUtil {

	/**
	 * 关闭界面, with the guide zooming away over the next screen.
	 */
	public static void finishActivityAnimation(Activity activity) {
		activity.finish();
		// The transition must directly follow finish() to apply to this closing.
		activity.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
