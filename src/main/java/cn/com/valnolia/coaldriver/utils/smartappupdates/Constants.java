/*
 * Builds the app's download folder on external storage (storage root, AbAppConfig root dir,
 * package name, AbAppConfig file dir) and the full path of the downloaded update APK inside it.
 */
package cn.com.valnolia.coaldriver.utils.smartappupdates;

import android.os.Environment;

import com.ab.global.AbAppConfig;

import java.io.File;

public class Constants {
	public static final String APP_PACKAGENAME = "cn.com.valnolia.coaldriver";
	public static final String PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ AbAppConfig.DOWNLOAD_ROOT_DIR
			+ File.separator + APP_PACKAGENAME + File.separator+ AbAppConfig.DOWNLOAD_FILE_DIR+ File.separator;

	public static final String NEW_APK_PATH = PATH + "coalDriver_new.apk";

}
