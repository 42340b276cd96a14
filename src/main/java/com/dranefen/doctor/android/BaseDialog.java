/*
 * Dialog built from one generic layout with a title, a content area that shows a message or a
 * custom layout, and two buttons that stay hidden until they get text. The static getDialog
 * helpers call the setters in order, and onClick invokes the button's listener, if any, and then
 * always dismisses.
 */
package com.dranefen.doctor.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 通用对话框：标题、内容(文字或自定义布局)和至多两个按钮；点击按钮回调后关闭
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	private TextView mTvTitle;
	private FrameLayout mLayoutContent;
	private TextView mTvMessage;
	private View mLayoutButtons;
	private Button mBtnButton1;
	private Button mBtnButton2;
	private DialogInterface.OnClickListener mOnClickListener1;
	private DialogInterface.OnClickListener mOnClickListener2;

	public BaseDialog(Context context) {
		// Uses the app's CustomDialog style for every instance.
		super(context, R.style.CustomDialog);
		setContentView(R.layout.common_dialog_generic);
		mTvTitle = (TextView) findViewById(R.id.dialog_generic_title);
		mLayoutContent = (FrameLayout) findViewById(R.id.dialog_generic_content);
		mTvMessage = (TextView) findViewById(R.id.dialog_generic_message);
		mLayoutButtons = findViewById(R.id.dialog_generic_buttons);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn2);
		// Both buttons route through this dialog's onClick, which tells them apart by identity.
		mBtnButton1.setOnClickListener(this);
		mBtnButton2.setOnClickListener(this);
	}

	public BaseDialog(Context context, String title) {
		this(context);
		setTitle(title);
	}

	public static BaseDialog getDialog(Context context, CharSequence title, CharSequence message,
			CharSequence button1, DialogInterface.OnClickListener listener1) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton1(button1, listener1);
		return dialog;
	}

	public static BaseDialog getDialog(Context context, CharSequence title, CharSequence message,
			CharSequence button1, DialogInterface.OnClickListener listener1, CharSequence button2,
			DialogInterface.OnClickListener listener2) {
		// Builds the one-button dialog first, then adds the second button to it.
		BaseDialog dialog = getDialog(context, title, message, button1, listener1);
		dialog.setButton2(button2, listener2);
		return dialog;
	}

	@Override
	public void setTitle(CharSequence text) {
		mTvTitle.setText(text);
		// A null title hides the title view instead of showing an empty line.
		mTvTitle.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	public void setMessage(CharSequence text) {
		mTvMessage.setText(text);
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		// Showing either button also shows the button row.
		mLayoutButtons.setVisibility(View.VISIBLE);
		mBtnButton1.setVisibility(View.VISIBLE);
		mBtnButton1.setText(text);
		mOnClickListener1 = listener;
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		mLayoutButtons.setVisibility(View.VISIBLE);
		mBtnButton2.setVisibility(View.VISIBLE);
		mBtnButton2.setText(text);
		mOnClickListener2 = listener;
	}

	/**
	 * 用自定义布局替换内容区
	 */
	public void setDialogContentView(int layoutResID) {
		// Clears the content area first, so only the new layout is left and the message view is no
		// longer shown.
		mLayoutContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResID, mLayoutContent, true);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnButton1) {
			if (mOnClickListener1 != null) {
				// The first button reports BUTTON_POSITIVE and the second BUTTON_NEGATIVE to the
				// listener.
				mOnClickListener1.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
			// The dialog is dismissed even when no listener was set.
			dismiss();
		} else if (v == mBtnButton2) {
			if (mOnClickListener2 != null) {
				mOnClickListener2.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}
			dismiss();
		}
	}
}
