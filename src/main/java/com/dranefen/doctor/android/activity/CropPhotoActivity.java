/*
 * Runs with no layout of its own: it crops the image named by the "path" extra with
 * PhotoUtils.cropSquare, returns the cropped file's path as its result and finishes at once.
 */
package com.dranefen.doctor.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dranefen.doctor.android.util.PhotoUtils;

/**
 * 裁剪图片: extra "path" 为原图路径; 取中间的正方形存成新文件,
 * 结果 Intent 的 "path" 为裁剪后图片路径(见 PhotoUtils.cropPhoto)
 */
public class CropPhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String cropPath = PhotoUtils.cropSquare(getIntent().getStringExtra("path"));
		// A null path from cropSquare is reported as RESULT_CANCELED, but the result Intent is
		// still attached and its "path" extra holds null.
		setResult(cropPath == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("path", cropPath));
		finish();
	}
}
