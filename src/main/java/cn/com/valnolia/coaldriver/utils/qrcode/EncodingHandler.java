package cn.com.valnolia.coaldriver.utils.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码生成
 */
public class EncodingHandler {
	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	/**
	 * Encodes the text as a square QR code of widthAndHeight pixels, black on white.
	 * Empty text cannot be encoded and is reported as a WriterException like any other failure.
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		if (str == null || str.length() == 0) {
			throw new WriterException("二维码内容为空");
		}
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// Without this hint ZXing encodes QR text as ISO-8859-1, which cannot hold Chinese
		// characters.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(str,
				BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// ZXing returns a larger matrix when the code needs more modules than the requested size
		// holds, so the bitmap takes the matrix size rather than widthAndHeight.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are row-major: row y starts at index y * width.
				pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		// ARGB_8888 keeps the fully opaque alpha of BLACK and WHITE.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
