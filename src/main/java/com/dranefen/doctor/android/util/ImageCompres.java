/*
 * Decodes an image from a stream or a file path in two passes: a bounds-only pass reads its size,
 * sampleSize picks a power-of-two shrink factor, and the second pass decodes the smaller bitmap.
 */
package com.dranefen.doctor.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩: 解码时按 2 的倍数缩小,使边长不超过 1024
 */
public class ImageCompres {

	private static final int MAX_SIZE = 1024;

	public static Bitmap compressBitmap(InputStream is) throws IOException {
		// The stream is copied into a byte array because both decode passes need the full data and
		// a stream can only be read through once; closing the stream is left to the caller.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		byte[] data = bos.toByteArray();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap compressBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(BitmapFactory.Options options) {
		int sample = 1;
		// Doubles until both sides fit, e.g. 3000x2000 goes 1, 2, 4 and decodes at about 750x500.
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		return sample;
	}
}
