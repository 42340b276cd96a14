/*
 * Full-screen prompt with a title, a text field, and OK and cancel buttons. initViews finds the
 * five views and initEvents wires them, so initEvents needs initViews first. Tapping the root or
 * cancel just closes the window, while OK first calls the optional OnOkClickListener and then
 * closes it. onOkClick carries no value, so the entered text has to be read through getText.
 */
package com.dranefen.doctor.android.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

/**
 * 一般的输入文字显示的popwindow 
 * 
 *
 */
public class InputTextPopupWindow extends BasePopupWindow {

	private LinearLayout mLayoutRoot;
	private EditText mEditText;
	private Button mBtnOk;
	private Button mBtnCancel;
	private TextView mTextTitle;

	@SuppressLint("InflateParams")
	public InputTextPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_textinput, null), 
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}

	@Override
	public void initViews() {
		mLayoutRoot = (LinearLayout) findViewById(R.id.pop_inputtext_layout_root);
		mEditText = (EditText) findViewById(R.id.pop_inputtext_edittext);
		mTextTitle = (TextView) findViewById(R.id.pop_inputtext_title);
		mBtnOk = (Button) findViewById(R.id.pop_inputtext_btn_submit);
		mBtnCancel = (Button) findViewById(R.id.pop_inputtext_btn_cancel);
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
				// The listener is called before dismiss, and the window closes after it returns
				// even if no listener was set.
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
	
	public String getText() {
		// Returns the text with leading and trailing whitespace removed, so "  ok " gives "ok" and
		// an all-space entry gives an empty string.
		return mEditText.getText().toString().trim();
	}
	
	public void setHint(String hint) {
		mEditText.setHint(hint);
	}

	protected OnOkClickListener mOnOkClickListener;
	
	public void setOnOkClickListener(OnOkClickListener l) {
		mOnOkClickListener = l;
	}

	public static interface OnOkClickListener {
		void onOkClick();
	}

}
