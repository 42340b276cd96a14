/*
 * Shows a QR code for the string passed in the "usercode" intent extra, with the same string as
 * text beside it. init reads the extra and hands it to createQRCode, which has ZXing encode it
 * into a bit matrix and turns that matrix into a square black-and-white bitmap.
 */
package com.dranefen.doctor.android.activity.me;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * @ClassName: UserCodeActivity
 * @Description: 我的二维码
 * 
 */
public class UserCodeActivity extends BaseActivity {

	private ImageView mIvCode;
	private TextView mTvCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before delegating to the base class, because the findViewById calls in
		// initViews need this layout in place.
		setContentView(R.layout.activity_usercode);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mIvCode = (ImageView) findViewById(R.id.usercode_image);
		mTvCode = (TextView) findViewById(R.id.usercode_text);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("我的二维码");
		mLayoutHeader.setBackArrow();

		String code = getIntent().getStringExtra("usercode");
		mTvCode.setText(code);
		try {
			// 220 dp converted to pixels becomes both the width and height of the square code; on
			// a WriterException the image view is left empty and only the stack trace is printed.
			mIvCode.setImageBitmap(createQRCode(code, dp2px(220)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成二维码图片
	 */
	private Bitmap createQRCode(String text, int size) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Row-major layout: cell (x, y) lands at index y * size + x, so with size 3 cell
				// (2, 1) goes to index 5. Set cells become black and the rest white.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
