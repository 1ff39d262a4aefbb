/*
 * Reads images at a reduced size and writes them as JPEG at quality 80. getSmallBitmap first reads
 * only the bounds, then decodes at a power-of-two sample size chosen from the longest side.
 * compressImage uses a 1280 pixel bound and passes the result to saveBitmap. imagePreview uses a
 * 480 pixel bound and shows the result in an ImageView.
 */
package cn.com.valnolia.coaldriver.widget.imagecompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩和预览
 */
public class PictureUtil {

	/** 上传图片的最大边长 */
	private static final int UPLOAD_MAX_SIDE = 1280;
	/** 预览图片的最大边长 */
	private static final int PREVIEW_MAX_SIDE = 480;
	/** JPEG压缩质量 */
	private static final int QUALITY = 80;

	/**
	 * 预览本地图片（缩小后显示），路径为空或不是图片时不显示
	 */
	public static void imagePreview(ImageView imageView, String localPath) {
		// An empty or null path leaves the ImageView as it was.
		if (TextUtils.isEmpty(localPath)) {
			return;
		}
		Bitmap bitmap = getSmallBitmap(localPath, PREVIEW_MAX_SIDE);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 删除压缩后的临时图片
	 */
	public static void deleteTempFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			// Deletion failure, such as a missing file, is ignored.
			new File(path).delete();
		}
	}

	/**
	 * 缩小并压缩图片，保存为JPEG
	 *
	 * @return 压缩后的路径，不是图片或保存失败时为null
	 */
	public static String compressImage(String srcPath, String destPath) {
		// A file that cannot be decoded yields null without creating the destination file.
		Bitmap bitmap = getSmallBitmap(srcPath, UPLOAD_MAX_SIDE);
		return bitmap != null ? saveBitmap(bitmap, destPath) : null;
	}

	/**
	 * 把图片保存为JPEG
	 *
	 * @return 保存的路径，失败时为null
	 */
	public static String saveBitmap(Bitmap bitmap, String destPath) {
		try {
			FileOutputStream out = new FileOutputStream(destPath);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			} finally {
				out.close();
			}
			return destPath;
		} catch (IOException e) {
			// On a write failure the partly written file is removed before returning null.
			new File(destPath).delete();
			return null;
		}
	}

	/**
	 * 按最大边长缩小读取图片（缩小倍数为2的幂）
	 */
	private static Bitmap getSmallBitmap(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding with bounds only fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Non-positive sizes mean the file is missing or not an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size while the halved longest side still reaches maxSide. For
		// 4000×3000 and 1280: 4000/2 = 2000 ≥ 1280 gives 2, and 4000/4 = 1000 stops, so the image
		// decodes at 2000×1500. The longest side thus ends at least maxSide and under twice it,
		// unless the image was already smaller.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
