/*
 * Turns text into a QR code bitmap with ZXing and writes bitmaps as PNG files to the shared
 * Pictures folder. createQRImage returns null instead of throwing, so callers must check its
 * result. saveImage reports its failures as IOException.
 */
package com.fenledex.shdb.global;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码：生成与保存
 */
public class MakeQRcord {

	/**
	 * 生成内容为content、大小width×height的二维码图片；内容为空或生成失败时为null
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		if (TextUtils.isEmpty(content) || width <= 0 || height <= 0)
			return null;
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// A quiet zone of one module keeps the code close to the bitmap's edges.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			return null;
		}
		// One ARGB int per pixel, row by row: a 300×300 code needs 90,000 entries, and pixel (x,
		// y) sits at y * width + x.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 把图片存为PNG放进相册目录（Pictures），并通知媒体库
	 */
	public static void saveImage(Context context, Bitmap bitmap) throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("cannot create " + dir);
		// The millisecond timestamp gives each save its own name, so earlier codes are not
		// overwritten.
		File file = new File(dir, "qrcode_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument has no effect. The stream is closed in
			// finally even when compress fails.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
				throw new IOException("cannot write " + file);
		} finally {
			out.close();
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
}
