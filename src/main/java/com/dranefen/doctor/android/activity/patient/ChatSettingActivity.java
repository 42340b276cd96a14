/*
 * Settings screen for the chat with one patient, whose id, remark name and permission arrive as
 * extras. Editing the remark goes to RemarkSettingActivity. The checkbox sends a permission change
 * together with the current remark. Clearing history and ending the follow-up each ask for
 * confirmation in an AlertView, whose button taps come back to onItemClick. Successful changes are
 * pushed to the application-wide ChatSettingController, which init points at this patient's id, so
 * the patient list can update itself.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ChatSettingController;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与患者的对话设置：备注、消息权限、清空聊天记录、解除随访
 * 修改通过 ChatSettingController 通知聊天界面和患者列表
 */
public class ChatSettingActivity extends BaseActivity implements OnItemClickListener {

	private RelativeLayout mBzSettinglLayout, mDeleteRecordsLayout;
	private CheckBox mPermissionBox;
	private BootstrapButton mDropBtn;
	/**
	 * Kept as fields so onItemClick can tell, by object identity, which dialog a tap came from.
	 */
	private AlertView mAlertViewForClear, mAlertViewForDrop;
	private String mUserid;
	private String mNickname;
	/**
	 * The last permission the server accepted: "1" means enabled. It is used to put the checkbox
	 * back when a change fails.
	 */
	private String mPermission;
	private ChatSettingController mChatSettingController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chatsetting);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mBzSettinglLayout = (RelativeLayout) findViewById(R.id.chat_setting_beizhu);
		mPermissionBox = (CheckBox) findViewById(R.id.chat_setting_news);
		mDeleteRecordsLayout = (RelativeLayout) findViewById(R.id.chat_setting_delete_layout);
		mDropBtn = (BootstrapButton) findViewById(R.id.chat_setting_drop_btn);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mBzSettinglLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityContext, RemarkSettingActivity.class);
				Bundle bd = new Bundle();
				bd.putString("uid", mUserid);
				bd.putString("nickname", mNickname);
				bd.putString("permission", mPermission);
				intent.putExtras(bd);
				// Request code 1 is matched in onActivityResult to pick up the new remark.
				startActivityForResult(intent, 1);
			}
		});
		mPermissionBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so isChecked is the
				// requested new state: checked sends "1", unchecked sends "0".
				changePermission(mPermissionBox.isChecked() ? "1" : "0");
			}
		});
		mDeleteRecordsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is created on each tap and replaces the field, so the identity
				// check in onItemClick matches the dialog currently on screen.
				mAlertViewForClear = new AlertView("系统提示", "确定清空聊天记录?", "取消",
						new String[] { "确定" }, null, mActivityContext, AlertView.Style.Alert,
						ChatSettingActivity.this).setCancelable(true);
				mAlertViewForClear.show();
			}
		});
		mDropBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertViewForDrop = new AlertView("系统提示", "确定解除随访关系?", "取消",
						new String[] { "确定" }, null, mActivityContext, AlertView.Style.Alert,
						ChatSettingActivity.this).setCancelable(true);
				mAlertViewForDrop.show();
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("对话设置");
		mLayoutHeader.setBackArrow();
		mDropBtn.setText("解除随访关系");
		// The extras are read without a null check, so the caller must always pass a bundle.
		mUserid = getIntent().getExtras().getString("uid");
		mNickname = getIntent().getExtras().getString("nickname");
		mPermission = getIntent().getExtras().getString("permission");
		mPermissionBox.setVisibility(View.VISIBLE);
		// Only exactly "1" counts as enabled; null or any other value leaves the box unchecked.
		mPermissionBox.setChecked("1".equals(mPermission));
		// 之后的修改都记在该患者名下
		mChatSettingController = BaseApplication.getInstance().getChatSettingModel();
		// The controller is shared across the application, and tagging it with this patient's id
		// here makes the later set*Value calls apply to this patient.
		mChatSettingController.setUserIDValue(mUserid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 备注修改成功，备注已由备注界面通知给控制器
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The remark screen returns the new name under "NICKNAME". It is kept so later
			// permission requests send the current remark.
			mNickname = data.getStringExtra("NICKNAME");
		}
	}

	/**
	 * 修改患者的消息权限，备注名一并提交
	 */
	private void changePermission(final String permission) {
		final JSONObject dataSendJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("PATIENTSID", mUserid);
			// The request carries the remark and the permission together, so the current remark is
			// sent along to keep it unchanged while only the permission changes.
			dataJson.put("NICKNAMEFORDOC", mNickname);
			dataJson.put("PERMISSIONFORDOC", permission);
			dataSendJson.put("DATA", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
			// If the JSON cannot be built, no request is sent, and the checkbox stays toggled
			// until the screen is reopened.
			return;
		}
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				return new ApiModel().sendSFRELATIONMsg(dataSendJson);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result.status == 1) {
					MyToast.showCustomToast("操作成功");
					// mPermission changes only on success. On failure the box is reset, so if it
					// was "0", the user checks it and the server refuses, it shows unchecked
					// again.
					mPermission = permission;
					mChatSettingController.setPermissionValue(permission);
				} else {
					MyToast.showCustomToast("操作失败");
					mPermissionBox.setChecked("1".equals(mPermission));
				}
			}
		});
	}

	/**
	 * 解除随访关系，成功后清空聊天记录并关闭聊天界面
	 */
	private void dropSF() {
		final JSONObject dataSendJson = new JSONObject();
		try {
			JSONObject dataJson = new JSONObject();
			dataJson.put("PATIENTSID", mUserid);
			dataSendJson.put("DATA", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				return new ApiModel().sendRELEASESFRELATIONMsg(dataSendJson);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result.status == 1) {
					MyToast.showCustomToast("操作成功");
					// On success the local history file is cleared and the controller notified,
					// then the drop state is set, the patient is removed through delSF, and this
					// screen closes.
					clearChatRecord();
					mChatSettingController.setDropSFState();
					BaseApplication.getInstance().delSF(mUserid);
					finish();
				} else {
					MyToast.showCustomToast("操作失败");
				}
			}
		});
	}

	private void clearChatRecord() {
		// 聊天记录文件名为 "<当前用户id>_<患者id>"
		String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_" + mUserid;
		FileUtils.clearTxtFile(mActivityContext, fileName);
		mChatSettingController.setClearChatRecordState();
	}

	@Override
	public void onItemClick(Object o, int position) {
		// -1 为取消按钮，0 为"确定"
		if (position != 0) {
			return;
		}
		// Clearing runs locally at once. Dropping needs the server call first and clears history
		// only if that succeeds.
		if (o == mAlertViewForClear) {
			clearChatRecord();
			MyToast.showCustomToast("聊天记录已清空");
		} else if (o == mAlertViewForDrop) {
			dropSF();
		}
	}
}
