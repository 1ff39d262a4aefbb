/*
 * Starts a chooser over the gallery picker with a camera option, waits for its result and turns
 * the picked image into a compressed JPEG in the cache directory. If that succeeds, it returns the
 * JPEG's path as RESULT_OK under "mCurrentPhotoPath". It finishes once the chooser returns,
 * whether the user picked or cancelled, so the caller sees a single result.
 */
package cn.com.valnolia.coaldriver.widget.imagecompress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：从相册选择或拍照，压缩后把图片路径以"mCurrentPhotoPath"返回（RESULT_OK）；
 * 取消或读取失败时不返回RESULT_OK。
 */
public class PhotoPickActivity extends Activity {

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; after recreation the chooser already started is still pending,
		// and starting it again would open a second one.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pick.setType("image/*");
			Intent chooser = Intent.createChooser(pick, "选择图片");
			// Adds the camera as an extra choice beside the gallery apps.
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] {new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
			startActivityForResult(chooser, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK) {
			return;
		}
		// On cancel, or with no data, no result is set, so the caller gets the activity's default
		// RESULT_CANCELED.
		if (resultCode == RESULT_OK && data != null) {
			String path = savePhoto(data);
			if (path != null) {
				setResult(RESULT_OK, new Intent().putExtra("mCurrentPhotoPath", path));
			} else {
				Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			}
		}
		// The activity finishes after every result for this request, successful or not.
		finish();
	}

	/**
	 * 把选择的图片（相册的图片地址或拍照返回的缩略图）压缩保存到缓存目录
	 *
	 * @return 保存的路径，失败时为null
	 */
	private String savePhoto(Intent data) {
		// Falls back to internal cache when external storage is unavailable.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The millisecond timestamp gives each saved photo its own name.
		String destPath = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg").getPath();
		Uri uri = data.getData();
		// A gallery pick returns a content URI. Its bytes are copied to a temp file because
		// PictureUtil decodes from a file path.
		if (uri != null) {
			File source = new File(dir, "photo_source.tmp");
			try {
				copy(uri, source);
				return PictureUtil.compressImage(source.getPath(), destPath);
			} catch (IOException e) {
				return null;
			} finally {
				// The temp copy is removed whether compression succeeded, failed or threw.
				source.delete();
			}
		}
		// A camera result with no URI carries only a small thumbnail in the "data" extra. That
		// thumbnail is saved as is, without scaling.
		Bitmap thumbnail = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
		return thumbnail != null ? PictureUtil.saveBitmap(thumbnail, destPath) : null;
	}

	private void copy(Uri uri, File dest) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		// A resolver that opens no stream is turned into an IOException, which savePhoto reports
		// as a failed read.
		if (in == null) {
			throw new IOException("no content: " + uri);
		}
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Copies until read returns -1 at end of stream.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
