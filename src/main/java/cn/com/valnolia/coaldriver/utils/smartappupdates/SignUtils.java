package cn.com.valnolia.coaldriver.utils.smartappupdates;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.com.valnolia.coaldriver.utils.AgentApplication;

/**
 * APK签名读取, so a merged APK is installed only when it is signed like the installed one.
 * Each method answers "" when no signature can be read. The APK file is read through the
 * application's package manager, since no Context is handed in for it.
 */
public class SignUtils {

	/**
	 * 获取未安装APK文件的签名
	 */
	public static String getUnInstalledApkSignature(String apkPath) {
		return firstSignature(null, apkPath, null);
	}

	/**
	 * 获取已安装应用的签名
	 */
	public static String getInstalledApkSignature(Context context, String packageName) {
		return firstSignature(context, null, packageName);
	}

	/**
	 * GET_SIGNATURES is deprecated, and this only silences the warning.
	 */
	@SuppressWarnings("deprecation")
	private static String firstSignature(Context context, String apkPath, String packageName) {
		try {
			PackageInfo info;
			// A non-null apkPath picks the archive branch. context is read only in the other
			// branch, so it may be null here.
			if (apkPath != null) {
				info = AgentApplication.get().getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			} else {
				info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			}
			if (info == null || info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			// Only the first signature is returned, so an APK signed with several keys is judged
			// by its first.
			Signature signature = info.signatures[0];
			return signature.toCharsString();
		} catch (Exception e) {
			return "";
		}
	}
}
