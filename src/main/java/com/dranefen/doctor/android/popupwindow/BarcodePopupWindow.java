/*
 * Shows a bitmap under a title in a wrap-content popup that closes when its root layout is tapped.
 * initViews looks up the root, image and title views. initEvents then attaches the close handler
 * to that root, so it needs initViews to have run first. setTitle and setBitmap write into those
 * same views, so they need them looked up too.
 */
package com.dranefen.doctor.android.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

/**
 * 二维码显示的popwindow
 * 
 *
 */
public class BarcodePopupWindow extends BasePopupWindow {
	
	private LinearLayout mLayoutRoot;
	private ImageView mImageView;
	private TextView mTextTitle;
	
	@SuppressLint("InflateParams")
	public BarcodePopupWindow(Context context) {
		// Inflates with no parent view, which is why the InflateParams lint warning is suppressed;
		// width and height are both passed as WRAP_CONTENT.
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_barcode, null), 
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}
	
	@Override
	public void initViews() {
		mLayoutRoot = (LinearLayout) findViewById(R.id.pop_barcode_layout_root);
		mImageView = (ImageView) findViewById(R.id.pop_barcode_img);
		mTextTitle = (TextView) findViewById(R.id.pop_share_title);
	}

	@Override
	public void initEvents() {
		mLayoutRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void init() {
	}

	public void setTitle(String title) {
		mTextTitle.setText(title);
	}
	
	public void setBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}

}
