/*
 * Drives password recovery by phone. The send-code button checks that the number is filled in and
 * asks the server whether it is registered. If it is, the button starts a resend countdown and
 * requests an SMS code. The server returns that code's value, which is kept in mFindPWCode. The
 * submit button then checks every field locally, including comparing the typed code with the kept
 * value, and posts the phone, code and new password. Each network call goes through putAsyncTask,
 * with the work in doInBackground and the reply handled in onPostExecute, and all of them read the
 * m-prefixed fields that the validate methods fill.
 */
package com.dranefen.doctor.android.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.LineEditText;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆--用户找回密码页面
 */
public class FindPwdActivity extends BaseActivity {
	private LineEditText mEtPwd1;//密码
	private LineEditText mEtPwd2;//密码
	private LineEditText mEtTel;//手机号码
	private LineEditText mEtCode;//验证码
	private BootstrapButton mBtnSendCode;
	private BootstrapButton mBtnSubmit;

	//校验输入信息
	private String mTel;//手机号码
	private String mPwd;//密码
	private String mPwd2;//确认密码
	private String mCode;//短信验证码
	/**
	 * Filled only by a successful sendSmsCode and null until then, so validateAll rejects any
	 * typed code before one has been fetched.
	 */
	private String mFindPWCode;//找回密码的验证码

