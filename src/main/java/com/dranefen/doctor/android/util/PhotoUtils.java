/*
 * Starts the album picker, the camera and the crop screen with request codes 0, 1 and 2, leaving
 * the results to the calling activity's onActivityResult, and supplies bitmap helpers for those
 * results. cropSquare loads a file through getBitmapFromFile, cuts and shrinks it, and writes a
 * new JPEG through savePhotoToSDCard; toRoundCorner and createImageBySize shape bitmaps for
 * display.
 */
package com.dranefen.doctor.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import com.dranefen.doctor.android.activity.CropPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 拍照、相册、裁剪与位图工具
 * 请求码: 0 相册, 1 拍照, 2 裁剪(结果 Intent 的 "path" 为裁剪后图片路径)
 */
public class PhotoUtils {

	private static final int INTENT_REQUEST_CODE_ALBUM = 0;
	private static final int INTENT_REQUEST_CODE_CAMERA = 1;
	private static final int INTENT_REQUEST_CODE_CROP = 2;

	/** 图片边长超过它就算大图 */
	private static final int LARGE_SIZE = 640;

	/**
	 * 从相册选图
	 */
	public static void selectPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_ALBUM);
	}

	/**
	 * 拍照,照片存到 dir 下
	 * @return 照片路径
	 */
	public static String takePicture(Activity activity, String dir) {
		new File(dir).mkdirs();
		// Plain concatenation, so dir must end with a path separator; the camera app writes the
		// photo to this file, so the caller keeps the returned path to read it once the result
		// comes back.
		String path = dir + UUID.randomUUID().toString() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, INTENT_REQUEST_CODE_CAMERA);
		return path;
	}

	public static boolean bitmapIsLarge(Bitmap bitmap) {
		// A null bitmap counts as not large.
		return bitmap != null && (bitmap.getWidth() > LARGE_SIZE || bitmap.getHeight() > LARGE_SIZE);
	}

	/**
	 * 裁剪图片: 交给 CropPhotoActivity,
	 * 结果以请求码 2、extra "path" 交给 activity 的 onActivityResult
	 */
	public static void cropPhoto(Context context, Activity activity, String path) {
		activity.startActivityForResult(new Intent(context, CropPhotoActivity.class).putExtra("path", path),
				INTENT_REQUEST_CODE_CROP);
	}

	/**
	 * 取中间的正方形并缩到不超过 640x640,存成同目录下的新文件
	 * @return 新文件路径,失败时为 null
	 */
	public static String cropSquare(String path) {
		Bitmap bitmap = getBitmapFromFile(path);
		if (bitmap == null) {
			return null;
		}
		// Takes a centred square, e.g. 1200x800 gives side 800 at x offset 200 and y 0, which is
		// then scaled down to 640x640.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		if (side > LARGE_SIZE) {
			square = Bitmap.createScaledBitmap(square, LARGE_SIZE, LARGE_SIZE, true);
		}
		File parent = new File(path).getParentFile();
		// The source file is kept; the crop is a new crop_<uuid>.jpg in the same folder, saved at
		// quality 100.
		return savePhotoToSDCard(square, new File(parent, "crop_"
				+ UUID.randomUUID().toString() + ".jpg").getAbsolutePath(), 100);
	}

	/**
	 * 保存为 JPEG
	 * @return 保存的路径,失败时为 null
	 */
	public static String savePhotoToSDCard(Bitmap bitmap, String path, int quality) {
		if (bitmap == null) {
			return null;
		}
		try {
			File file = new File(path);
			// Creates any missing folders first, so a path in a new folder still works.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getBitmapFromFile(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 圆角处理,pixels 为圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The opaque rounded rectangle is drawn first as a mask; SRC_IN then keeps source pixels
		// only where the mask is, so this order is needed, and the corners come out transparent in
		// the ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 按指定尺寸生成图片(如头像),解码时先按比例缩小
	 */
	public static Bitmap createImageBySize(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Picks the largest power of two that keeps both decoded sides at or above the target,
		// e.g. 2000x1500 to 200x200: 500x375 still fits and 250x187 would not, so sample is 4.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Stretched to exactly width by height, which can change the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
