/*
 * Menu popup with share, add and scan text items; each forwards a tap to an optional listener and
 * then closes the window. initViews finds the items, and initEvents registers this object as their
 * click handler, so it needs initViews first. onClick chooses the listener method from the tapped
 * view's id. The caller sets the width and height.
 */
package com.dranefen.doctor.android.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

/**
 * 同行中菜单
 * 
 *
 */
public class TonghangMenuPopupWindow extends BasePopupWindow implements OnClickListener {

	private TextView mTvShare;
	private TextView mTvAdd; 
	private TextView mTvScan;
	
	public TonghangMenuPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_tonghang_more, null), width, height);
		setAnimationStyle(R.style.Popup_Animation_DownScale);
	}
	
	@Override
	public void initViews() {
		mTvShare = (TextView) findViewById(R.id.share);
		mTvAdd = (TextView) findViewById(R.id.add);
		mTvScan = (TextView) findViewById(R.id.scan);
	}

	@Override
	public void initEvents() {
		mTvShare.setOnClickListener(this);
		mTvAdd.setOnClickListener(this);
		mTvScan.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		// share goes to onShare, add to onAdd and scan to onScan. An id matching none of them
		// calls nothing, and dismiss runs in every case.
		switch(v.getId()) {
		case R.id.share:
			if(mOnTonghangPopupItemClickListner != null) {
				mOnTonghangPopupItemClickListner.onShare(v);
			}
			break;
		case R.id.add:
			if(mOnTonghangPopupItemClickListner != null) {
				mOnTonghangPopupItemClickListner.onAdd(v);
			}
			break;
		case R.id.scan:
			if(mOnTonghangPopupItemClickListner != null) {
				mOnTonghangPopupItemClickListner.onScan(v);
			}
			break;
		}
		dismiss();
	}
	
	private OnTonghangPopupItemClickListner mOnTonghangPopupItemClickListner;

	public void setOnTonghangPopupItemClickListner(OnTonghangPopupItemClickListner l) {
		mOnTonghangPopupItemClickListner = l;
	}

	/**
	 * Each method receives the tapped view; the declaration order here differs from the switch
	 * order, which does not affect dispatch.
	 */
	public static interface OnTonghangPopupItemClickListner {
		void onAdd(View v);
		void onShare(View v);
		void onScan(View v);
	}
	

}
