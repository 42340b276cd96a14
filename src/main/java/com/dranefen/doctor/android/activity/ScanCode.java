/*
 * Barcode scanner screen that beeps and vibrates on each decode, returns a non-empty result text
 * to the caller under the "code" extra, and otherwise shows a toast and keeps scanning.
 */
package com.dranefen.doctor.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import cn.itguy.zxingportrait.CaptureActivity;

import com.google.zxing.Result;

/**
 * 扫二维码，返回识别结果
 * @ClassName ScanCode
 * 
 */
public class ScanCode extends CaptureActivity {

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		beepManager.playBeepSoundAndVibrate();

		String msg = rawResult.getText();
		
		// A null or empty decode leaves the activity open so the user can scan again.
		if (msg != null && !"".equals(msg)) {
			Intent intent = new Intent();
			intent.putExtra("code", msg);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Toast.makeText(ScanCode.this, "无法识别", Toast.LENGTH_SHORT).show();
		}
	}

}
