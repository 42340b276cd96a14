/*
 * Full-screen share chooser with four text items, each tagged in init with a fixed string that
 * identifies it to the caller. initViews finds the root and the items. initEvents makes a root tap
 * close the window and makes this object handle the four items. onClick passes the tapped item's
 * tag string, which init sets, to OnShareItemClickListener.
 */
package com.dranefen.doctor.android.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

/**
 * 分享显示的popwindow 
 * 
 *
 */
public class SharePopupWindow extends BasePopupWindow implements OnClickListener {

	private RelativeLayout mLayoutRoot;
	private TextView mShareWxHy;
	private TextView mShareWxPyq;
	private TextView mShareSms;
	private TextView mShareWb;

	@SuppressLint("InflateParams")
	public SharePopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_share, null), 
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}

	@Override
	public void initViews() {
		mLayoutRoot = (RelativeLayout) findViewById(R.id.pop_share_layout_root);
		mShareWxHy = (TextView) findViewById(R.id.share_wx_hy);
		mShareWxPyq = (TextView) findViewById(R.id.share_wx_pyq);
		mShareSms = (TextView) findViewById(R.id.share_sms);
		mShareWb = (TextView) findViewById(R.id.share_wb);
	}

	@Override
	public void initEvents() {
		mLayoutRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mShareWxHy.setOnClickListener(this);
		mShareWxPyq.setOnClickListener(this);
		mShareSms.setOnClickListener(this);
		mShareWb.setOnClickListener(this);
	}

	@Override
	public void init() {
		// These strings are the only identifiers the listener receives, so changing one changes
		// what callers must match on.
		mShareWxHy.setTag("wx_hy");
		mShareWxPyq.setTag("wx_pyq");
		mShareSms.setTag("sms");
		mShareWb.setTag("wb");
	}
	
	private OnShareItemClickListener mOnItemClickListener;

	public void setOnShareItemClickListener(OnShareItemClickListener l) {
		mOnItemClickListener = l;
	}
	

	@Override
	public void onClick(View v) {
		// The root layout has its own close handler, so only the four items reach this method; the
		// window closes only when a listener is set.
		if(mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick((String)v.getTag());
			dismiss();
		}
	}
	
	public static interface OnShareItemClickListener {
		void onItemClick(String tag);
	}

}
