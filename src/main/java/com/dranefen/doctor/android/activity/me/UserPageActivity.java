/*
 * Shows a doctor's profile page in one of two modes, chosen in init by the "uid" intent extra.
 * Without it, mUser is the logged-in user and is drawn at once; with it, the profile is fetched by
 * ID in the background and drawn when the task finishes. showData is the one place that copies
 * mUser into the views, and the test-account generator updates mUser and calls it again. mUserId
 * stays null only in own-page mode, which is how the click handler tells the modes apart.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.CurrentUser;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: UserPageActivity
 * @Description: 个人主页
 * 
 */
public class UserPageActivity extends BaseActivity implements View.OnClickListener {

	private CircleImageView mIvAvatar;
	private TextView mTvUserName;
	private TextView mTvUserHos;
	private TextView mTvUserDeptLevel;
	private TextView mTvUserJl;
	private TextView mTvUserTc;
	private TextView mTvUserMz;
	private TextView mTvUserTw;
	private TextView mTvUserTel;
	private TextView mTvUserSf;
	private TextView mTvUserJh;
	private TextView mTvUserJF;
	private TextView mTvUserTP;
	private TextView mTvUserTPSet;
	private ImageView mTvUserCertification;

	/**
	 * Set only when viewing another doctor's page; null means the page belongs to the logged-in
	 * user.
	 */
	private String mUserId;
	private String mUserName;

