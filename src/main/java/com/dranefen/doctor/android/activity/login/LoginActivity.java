/*
 * Signs a user in. The login button validates the account and password, stores them on the
 * app-wide current user, and posts a login request whose body carries the role, this device's
 * Wi-Fi MAC and the device type. A successful reply is decoded into a CurrentUser that replaces
 * the app-wide one. That user is written to a file named by its id, bound as the push alias and
 * recorded in LocalCache, and then MainTabActivity opens. The two underlined links open
 * FindPwdActivity and RegisterActivity. The MAC is read once in onCreate and reused for every
 * attempt.
 */
package com.dranefen.doctor.android.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.LogWriter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.activity.register.RegisterActivity;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.HandyTextView;
import com.dranefen.doctor.android.view.LineEditText;
import com.dranefen.rabbitmqlib.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements android.view.View.OnClickListener {
	private LineEditText mEtAccount;// 登陆账号
	private String mAccount;// 账号有3种可能性：邮箱，手机号，用户名
	private LineEditText mEtPwd;// 登陆密码
	private String mPassword;
	private HandyTextView mHtvForgotPassword;
	private HandyTextView mHtvRegist;
	private BootstrapButton mBtnLogin;
	private String clientId = "";// 基友平台上的唯一ID
	/**
	 * Built once per activity from the application context; it holds the stored user id, app name
	 * and per-user login counter written after a successful login.
	 */
	private LocalCache mLc = new LocalCache(BaseApplication.getInstance().getApplicationContext());// 本地化数据存储
	private String fileName = "";// 日志名称
	private String macString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		// Stores this instance on the application object so that code holding BaseApplication can
		// reach the login screen.
		BaseApplication.getInstance().mLoginActivity = this;
		super.onCreate(savedInstanceState);
		// Read once here and may be null when no Wi-Fi info or MAC address is available.
		macString = tryGetMAC(mActivityContext);
	}

	/**
	 * Strips the colons, trims and upper-cases the address, so aa:bb:cc:dd:ee:ff becomes
	 * AABBCCDDEEFF. Returns null when the connection info is missing or its MAC is empty.
	 */
	private static String tryGetMAC(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);// 创建一个WIFI服务
		WifiInfo info = wm.getConnectionInfo();// Wifi-----info
		if (info != null && !StringUtils.isEmpty(info.getMacAddress())) {// 赋值
			String macString = info.getMacAddress().replaceAll(":", "");// 替换：
			return macString.trim().toUpperCase();// 去空格，大写
		} else {
			return null;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		mLayoutHeader.setHeaderTitle("登录掌上肾医医生端");
		mEtAccount = (LineEditText) findViewById(R.id.login_et_account);// 3种用户名方式
		mEtPwd = (LineEditText) findViewById(R.id.login_et_pwd);// 密码
		// 找回密码
		mHtvForgotPassword = (HandyTextView) findViewById(R.id.login_htv_forgotpassword);
		mHtvForgotPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置下划线
		// 注册
		mHtvRegist = (HandyTextView) findViewById(R.id.login_htv_regist);
		mHtvRegist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 设置下划线
		// 登录按钮
		mBtnLogin = (BootstrapButton) findViewById(R.id.login_btn_login);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mHtvForgotPassword.setOnClickListener(this);// 各种点击--forgotpassword---register
		mHtvRegist.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_htv_forgotpassword:// 找回密码
			startActivity(FindPwdActivity.class);
			break;
		case R.id.login_htv_regist:// 注册
			startActivity(RegisterActivity.class);
			break;
		case R.id.login_btn_login:// 登陆

			// Copies this field into the application before each login attempt.
			BaseApplication.getInstance().CLIENTID = clientId;// 设置基友平台id“CLIENTID”
			Log.e("CLIENTID", clientId);
			mBtnLogin.setClickable(false);
			login();
			mBtnLogin.setClickable(true);
			break;
		}
	}

	/**
	 * 判断是否是手机号
	 */

	private boolean matchPhone(String s) {
		// Accepts exactly eleven digits, or a plus sign followed by at least three digits;
		// 13800000000 and +861 match, while 1380000 does not.
		Pattern p = Pattern.compile("(\\d{11})" + "|(\\+\\d{3,})");// 以+开头的后面接3个以上数字
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * 判断是否是用户名
	 */

	private boolean matchUsername(String s) {
		// With matches(), the lazy pattern .*? accepts any string, the empty one included.
		Pattern p = Pattern.compile(".*?");// 任意字符串
		Matcher m = p.matcher(s);
		return m.matches();
	}

	/**
	 * 判断是否为空
	 */
	private boolean isNull(EditText edt) {
		// Trims before measuring, so input made only of spaces counts as empty.
		String s = edt.getText().toString().trim();

		if (s == null || s.length() <= 0)
			return true;
		else
			return false;
	}

	/**
	 * 检验各种账号格式-邮箱，手机号，用户名
	 */
	private boolean validateAccount() {
		// mAccount is cleared first, so it holds a value only after a check passes. The checks run
		// as: empty, then phone, then email, then username. Each accepted format stores the
		// trimmed text unchanged.
		boolean result = false;

		mAccount = null;
		if (isNull(mEtAccount)) {
			MyToast.showInfo("请输入用户名或手机号码", mActivityContext);
			mEtAccount.requestFocus();
			return result;
		}

		String inputValue = mEtAccount.getText().toString().trim();// 获取文本输入
		if (matchPhone(inputValue)) {
			// 手机格式
			if (inputValue.length() < 3) {
				MyToast.showInfo("手机号格式不正确", mActivityContext);
				mEtAccount.requestFocus();
				return result;
			}

			// Looser than matchPhone (three or more digits, or a plus and three or more digits),
			// so any value that passed matchPhone also matches here.
			Pattern p = Pattern.compile("(\\d{3,})" + "|(\\+\\d{3,})");
			Matcher m = p.matcher(inputValue);
			if (m.matches()) {
				// 手机格式
				mAccount = inputValue;
				result = true;
				return result;
			}
		}
		// 邮箱
		if (matchEmail(inputValue)) {
			// 邮箱格式
			mAccount = inputValue;
			result = true;
		} else if (matchUsername(inputValue)) {// 用户名
			// 用户名格式
			mAccount = inputValue;
			result = true;
		} else {
			MyToast.showInfo("账号格式不正确", mActivityContext);
			mEtAccount.requestFocus();
		}

		return result;
	}

	/**
	 * 检验密码输入
	 */

	private boolean validatePwd() {
		// The password is trimmed like the account, so "  abc " is stored as abc.
		boolean result = false;

		mPassword = null;
		String inputValue = mEtPwd.getText().toString().trim();
		if (inputValue.length() == 0) {
			MyToast.showInfo("请输入密码", mActivityContext);
			mEtPwd.requestFocus();
		} else {
			mPassword = inputValue;
			result = true;
		}

		return result;
	}

	private void login() {

		// 对输入的信息进行校验
		if (!validateAccount() || !validatePwd()) {
			return;
		}

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在登陆...", false);// 进度弹出窗口
				// 记录当前的登陆用户信息
				BaseApplication.getInstance().mCurrentUser.setUSERID(mAccount);
				BaseApplication.getInstance().mCurrentUser.setTEL(mAccount);
				BaseApplication.getInstance().mCurrentUser.setPASSWORD(mPassword);
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				JSONObject data = new JSONObject();
				try {
					data.put("USERROLE", 1);// 用户身份信息
					// org.json drops a key whose value is null, so when tryGetMAC returned null
					// the body has no CLIENTID field.
					data.put("CLIENTID", macString);// 发送本机MAC地址至服务器
					data.put("DEVICETYPE", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = new ApiModel().login(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				stopProgressDialog();// 进度条窗口结束

				if (msg.status == 1) {// 登陆成功，获取到服务器传来的json格式数据
					Gson gson = new Gson();
					LogWriter.method1(fileName, "\n OK\n");
					CurrentUser Cu;
					try {
						Type type = new TypeToken<CurrentUser>() {
						}.getType();
						// The reply's msg is JSON text decoded straight into a CurrentUser.
						Cu = gson.fromJson(msg.msg, type);
					} catch (Exception e) {
						e.printStackTrace();
						// On a parse exception the failure is only written through LogWriter and
						// the method returns; the text set on msg is not shown to the user.
						msg.status = 0;
						msg.msg = "登录失败:数据解析出错";
						LogWriter.method1(fileName, msg.msg + "111");
						return;
					}

					if (Cu == null) {
						msg.status = 0;
						msg.msg = "登录失败:数据解析出错";
					}
					else {						
						// 将用户信息存储到app全局变量中，方便以后随时使用
						BaseApplication.getInstance().mCurrentUser = Cu;
						Log.e("接口", BaseApplication.getInstance().getUserID());
						Log.e("登录", BaseApplication.getInstance().mCurrentUser.getUSERID());
						// The decoded user replaced the object whose password was set in
						// onPreExecute, so the typed password is copied back onto it.
						BaseApplication.getInstance().mCurrentUser.setPASSWORD(mPassword);
						// 将用户信息写入本地文件
						FileUtils.writeTxtFile(mActivityContext, Cu.getUSERID(),
								new Gson().toJson(BaseApplication.getInstance().mCurrentUser));

						// 开启个推服务
						PushManager.getInstance().turnOnPush(LoginActivity.this);
						// 绑定别名 id=userId
						PushManager.getInstance().bindAlias(LoginActivity.this,
								BaseApplication.getInstance().mCurrentUser.getUSERID());

						hideLoadingMask();// 进度条窗口结束
						// 设置本地用户id，和app名字,记录
						mLc.setString("userId", BaseApplication.getInstance().mCurrentUser.getUSERID());// 本地化数据用户id
						mLc.setString("appName", getAppName());
						// 设置用户登录日志：
						int logout = mLc.getInt(mApplication.mCurrentUser.getUSERID() + "logout_stat");
						logout = logout + BaseApplication.getInstance().mCurrentUser.getISSAMEDEVICE();
						mLc.setInt(mApplication.mCurrentUser.getUSERID() + "logout_msg", logout);


						// The main screen is started before PATH_MEDREC is set. The path is
						// PATH_BASE plus the user id, then medrec and a separator, so user u01
						// gets PATH_BASE + "u01medrec/".
						Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);// 跳转主题界面
						startActivity(intent);
						// 设置病历存储路径
						BaseApplication.getInstance().PATH_MEDREC = BaseApplication.getInstance().PATH_BASE
								+ BaseApplication.getInstance().mCurrentUser.getUSERID() + "medrec" + File.separator;

						// Closes the login screen so Back from the main tabs does not return here.
						finish();
					}
				} else {// 登陆线程失败
					// Any non-success status, including network errors reported through msg, shows
					// the server or error text as an error toast.
					MyToast.showError(msg.msg, mActivityContext);

				}
			}

		});
	}

}
