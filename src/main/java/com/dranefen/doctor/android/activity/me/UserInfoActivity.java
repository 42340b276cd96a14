/*
 * Profile hub screen: each of six rows opens its own settings activity, and three text fields show
 * the current user's hospital, resume and clinic time. The rows get their listener in initEvents
 * and are dispatched by view ID in onClick. The three values are read from the application's
 * current-user object in onResume rather than in init, so changes made to that object while
 * another screen was open show up when the user comes back.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.CurrentUser;

/**
 * @ClassName: UserInfoActivity
 * @Description: 个人资料（编辑入口）
 * 
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout mLoginLayout; // 登录信息
	private RelativeLayout mHospLayout; // 医院
	private RelativeLayout mJJLayout; // 个人简介
	private RelativeLayout mMzLayout; // 门诊时间
	private RelativeLayout mFuncLayout; // 患者服务
	private RelativeLayout mSettingLayout; // 设置

	private TextView mTvHosp;
	private TextView mTvJJ;
	private TextView mTvMz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate so that initViews can find the rows and
		// text views in it.
		setContentView(R.layout.activity_userinfo);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mLoginLayout = (RelativeLayout) findViewById(R.id.userinfo_pass_layout);
		mHospLayout = (RelativeLayout) findViewById(R.id.userinfo_hosp_layout);
		mJJLayout = (RelativeLayout) findViewById(R.id.userinfo_jj_layout);
		mMzLayout = (RelativeLayout) findViewById(R.id.userinfo_mz_layout);
		mFuncLayout = (RelativeLayout) findViewById(R.id.userinfo_func_layout);
		mSettingLayout = (RelativeLayout) findViewById(R.id.userinfo_noticesetting_layout);
		mTvHosp = (TextView) findViewById(R.id.userinfo_hosp_value);
		mTvJJ = (TextView) findViewById(R.id.userinfo_jj_value);
		mTvMz = (TextView) findViewById(R.id.userinfo_mz_value);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mLoginLayout.setOnClickListener(this);
		mHospLayout.setOnClickListener(this);
		mJJLayout.setOnClickListener(this);
		mMzLayout.setOnClickListener(this);
		mFuncLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("个人资料");
		mLayoutHeader.setBackArrow();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从各设置界面返回时刷新显示
		CurrentUser user = BaseApplication.getInstance().mCurrentUser;
		mTvHosp.setText(user.getHOSPITAL());
		mTvJJ.setText(user.getINDIVIDUALRESUME());
		mTvMz.setText(user.getCLINICReadable());
	}

	@Override
	public void onClick(View v) {
		// Each registered row ID maps to exactly one target activity; a click on any other ID
		// matches no case and does nothing.
		switch (v.getId()) {
		case R.id.userinfo_pass_layout:
			startActivity(UserSettingLoginActivity.class);
			break;
		case R.id.userinfo_hosp_layout:
			startActivity(UserSettingHospitalActivity.class);
			break;
		case R.id.userinfo_jj_layout:
			startActivity(UserSettingJJActivity.class);
			break;
		case R.id.userinfo_mz_layout:
			startActivity(UserSettingMzActivity.class);
			break;
		case R.id.userinfo_func_layout:
			startActivity(UserServiceActivity.class);
			break;
		case R.id.userinfo_noticesetting_layout:
			startActivity(UserSettingActivity.class);
			break;
		}
	}
}