	/**
	 * The user being displayed; null on another doctor's page until the network load succeeds.
	 */
	private CurrentUser mUser=null;
	/**
	 * Account returned by the test-account request; its user ID and password become mUser's test
	 * login.
	 */
	private CurrentUser mUser2=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userpage);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mIvAvatar = (CircleImageView) findViewById(R.id.user_avatar);
		mTvUserName = (TextView) findViewById(R.id.user_name);
		mTvUserHos = (TextView) findViewById(R.id.user_hos);
		mTvUserDeptLevel = (TextView) findViewById(R.id.user_deptlevel);
		mTvUserJl = (TextView) findViewById(R.id.user_jl);
		mTvUserTc = (TextView) findViewById(R.id.user_tc);
		mTvUserMz = (TextView) findViewById(R.id.user_mz);
		mTvUserTw = (TextView) findViewById(R.id.user_tw);
		mTvUserTel = (TextView) findViewById(R.id.user_tel);
		mTvUserSf = (TextView) findViewById(R.id.user_sf);
		mTvUserJh = (TextView) findViewById(R.id.user_jh);
		mTvUserJF = (TextView) findViewById(R.id.user_jf_value);
		mTvUserTP = (TextView) findViewById(R.id.user_tpaccount);
		mTvUserTPSet = (TextView) findViewById(R.id.user_tp);
		mTvUserCertification = (ImageView) findViewById(R.id.user_certification);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UserInfoActivity.class);
			}
		});
		mTvUserTPSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Generating a test account is offered only on one's own page, and only once a
				// user is available.
				if (mUserId == null && mUser != null) {
					doGenerateTPAccount();
				}
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();
		// No "uid" extra means own page: mCurrentUser is shown directly and an edit button opens
		// the info screen.
		if (getIntent().getStringExtra("uid") == null) {
			mUser=BaseApplication.getInstance().mCurrentUser;
			mLayoutHeader.setHeaderTitle("我的主页");
			mLayoutHeader.setRightBtnText("编辑");
			showData();
		} else {
			mUserId = getIntent().getStringExtra("uid");
			mUserName = getIntent().getStringExtra("uname");
			mLayoutHeader.setHeaderTitle(mUserName);
			mLayoutHeader.setRightBtnText("");
			getUserInfoFromNet();
		}
	}	
	
	private void showData(){
		ImageLoader imageLoader = new ImageLoader(mActivityContext, 1, 1);
		imageLoader.DisplayImage(mUser.getPIC(), mIvAvatar, false, 128, 128);
		mTvUserName.setText(mUser.getUSERNAME());
		mTvUserHos.setText(mUser.getHOSPITAL());
		mTvUserDeptLevel.setText(mUser.getDEPARTMENT()+" "+mUser.getPROTITLE());
		mTvUserJl.setText(mUser.getINDIVIDUALRESUME());
		mTvUserTc.setText(mUser.getSPECIALTY());
		mTvUserMz.setText(mUser.getCLINICReadable());
		mTvUserTw.setText(mUser.getALLOWTEXTCONSULT() ? "开通" : "未开通");
		mTvUserTel.setText(mUser.getALLOWTELCONSULT() ? "开通" : "未开通");
		mTvUserJh.setText(mUser.getALLOWADDRESS() ? "开通" : "未开通");
		mTvUserJF.setText(mUser.getSCORE()+"");
		// A flag of 1 shows the existing test login and hides the generate control; any other
		// value shows the control instead.
		if (mUser.getISGENERATETP()==1){
			mTvUserTPSet.setVisibility(View.GONE);
			mTvUserTP.setVisibility(View.VISIBLE);
			mTvUserTP.setText("测试账号："+mUser.getTPID() + "\n测试密码："+mUser.getTPPWD());
		}
		else{
			mTvUserTP.setVisibility(View.GONE);
			mTvUserTPSet.setVisibility(View.VISIBLE);
			mTvUserTPSet.setClickable(true);
		}
		// Only an AUTHSTATE of 1 gets the certified badge.
		mTvUserCertification.setImageResource(mUser.getAUTHSTATE() == 1 ? R.drawable.certificate_ok
				: R.drawable.certificate_no);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
	}

	private void getUserInfoFromNet() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingMask("正在获取医生信息", false);
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				data.put("docId", mUserId);
				msg = new ApiModel().getDocInfo(data);
				// Status 1 marks a reply whose msg holds the profile JSON. A parse exception or a
				// null result is turned into status 0 with a load-failure message, so
				// onPostExecute needs only a single failure test.
				if (1 == msg.status) {
					Gson gson = new Gson();
					try {
						mUser = gson.fromJson(msg.msg, CurrentUser.class);
					} catch (Exception e) {
						e.printStackTrace();
						msg.status = 0;
						msg.msg = "数据加载失败";
						return msg;
					}
					if (mUser == null) {
						msg.status = 0;
						msg.msg = "数据加载失败";
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				hideLoadingMask();
				super.onPostExecute(result);
				// On failure an error mask is shown, and tapping it hides the mask and runs this
				// whole load again; any non-zero status draws the profile.
				if (result.status == 0) {
					showLoadingErrorMask("网络不给力啊\n轻点屏幕重新加载").setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									hideLoadingErrorMask();
									getUserInfoFromNet();
								}
							});
					MyToast.showError(result.msg, mActivityContext);
				} else {
					showData();
				}
			}
		});
	}

	@Override
	public void onResume() {
        super.onResume();
        // 他人主页的数据异步加载，加载完成前没有可显示的用户
        if (mUser != null) {
        	showData();
        }
	}
	
	
	private void doGenerateTPAccount() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				JSONObject data = new JSONObject();
				// The request carries an empty JSON object.
				msg = new ApiModel().GenerateTPAccount(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				hideLoadingMask();
				super.onPostExecute(result);
				// On a non-zero status the reply is parsed as a user; a parse failure or a null
				// result sets status 0, and then nothing further is shown.
				if (result.status != 0) {
					Gson gson = new Gson();
					try {
						mUser2 = gson.fromJson(result.msg, CurrentUser.class);
					} catch (Exception e) {
						e.printStackTrace();
						result.status = 0;
						result.msg = "数据加载失败";
					}
					if (mUser2 == null) {
						result.status = 0;
						result.msg = "数据加载失败";
					}
					if (result.status != 0) {
						// The generated account's USERID and PASSWORD become mUser's test ID and
						// password, and the flag is set to 1, so showData now hides the generate
						// control and shows the login.
						mUser.setISGENERATETP(1);
						mUser.setTPID(mUser2.getUSERID());
						mUser.setTPPWD(mUser2.getPASSWORD());
						showData();
					}
				} 
			}
		});
	}	
}
