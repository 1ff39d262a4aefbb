/*
 * Deletes every file under a directory, recursing into subfolders but keeping every folder,
 * including ones left empty.
 */
package cn.com.valnolia.coaldriver.utils;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * 删除文件夹里的文件（含子文件夹里的），文件夹本身保留
	 */
	public static void cleanCustomCache(String dirPath) {
		if (dirPath != null) {
			deleteFiles(new File(dirPath));
		}
	}

	private static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing path or a non-directory, so the walk simply stops
		// there.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file);
			} else {
				file.delete();
			}
		}
	}
}
