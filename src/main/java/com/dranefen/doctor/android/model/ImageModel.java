/*
 * Static helpers that link photo capture, gallery picking and cropping to PhotoUtils, using paths
 * under the application's PATH_FILE and PATH_TEMP directories. Save, load and delete join the file
 * name onto PATH_FILE. getPicture reads the activity result by request code and returns a usable
 * path, or starts a crop and returns null.
 */
package com.dranefen.doctor.android.model;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.PhotoUtils;

public class ImageModel {
	/**
	 * 将Bitmap保存到文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param bitmap
	 *            位图
	 * @return 成功后返回true，否则返回false
	 */
	public static boolean saveBitmapToSD(Bitmap bitmap, String fileName) {
		// Saves at quality 100; success means PhotoUtils returned a non-null path.
		String path = PhotoUtils.savePhotoToSDCard(bitmap, BaseApplication.getInstance().PATH_FILE + fileName, 100);
		
		return path != null ? true : false;
	}
	
	/**
	 * 从文件中获得位图
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap getBitmapFromSD(String fileName) {
		return PhotoUtils.getBitmapFromFile(BaseApplication.getInstance().PATH_FILE + fileName);
	}
	/**
	 * 删除SD卡中对应路径下文件
	 * 
	 * @param fileName
	 */
	public static void delFile(String fileName) {
		FileUtils.delFile(BaseApplication.getInstance().PATH_FILE + fileName);
	}
	
	/**
	 * 对bitmap进行圆角处理
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap roundAvatar(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// A radius of half the width turns a square bitmap into a circle.
		return PhotoUtils.toRoundCorner(bitmap, bitmap.getWidth() / 2);
	}
	
	/**
	 * 创建头像
	 * 
	 * @param filePath
	 * @return
	 */
	public static Bitmap CreateAvatar(String filePath){
		// Builds a fixed 128 by 128 avatar from the file.
		return PhotoUtils.createImageBySize(filePath, 128, 128);
	}

	/**
	 * 拍照
	 * 
	 * @param mContext
	 * @return 拍照图片名
	 */
	public static String takePicture(Activity mContext) {
		return PhotoUtils.takePicture(mContext, BaseApplication.getInstance().PATH_TEMP);
	}

	/**
	 * 从相册选取照片
	 * 
	 * @param mContext
	 */
	public static void selectPhoto(Activity mContext) {
		PhotoUtils.selectPhoto(mContext);
	}

	/**
	 * 处理拍照，从相册选取，裁剪图片后的返回的图片
	 * 
	 * @param context
	 * @param picName
	 *            由拍照返回的图片路径
	 * @param isChop
	 *            是否对照片进行裁剪，裁剪时返回null
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 * @return 处理后的图片路径
	 */
	public static String getPicture(Activity context, String picName, boolean isChop,
			int requestCode,int resultCode, Intent intent) {
		// Request code 0 is the gallery, 1 the camera and 2 the crop result; any other code
		// returns null.
		String newPicName = null;

		// 是否选择，没选择就不会继续
		switch (requestCode) {
		// 从相册查找
		case 0:
			if (intent != null && resultCode == Activity.RESULT_OK) {
				Uri photoUri = intent.getData();
				if (photoUri == null || !FileUtils.isSdcardExist()) {
					break;
				}
				String[] pojo = { MediaStore.Images.Media.DATA };
				// managedQuery hands the cursor's lifecycle to the activity, which is why it is
				// not closed here.
				@SuppressWarnings("deprecation")
				Cursor cursor = context.managedQuery(photoUri, pojo, null, null,
						null);
				if (cursor != null) {
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						String path = cursor.getString(columnIndex);
						// When cropping, the crop is started and null is returned; the final path
						// arrives later under request code 2.
						if (isChop) {
							// 裁剪图片
							PhotoUtils.cropPhoto(context, context, path);
							break;
						}
						newPicName = path;
					}
				}
			}
			break;
		// 拍照
		case 1:
			// The camera result carries no data, so the path comes from the picName the caller
			// kept from takePicture.
			if (resultCode == Activity.RESULT_OK) {
				if (isChop) {
					// 裁剪图片
					PhotoUtils.cropPhoto(context, context, picName);
					break;
				}
				newPicName = picName;
			}
			break;
		// 裁剪图片
		case 2:
			if(resultCode == Activity.RESULT_OK) {
				// The crop result is read from the "path" extra and may be null.
				newPicName = intent.getStringExtra("path");
				if (newPicName == null) {
					break;
				}
			}
			break;
		}
		return newPicName;
	}
}
