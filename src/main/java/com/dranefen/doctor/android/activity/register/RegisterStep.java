/*
 * Base for one page of a multi-step registration flow. The constructor stores the owning activity
 * and the page's root view, then calls initViews and initEvents, so subclasses look up their views
 * through findViewById, which searches only inside that root view. Subclasses supply validate,
 * isChange and doNext, and report completion through the onNextActionListener. The phone number,
 * async task registration and toasts are all forwarded to the activity.
 */
package com.dranefen.doctor.android.activity.register;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.util.Msg;

import java.util.regex.Pattern;

/**
 * 注册步骤的基类，对应ViewFlipper中的一页
 */
public abstract class RegisterStep {

	protected RegisterActivity mActivity;
	protected Context mContext;
	private View mContentRootView;
	protected onNextActionListener mOnNextActionListener;

	public RegisterStep(RegisterActivity activity, View contentRootView) {
		mActivity = activity;
		mContext = activity;
		mContentRootView = contentRootView;
		// These run inside the superclass constructor, before subclass field initializers, so a
		// subclass field assigned at its declaration is set only after initViews and initEvents
		// return.
		initViews();
		initEvents();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract boolean validate();

	public abstract boolean isChange();

	public abstract void doNext();

	public View findViewById(int id) {
		return mContentRootView.findViewById(id);
	}

	public void setOnNextActionListener(onNextActionListener listener) {
		mOnNextActionListener = listener;
	}

	public interface onNextActionListener {
		void next();
	}

	public String getPhoneNumber() {
		return mActivity.getPhoneNumber();
	}

	protected void putAsyncTask(AsyncTask<Void, Void, Msg> asyncTask) {
		mActivity.putAsyncTask(asyncTask);
	}

	protected void showCustomToast(String text) {
		mActivity.showCustomToast(text);
	}

	protected void showCustomErrorToast(String text) {
		mActivity.showCustomErrorToast(text);
	}

	protected boolean isNull(EditText editText) {
		// True for empty or whitespace-only text, e.g. "   " trims to length 0.
		return editText.getText().toString().trim().length() == 0;
	}

	protected boolean matchPhone(String text) {
		// matches() needs the whole text to fit: exactly 11 digits, or '+' then at least three
		// digits, so "+12" fails.
		return Pattern.compile("(\\d{11})|(\\+\\d{3,})").matcher(text).matches();
	}

	protected boolean matchEmail(String text) {
		return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(text).matches();
	}
}
