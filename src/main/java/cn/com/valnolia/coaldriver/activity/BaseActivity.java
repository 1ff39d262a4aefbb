/*
 * Base activity for the app's screens; on destroy it also clears ImageLoader's memory cache.
 */
package cn.com.valnolia.coaldriver.activity;

import com.ab.activity.AbActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Activity的基类 **/
public class BaseActivity extends AbActivity {
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
	}
}
