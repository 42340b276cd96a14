/*
 * Settings screen with two rows, both routed through one onClick that switches on the view ID: one
 * row opens the notification settings screen and the other logs out.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.LocalCache;

/**
 * @ClassName: UserSettingActivity
 * @Description: 个人设置
 * 
 */
public class UserSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mUserSettingNoticeLayout; // 新消息通知

	private RelativeLayout mUserSettingLogoutLayout; // 退出当前账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usersetting);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mUserSettingNoticeLayout = (RelativeLayout) findViewById(R.id.usersetting_notice_layout);
		mUserSettingLogoutLayout = (RelativeLayout) findViewById(R.id.usersetting_logout_layout);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mUserSettingNoticeLayout.setOnClickListener(this);
		mUserSettingLogoutLayout.setOnClickListener(this);
	}

	@Override
	public void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("设置");
		mLayoutHeader.setBackArrow();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.usersetting_notice_layout:
			startActivity(UserSettingNoticeActivity.class);
			break;
		case R.id.usersetting_logout_layout:
			// Logging out deletes the file at PATH_FILE plus the user ID, then stores an empty
			// userId in LocalCache before the login screen is opened.
			FileUtils.delFile(BaseApplication.getInstance().PATH_FILE
					+ BaseApplication.getInstance().mCurrentUser.getUSERID());
			LocalCache mLocalCache = new LocalCache(getApplicationContext());
			mLocalCache.setString("userId", "");
			Intent i = new Intent(this, LoginActivity.class);
			// CLEAR_TASK together with NEW_TASK removes the existing activities from the task, so
			// pressing Back on the login screen does not return here.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			break;
		}
	}
}
