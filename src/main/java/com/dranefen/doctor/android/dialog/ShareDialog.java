/*
 * Dialog offering share targets: three text views are tagged with the NAME constants of ShareSDK's
 * WeChat friends, moments and favorite platforms. A tap passes the tapped view and its tag to the
 * registered OnShareItemClickListener and then dismisses the dialog.
 */
package com.dranefen.doctor.android.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.R;

public class ShareDialog extends BaseDialog {
	private TextView mShareWxHy;
	private TextView mShareWxPyq;
	private TextView mShareWxSc;
	private TextView mShareSms;
	private TextView mShareWb;
	private OnShareItemClickListener mOnItemClickListener;

	public ShareDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.include_dialog_share);
		mShareWxHy = (TextView) findViewById(R.id.share_wx_hy);
		mShareWxPyq = (TextView) findViewById(R.id.share_wx_pyq);
		mShareWxSc = (TextView) findViewById(R.id.share_wx_sc);
		// The tags set here are the strings that onClick later hands to the listener as the
		// platform name.
		mShareWxHy.setTag(Wechat.NAME);
		mShareWxPyq.setTag(WechatMoments.NAME);
		mShareWxSc.setTag(WechatFavorite.NAME);
		mShareWxHy.setOnClickListener(this);
		mShareWxPyq.setOnClickListener(this);
		mShareWxSc.setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence text) {
		super.setTitle(text);
	}

	public void onClick(View v) {
		// With no listener registered, a tap neither reports anything nor dismisses the dialog.
		if(mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(v, (String) v.getTag());
			dismiss();
		}
	}
	
	/**
	 * Receives the tapped view together with the platform name read from that view's tag.
	 */
	public static interface OnShareItemClickListener {
		public void onItemClick(View v, String name);
	}
	
	public void setOnShareItemClickListener(OnShareItemClickListener l) {
		this.mOnItemClickListener = l;
	}
}
