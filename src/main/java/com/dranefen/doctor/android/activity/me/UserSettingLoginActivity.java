/*
 * Shows the login-settings screen: a header titled for changing login details and rows for
 * nickname, password, phone and email. Tapping the password, phone or email row opens the matching
 * change screen through the base class's startActivity(Class). On start, init runs a background
 * task wrapped in the loading mask, shown in onPreExecute and hidden in onPostExecute.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.util.Msg;

public class UserSettingLoginActivity extends BaseActivity {
	/**
	 * Value labels for the four rows, looked up in initViews.
	 */
	private TextView mNickname;
	private TextView mPassword;
	private TextView mTel;
	private TextView mEmail;
	
	/**
	 * The tappable rows; each gets its own click listener in initEvents.
	 */
	private RelativeLayout mNicknameLayout;
	private RelativeLayout mPasswordLayout;
	private RelativeLayout mTelLayout;
	private RelativeLayout mEmailLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set ahead of super.onCreate, so it is in place before anything the base
		// class runs from there.
		setContentView(R.layout.activity_usersetting_login);

		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		mNickname = (TextView) findViewById(R.id.usersetting_login_nickname_value);
		mPassword = (TextView) findViewById(R.id.usersetting_login_password_value);
		mTel = (TextView) findViewById(R.id.usersetting_login_tel_value);
		mEmail = (TextView) findViewById(R.id.usersetting_login_email_value);
		
		// Points the inherited root-layout field at this screen's root view.
		mLayoutRoot = (RelativeLayout) findViewById(R.id.usersetting_login_layout_root);
		mNicknameLayout = (RelativeLayout) findViewById(R.id.usersetting_login_nickname_layout);
		mPasswordLayout = (RelativeLayout) findViewById(R.id.usersetting_login_password_layout);
		mTelLayout = (RelativeLayout) findViewById(R.id.usersetting_login_tel_layout);
		mEmailLayout = (RelativeLayout) findViewById(R.id.usersetting_login_email_layout);
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();

		mNicknameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
			
		});
		
		// Password, phone and email each open their own activity by class.
		mPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UserSettingChangePwdActivity.class);
			}
			
		});
		
		mTelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UserSettingChangeTelActivity.class);
			}
			
		});

		mEmailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(UserSettingChangeEmailActivity.class);
			}
			
		});
	}
	
	@Override
	protected void init() {
		super.init();
		
		mLayoutHeader.setHeaderTitle("修改登录信息");
		mLayoutHeader.setBackArrow();
		
		loadData();
	}
	
	private void loadData() {
		// Wraps the work in the loading mask: showLoading runs on the UI thread before the task
		// and hideLoading after it.
		putAsyncTask(new AsyncTask<Void, Void, Msg>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				showLoading();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				
				// The returned Msg is passed to onPostExecute, which only hides the mask.
				return msg;
			}
			
			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				
				hideLoading();
			}
			
		});
	}
	
	/**
	 * These wrappers keep the loading text and the show/hide calls in one place for this screen.
	 */
	private void showLoading() {
		showLoadingMask("信息加载中", true);
	}
	
	private void hideLoading() {
		hideLoadingMask();
	}
}
