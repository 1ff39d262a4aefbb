// Stand-in for the native bspatch helper, written for this app.
package com.cundong.utils;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * It applies a bsdiff patch in Java with the jbsdiff library.
 */
public class PatchUtils {

	/**
	 * Writes newApkPath from oldApkPath and the bsdiff patch at patchPath.
	 *
	 * @return 0 on success, -1 on any failure
	 */
	public static int patch(String oldApkPath, String newApkPath, String patchPath) {
		try {
			byte[] oldBytes = Files.readAllBytes(new File(oldApkPath).toPath());
			byte[] patchBytes = Files.readAllBytes(new File(patchPath).toPath());
			File newFile = new File(newApkPath);
			if (newFile.getParentFile() != null) {
				newFile.getParentFile().mkdirs();
			}
			OutputStream out = new FileOutputStream(newFile);
			try {
				Patch.patch(oldBytes, patchBytes, out);
			} finally {
				out.close();
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			new File(newApkPath).delete();
			return -1;
		}
	}
}
