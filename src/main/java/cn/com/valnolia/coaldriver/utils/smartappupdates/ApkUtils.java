/*
 * Wraps PackageManager lookups and the system installer. The two lookups turn
 * NameNotFoundException into false or "" instead of throwing. installApk hands the file to
 * whatever activity handles the APK mime type.
 */
package cn.com.valnolia.coaldriver.utils.smartappupdates;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 已安装APK的查询和新APK的安装
 */
public class ApkUtils {

	/**
	 * 是否已安装该包名的应用
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 获取已安装应用的源APK路径, "" when the package is not installed.
	 */
	public static String getSourceApkPath(Context context, String packageName) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			// A null sourceDir also maps to "", so callers only need to test for an empty string.
			return appInfo.sourceDir == null ? "" : appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 调用系统安装程序安装APK
	 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed because the context may not be an activity, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
