/*
 * Shows on/off switches for the current user's text consultation, phone consultation and address
 * options, and saves changes when the screen is destroyed. init loads the flags from mCurrentUser
 * into fields and switches while mIsLoading is set, so the listener returns early while they are
 * being set. onDestroy compares each switch with the flag loaded at start and sends one update per
 * changed option.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.SlideSwitch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UserServiceActivity
 * @Description: 患者服务
 * 
 */
public class UserServiceActivity extends BaseActivity implements
		SlideSwitch.OnSwitchChangedListener {

	private SlideSwitch mSwAllowTw;
	private SlideSwitch mSwAllowTel;
	private SlideSwitch mSwAllowSf;
	private SlideSwitch mSwAllowJh;

	/**
	 * Values at load time; onDestroy compares the switches against these to decide which options
	 * changed.
	 */
	private boolean allowTextConsult;
	private boolean allowTelConsult;
	private boolean allowSf;
	private boolean allowAddress;

	private boolean mIsLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_userservice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mSwAllowTw = (SlideSwitch) findViewById(R.id.usersetting_funtcion_tw_sw);
		mSwAllowTel = (SlideSwitch) findViewById(R.id.usersetting_funtcion_tel_sw);
		mSwAllowJh = (SlideSwitch) findViewById(R.id.usersetting_funtcion_jh_sw);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mSwAllowTw.setOnSwitchChangedListener(this);
		mSwAllowTel.setOnSwitchChangedListener(this);
		mSwAllowJh.setOnSwitchChangedListener(this);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("患者服务");
		mLayoutHeader.setBackArrow();
        mIsLoading=true;
        loadData();	
        mIsLoading=false;
	}
	
	private void loadData(){
		allowTextConsult = BaseApplication.getInstance().mCurrentUser.getALLOWTEXTCONSULT();
		allowTelConsult = BaseApplication.getInstance().mCurrentUser.getALLOWTELCONSULT();
		allowAddress = BaseApplication.getInstance().mCurrentUser.getALLOWADDRESS();
		mSwAllowTw.setStatus(allowTextConsult);
		mSwAllowTel.setStatus(allowTelConsult);
		mSwAllowJh.setStatus(allowAddress);
	}
	
	/**
	 * Sends {name: value} to the server, then applies the same change to mCurrentUser and writes
	 * its JSON to a file named by the user ID. These local steps run whatever status the request
	 * returned.
	 */
	private void updateAdvInfo(final String name,final String value) {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				JSONObject data = new JSONObject();
				try {
					data.put(name, value);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				msg = new ApiModel().updateAdvInfo(data);
				BaseApplication.getInstance().mCurrentUser.update(name,value);
				Gson gs=new Gson();
				FileUtils.writeTxtFile(mActivityContext, BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication.getInstance().mCurrentUser));
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 0) {
					MyToast.showError(result.msg, mActivityContext);
				} else {
					MyToast.showCustomToast("功能设置成功");
				}
			}
		});
	}
	
	@Override
	public void onSwitchChanged(SlideSwitch obj, int status) {
		// Nothing is sent here; switch changes are only detected by the comparison in onDestroy.
		if (mIsLoading)
			return;
		if (status > 1)
			return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Status 1 means on. For example, text consultation loaded as off and switched on gives
		// status 1, which differs from false, so "1" is sent for ALLOWTEXTCONSULT.
		if ((mSwAllowTw.getStatus()== 1 ? true : false) != allowTextConsult) {
			updateAdvInfo("ALLOWTEXTCONSULT", mSwAllowTw.getStatus()+"");
		}
		if ((mSwAllowTel.getStatus()== 1 ? true : false) != allowTelConsult) {
			updateAdvInfo("ALLOWTELCONSULT", mSwAllowTel.getStatus()+"");
		}
		if ((mSwAllowJh.getStatus()== 1 ? true : false) != allowAddress) {
			updateAdvInfo("ALLOWADDRESS", mSwAllowJh.getStatus()+"");
		}
		
	}
}
