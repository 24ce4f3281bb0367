/*
 * Loads image files downsampled to a size bound, re-encodes them as in-memory JPEG streams, and
 * draws rounded-corner copies; the stream helper builds on the sized decode.
 */
package com.ixvivel.libs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片缩放、压缩、圆角
 */
public class BitmapUtils {

	/** 按不超过maxWidth*maxHeight的大小读取图片文件，读不出时为null */
	public static Bitmap getSizedBitmap(int maxWidth, int maxHeight, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while half the image still reaches the bound: 4000x3000 with 1000x1000 goes 1,
		// 2, 4, then stops since 500 < 1000, decoding about 1000x750.
		while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeSampledBitmap(int maxWidth, int maxHeight, String path) {
		return getSizedBitmap(maxWidth, maxHeight, path);
	}

	/** 缩放后压缩为JPEG流（上传用），读不出图片时为null */
	public static InputStream BitmapToStream(int maxWidth, int maxHeight, String path) {
		Bitmap bitmap = getSizedBitmap(maxWidth, maxHeight, path);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80; the bytes stay in memory, so the returned stream holds no file.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/** 圆角图片 */
	public static Bitmap GetCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The radius is a twentieth of the shorter side: 400x300 gives 15.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 20f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, so the mask must
		// be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
