/*
 * Lets the user edit the remark name for one patient and save it to the server. The patient id,
 * current remark and permission arrive as intent extras in init; pressing OK wraps them with the
 * edited text in a DATA JSON object and posts it on a background task. On success the new remark
 * is handed back to the calling screen and stored in the application's chat-setting model before
 * the screen closes.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import org.json.JSONException;
import org.json.JSONObject;

public class RemarkSettingActivity extends BaseActivity {

	private String mNickname;
	private BootstrapEditText mTvRemarks;
	private BootstrapButton mBtnOk;
	private String uid;
	private String permission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.remarks_setting);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mTvRemarks = (BootstrapEditText) findViewById(R.id.patient_remarks);
		mBtnOk = (BootstrapButton) findViewById(R.id.patient_remarks_btn);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so leading and trailing spaces are not saved as part of the remark.
				mNickname = mTvRemarks.getText().toString().trim();
				Log.d("222", mNickname);
				JSONObject dataJson = new JSONObject();
				JSONObject dataSendJson = new JSONObject();
				try {
					// If the screen was opened without extras, uid and permission are null, and
					// JSONObject.put with a null value drops the key instead of sending it.
					dataJson.put("PATIENTSID", uid);
					dataJson.put("NICKNAMEFORDOC", mNickname);
					dataJson.put("PERMISSIONFORDOC", permission);
					dataSendJson.put("DATA", dataJson);
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON build failure returns before any request is made, leaving the screen
					// open.
					return;
				}
				doSendMsg(dataSendJson, "perm");
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("设置备注");
		mLayoutHeader.setBackArrow();
		loadData();
	}

	private void loadData() {
		if (getIntent().getExtras() != null) {
			uid = getIntent().getExtras().getString("uid");
			mNickname = getIntent().getExtras().getString("nickname");
			mTvRemarks.setText(mNickname);
			permission = getIntent().getExtras().getString("permission");
		}
	}

	/***
	 * 执行发送消息操作
	 * 
	 * @param data
	 * @param type
	 *            发送类型
	 */
	private void doSendMsg(final JSONObject data, final String type) {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingMask("正在加载", true);
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg resultMsg = new Msg();
				if (type == "perm") {
					resultMsg = new ApiModel().sendSFRELATIONMsg(data);

				}

				return resultMsg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				if (result.status == 1) {
					// 操作成功
					MyToast.showCustomToast("操作成功");
					// RESULT_OK with the NICKNAME extra lets the starting screen read the saved
					// remark from the result.
					Intent intent = new Intent();
					intent.putExtra("NICKNAME", mNickname);
					setResult(RESULT_OK, intent);
					BaseApplication.getInstance().getChatSettingModel()
							.setRemarkValue(mNickname);
					finish();
				} else {
					// On failure the screen stays open with the edited text, so the user can press
					// OK again.
					MyToast.showCustomToast("操作失败");
				}
			}
		});
	}

}
