/*
 * Full-screen message prompt with a title, a content text, and OK and cancel buttons. initViews
 * finds the five views, and initEvents needs them. It makes the root and cancel simply close the
 * window, while OK calls the optional OnOkClickListener first. setTitle and setContent write into
 * the looked-up text views.
 */
package com.dranefen.doctor.android.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

/**
 * 一般的显示提示消息的popwindow 
 * 
 *
 */
public class ShowMsgPopupWindow extends BasePopupWindow {

	private RelativeLayout mLayoutRoot;
	private Button mBtnOk;
	private Button mBtnCancel;
	private TextView mTextTitle;
	private TextView mTextContent;

	@SuppressLint("InflateParams")
	public ShowMsgPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_showmsg, null), 
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}

	@Override
	public void initViews() {
		mLayoutRoot = (RelativeLayout) findViewById(R.id.pop_showmsg_layout_root);
		mTextTitle = (TextView) findViewById(R.id.pop_showmsg_title);
		mTextContent = (TextView) findViewById(R.id.pop_showmsg_content);
		mBtnOk = (Button) findViewById(R.id.pop_showmsg_btn_submit);
		mBtnCancel = (Button) findViewById(R.id.pop_showmsg_btn_cancel);
	}

	@Override
	public void initEvents() {
		mLayoutRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		mBtnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, and the window closes afterwards even when no
				// listener is set, so OK always ends the prompt.
				if (mOnOkClickListener != null) {
					mOnOkClickListener.onOkClick();
				}
				dismiss();
			}
		});
		
		mBtnCancel.setOnClickListener(new OnClickListener() {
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
	
	public void setContent(String content) {
		mTextContent.setText(content);
	}

	protected OnOkClickListener mOnOkClickListener;
	
	public void setOnOkClickListener(OnOkClickListener l) {
		mOnOkClickListener = l;
	}

	/**
	 * This is a separate type from the identically shaped interface in InputTextPopupWindow, so a
	 * listener written for one of them is not accepted by the other.
	 */
	public static interface OnOkClickListener {
		void onOkClick();
	}

}