	//验证码验证时间标签
	private int mReSendTime = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is installed ahead of super.onCreate, so the ids looked up in initViews exist
		// in this layout whenever the base class calls it.
		setContentView(R.layout.activity_findpassword);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mEtPwd1 = (LineEditText) findViewById(R.id.newpass1);
		mEtPwd2 = (LineEditText) findViewById(R.id.newpass2);
		mEtTel = (LineEditText) findViewById(R.id.tel);
		mEtCode = (LineEditText) findViewById(R.id.code);
		mBtnSendCode = (BootstrapButton) findViewById(R.id.sendcode);
		mBtnSubmit = (BootstrapButton) findViewById(R.id.submit);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mBtnSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validateTel also copies the typed number into mTel, which isExistTel and then
				// sendSmsCode read on their background threads.
				if (validateTel()) {
					isExistTel();
				}
			}
		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateAll()) {
					saveData();
				}
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("找回密码");
		mLayoutHeader.setBackArrow();
	}

	/**
	 * Reads all four inputs into fields and checks them in a fixed order, stopping at the first
	 * failure with a toast; saveData then sends these same fields. The text is not trimmed, so a
	 * lone space counts as input.
	 */
	private boolean validateAll() {
		boolean ok = false;

		mTel = mEtTel.getText().toString();
		mCode = mEtCode.getText().toString();
		mPwd = mEtPwd1.getText().toString();
		mPwd2 = mEtPwd2.getText().toString();

		if (isNull(mTel)) {
			MyToast.showInfo("请输入手机号", mActivityContext);
		} else if(isNull(mCode)){
			MyToast.showInfo("请输入验证码", mActivityContext);
		} else if(!mCode.equals(mFindPWCode)){
			MyToast.showInfo("验证码输入错误", mActivityContext);
		}else if (isNull(mPwd) || isNull(mPwd2)) {
			MyToast.showInfo("请输入密码", mActivityContext);
		} else if (!mPwd.equals(mPwd2)) {
			MyToast.showInfo("两次输入的密码不一致", mActivityContext);
		} else {
			ok = true;
		}

		return ok;

	}

	private boolean validateTel() {
		boolean ok = false;
		mTel = mEtTel.getText().toString();		

		if (isNull(mTel)) {
			MyToast.showInfo("请输入手机号", mActivityContext);		
		} else {
			ok = true;
		}

		return ok;
	}

	private boolean isNull(String s) {

		if (s == null || s.length() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	// 发送验证码
	public void sendSmsCode() {
		// Sends an SMS code to mTel, showing a blocking progress dialog while the request runs.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在发送验证码...", false);
			}

			protected Msg doInBackground(Void... param) {
				Msg msg = new Msg();
				// 传递参数
				Map<String, String> data = new HashMap<String, String>();
				try {
					data.put("TELPHONE", mTel);
				} catch (Exception e) {
					e.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				msg = new ApiModel().findPwdSendSmsCode(data);

				return msg;
			}

			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result.status == 1) {
					// The reply's msg is JSON text decoded as a string, so a msg of "482913" with
					// quotes yields 482913, which validateAll later compares against.
					Type type = new TypeToken<String>() {
					}.getType();
					Gson gson = new Gson();
					mFindPWCode = gson.fromJson(result.msg, type);
					MyToast.showInfo("验证码发送成功，请稍候...", mActivityContext);
				} else {
					MyToast.showInfo(result.msg, mActivityContext);
				}
			}
		});
	}

	/**
	 * 判断该账号(手机号)是否注册
	 *
	 * 网络查询
	 */
	private void isExistTel() {
		// Asks the server whether mTel belongs to an account; only a yes leads on to the countdown
		// and the SMS request.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Msg doInBackground(Void... param) {
				Msg msg = new Msg();
				// 传递参数
				Map<String, String> data = new HashMap<String, String>();
				try {
					data.put("telPhone", mTel);
				} catch (Exception e) {
					e.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				msg = new ApiModel().isExistTelPhone(data);

				return msg;
			}

			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);

				hideLoadingMask();
				if (result.status == 1) {// 连接服务器取回数据成功

					// Only the literal text true counts as registered. The countdown starts before
					// sendSmsCode, so the button stays locked for the countdown whatever the SMS
					// request returns.
					if (result.msg.equals("true")) {// 判断手机号已经注册					
						//等待时间
						handler.sendEmptyMessage(0);
						//发送验证码
						sendSmsCode();
					} else {
						MyToast.showCustomErrorToast("该手机号未注册!!");
					}

				} else {
					MyToast.showCustomToast(result.msg);
				}
			}
		});

	}

	/**
	 * 网络提交数据
	 */

	private void saveData() {
		// Posts the reset with a cancelable loading mask; the fields were filled by the
		// validateAll call that just passed.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {//继承了异步线程任务的类

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				showLoadingMask("正在发送数据...", true);

			}

			protected Msg doInBackground(Void... param) {
				Msg msg = new Msg();
				JSONObject data = new JSONObject();
				JSONObject dataSend = new JSONObject();
				try {
					// Builds {"VCODE":code,"TEL":tel,"DATA":{"PASSWORD":pwd}}; a JSONException is
					// only printed, and the partly built object is still sent.
					dataSend.put("VCODE",mCode);
					dataSend.put("TEL",mTel);
					data.put("PASSWORD", mPwd);
					dataSend.put("DATA",data);
				} catch (JSONException e) {
					e.printStackTrace();
				}				

				msg = new ApiModel().findPwd(dataSend);
				return msg;
			}


			protected void onPostExecute(Msg result) {

				super.onPostExecute(result);
				hideLoadingMask();
				if(result.status==1){
					MyToast.showInfo("密码已经重置，请登录", mActivityContext);
					// Keeps the app-wide current user's password in step with the one just set,
					// then closes the screen.
					BaseApplication.getInstance().mCurrentUser.setPASSWORD(mPwd);
					finish();
				}else{
					MyToast.showInfo(result.msg, mActivityContext);
				}			

			}

		});

	}

	//验证码重发倒计时
	Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			super.handleMessage(msg);  			
			// Each message lowers the count and schedules the next one a second later. Starting at
			// 60, the button shows 重发(59) down to 重发(1), and the next message resets it to 60 and
			// re-enables the button. The button is therefore locked for about 59 seconds.
			if (mReSendTime>1) {					
				mReSendTime--;
				mBtnSendCode.setEnabled(false);
				mBtnSendCode.setText("重发("+mReSendTime+")");				
				
				handler.sendEmptyMessageDelayed(0, 1000);

			}else{
				mReSendTime = 60;
				mBtnSendCode.setEnabled(true);
				mBtnSendCode.setText("重发");				
				

			}

		}  
	};  

}
