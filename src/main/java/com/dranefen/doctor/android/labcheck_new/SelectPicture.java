/*
 * Starts the camera or gallery for a result using request codes 1 and 2. takePhoto remembers its
 * target file path. doPhoto resolves a gallery Uri to a file path, and in every other case returns
 * that remembered path.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照或从相册选图, 结果在 Activity.onActivityResult 中交给 doPhoto 取得图片路径
 */
public class SelectPicture {
	public static final int TAKE_PHOTO = 1;
	public static final int PICK_PHOTO = 2;

	private Context mContext;
	private Activity mActivity;
	/**
	 * Null until takePhoto runs; held only in this object.
	 */
	private String mPhotoPath;

	public SelectPicture(Context context, Activity activity) {
		mContext = context;
		mActivity = activity;
	}

	// 拍照, 照片存到应用的图片目录
	public void takePhoto() {
		// Named by the current millisecond time, so each shot gets a new file in the app's
		// pictures directory.
		File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				System.currentTimeMillis() + ".jpg");
		mPhotoPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mActivity.startActivityForResult(intent, TAKE_PHOTO);
	}

	// 从相册选择
	public void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		mActivity.startActivityForResult(intent, PICK_PHOTO);
	}

	/**
	 * 返回所拍或所选图片的路径
	 */
	public String doPhoto(int requestCode, Intent data) {
		if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// A file Uri already carries the path.
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			String path = null;
			// A content Uri is resolved through its DATA column; the path stays null when the
			// query returns no row.
			Cursor cursor = mContext.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
				cursor.close();
			}
			return path;
		}
		// Every other case returns the last camera path, including a pick with no data, so it may
		// be null or stale.
		return mPhotoPath;
	}
}
