// Replacement of the com.ab framework written for this app from its callers.
package com.ab.util;

import android.content.Context;
import android.os.Environment;

import com.ab.global.AbAppConfig;

import java.io.File;

/**
 * The app's folders on external storage, created on demand, returned without a trailing
 * separator: &lt;external&gt;/DOWNLOAD_ROOT_DIR/&lt;package&gt; is the download root, and file
 * downloads, images and cache each have their own folder below it.
 */
public class AbFileUtil {

	public static String getDownloadRootDir(Context context) {
		return dir(new File(new File(Environment.getExternalStorageDirectory(), AbAppConfig.DOWNLOAD_ROOT_DIR),
				context.getPackageName()));
	}

	/** Where AbHttpUtil.get saves files. */
	public static String getFileDownloadDir(Context context) {
		return dir(new File(getDownloadRootDir(context), AbAppConfig.DOWNLOAD_FILE_DIR));
	}

	public static String getImageDownloadDir(Context context) {
		return dir(new File(getDownloadRootDir(context), AbAppConfig.DOWNLOAD_IMAGE_DIR));
	}

	public static String getCacheDownloadDir(Context context) {
		return dir(new File(getDownloadRootDir(context), AbAppConfig.CACHE_DIR));
	}

	private static String dir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
