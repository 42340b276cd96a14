/*
 * Runs the phone-number step. doNext validates the input, asks the server whether the number is
 * already registered, and only for a new number requests an SMS code. The returned code is stored
 * on the application, and the flow moves to the next step through mOnNextActionListener. Edits to
 * the field set a change flag, which isChange reports and a successful code send clears. Tapping
 * the note opens the user agreement in a WebDialog.
 */
package com.dranefen.doctor.android.activity.register;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.dialog.WebDialog;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.TextUtils;
import com.dranefen.doctor.android.view.LineEditText;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册步骤：输入手机号并发送短信验证码
 * 
 */

public class StepTel extends RegisterStep implements View.OnClickListener, WebDialog.OnWebDialogErrorListener,TextWatcher {

	private LineEditText mEtPhone;
	private TextView mTvNote;

	/**
	 * Set only by a successful validatePhoneInput and reset to null at the start of each
	 * validation.
	 */
	private String mPhone;

	/**
	 * Set by every text edit and cleared after a code is sent successfully.
	 */
	private boolean mIsChange = false;

	private WebDialog mWebDialog;

	public StepTel(RegisterActivity context, View contentRootView) {
		super(context, contentRootView);
	}

	@Override
	public void initViews() {

		mEtPhone = (LineEditText) findViewById(R.id.tel);

		mTvNote = (TextView) findViewById(R.id.note);
		// Passes offsets 8 and 16 with this step as listener; clicks on the note are handled in
		// onClick under R.id.note.
		TextUtils.addHyperlinks(mTvNote, 8, 16, this);

	}

	@Override
	public void initEvents() {
		mEtPhone.addTextChangedListener(this);
	}
	
	private void sendSMSCode(){
		/** 发送验证码 **/
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				mActivity.startProgressDialog("正在发送短信验证码...");
			}

			@Override
			protected Msg doInBackground(Void... arg0) {

				Msg msg = new Msg();

				Map<String, String> data = new HashMap<String, String>();
				try {
					// getPhoneNumber returns mPhone, so this relies on doNext having validated
					// first.
					data.put("TELPHONE", getPhoneNumber());
				} catch (Exception e1) {
					e1.printStackTrace();

					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}

				msg = new ApiModel().regSendSmsCode(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				mActivity.stopProgressDialog();

				if (result.status == 1) {

					showCustomToast("验证码发送成功，请稍候...");

					// The code now matches the current number, so the step reports no pending
					// change.
					mIsChange = false;

					Type type = new TypeToken<String>() {
					}.getType();
					Gson gson = new Gson();
					// result.msg is decoded from JSON into a plain String before it is stored.
					BaseApplication.getInstance().mCodeString = gson.fromJson(result.msg, type);

					mOnNextActionListener.next();

				} else {

					showCustomToast(result.msg);
				}
			}

		});
	}

	private void isExistTel(){
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... arg0) {

				Msg msg = new Msg();

				Map<String, String> data = new HashMap<String, String>();
				try {
					// This endpoint takes the key "telPhone", while the SMS request uses
					// "TELPHONE".
					data.put("telPhone", getPhoneNumber());
				} catch (Exception e1) {
					e1.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}

				msg = new ApiModel().isExistTelPhone(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				mActivity.hideLoadingMask();
				if (result.status == 1) {
					// Any reply other than "true" counts as a new number and triggers the SMS
					// request; "true" means the number is already registered.
					if(!result.msg.equals("true")){
						sendSMSCode();
					}
					else{
						showCustomErrorToast("该手机号已注册!!");
					}
				}
				else{
					showCustomToast(result.msg);
				}
			}

		});
	}

	@Override
	public void doNext() {

		// The existence check and SMS request only start after local validation has set mPhone.
		if(validatePhoneInput()){
			isExistTel();
		}
	}

	private boolean validatePhoneInput() {
		boolean validate = false;
		// Leaves mPhone null on any failed check, so getPhoneNumber never returns a rejected
		// number.
		mPhone = null;

		if (isNull(mEtPhone)) {
			showCustomToast("请填写手机号码");
			mEtPhone.requestFocus();

		} else {

			String phone = mEtPhone.getText().toString().trim();

			// The trimmed text must pass matchPhone before it is accepted.
			if (!matchPhone(phone)) {
				showCustomToast("手机号码格式不正确");
				mEtPhone.requestFocus();

			} else {

				mPhone = phone;
				validate = true;

			}
		}
		return validate;
	}

	@Override
	public boolean validate() {

		return validatePhoneInput();
	}

	@Override
	public boolean isChange() {
		return mIsChange;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.note:
			// A new dialog is built on each tap; its confirm button only dismisses it.
			mWebDialog = new WebDialog(mContext);
			mWebDialog.init("用户协议", "确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mWebDialog.dismiss();
				}
			});
			// Load failures are routed to urlError and networkError below.
			mWebDialog.setOnWebDialogErrorListener(this);
			mWebDialog.loadUrl("http://www.doctor-app.example/agreement-app.html");
			mWebDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	public String getPhoneNumber() {
		return mPhone;
	}

	@Override
	public void urlError() {
		showCustomToast("网页地址错误,请检查");

	}

	@Override
	public void networkError() {
		showCustomToast("当前网络不可用,请检查");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit marks the step as changed, even if the same text is typed back.
		mIsChange=true;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

}
