/*
 * Settings screen for a chat with another doctor, offering two confirmed actions: clearing the
 * chat history and ending the cooperation relation. Each action opens an AlertView whose clicks
 * come back to onItemClick, which tells the dialogs apart by comparing the clicked object with the
 * two stored dialog fields. Clearing is local only: it empties the chat file for this pair of
 * users and resets the conversation's entry in the community chat list, either in the live
 * activity's list or in that list's cached JSON file. Ending the relation sends a request on a
 * background task. When the request returns status 1, it also removes the friend, rewrites the
 * cached doctor list and notifies the other live activities held by BaseApplication.
 */
package com.dranefen.doctor.android.activity.community;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingForDocActivity extends BaseActivity implements OnItemClickListener {

	private RelativeLayout mBzSettinglLayout, mDeleteRecordsLayout;
	private BootstrapButton mDropBtn;
	/**
	 * Kept as fields so onItemClick can tell which dialog fired by comparing references.
	 */
	private AlertView mAlertViewForClear, mAlertViewForDrop;
	/**
	 * The other doctor's user id, taken from the "uid" extra; it is used in cache file names and
	 * matched against list entries' TID values.
	 */
	private String mUserid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chatsetting);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mBzSettinglLayout = (RelativeLayout) findViewById(R.id.chat_setting_beizhu);
		// This row is found but hidden, so it takes no part in this screen.
		mBzSettinglLayout.setVisibility(View.GONE);
		mDeleteRecordsLayout = (RelativeLayout) findViewById(R.id.chat_setting_delete_layout);
		mDropBtn = (BootstrapButton) findViewById(R.id.chat_setting_drop_btn);

	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mDeleteRecordsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertShowDelete();
			}
		});
		mDropBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertShowDrop();
			}
		});

	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("对话设置");
		mLayoutHeader.setBackArrow();
		loadData();
	}

	private void loadData() {
		// A missing extra leaves mUserid null; the early return skips nothing, since no work
		// follows it.
		mUserid = getIntent().getStringExtra("uid");
		if (mUserid == null) {
			return;
		}
	}

	public void alertShowDelete() {
		// Asks the user to confirm clearing the chat history; the single entry in the string array
		// is the confirm option, reported to onItemClick as position 0.
		mAlertViewForClear = new AlertView("系统提示", "确定清空聊天记录?", "取消",
				new String[] { "确定" }, null, mActivityContext, AlertView.Style.Alert,
				this).setCancelable(true);
		mAlertViewForClear.show();
	}

	public void alertShowDrop() {
		// Same dialog shape, asking the user to confirm ending the cooperation relation.
		mAlertViewForDrop = new AlertView("系统提示", "确定解除合作关系?", "取消",
				new String[] { "确定" }, null, mActivityContext, AlertView.Style.Alert,
				this).setCancelable(true);
		mAlertViewForDrop.show();
	}

	// 后台发送请求，"drop" 为解除合作关系
	private void doSendMsg(final JSONObject data, final String type) {
		// The progress dialog is shown only for the "drop" type, and only "drop" calls the API;
		// any other type returns a fresh, empty Msg.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (type == "drop") {
					startProgressDialog();
				}
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				if (type == "drop") {
					msg = new ApiModel().ReleaseDoctorCorpRelation(data);
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// The progress dialog is stopped whatever the status, so a failed request still
				// clears it.
				stopProgressDialog();
				if (result.status == 1) {
					if (type == "drop") {
						MyToast.showCustomToast("操作成功");
						Log.e("删除ID", mUserid);
						BaseApplication instance = BaseApplication.getInstance();
						// The chat file is named current user id, underscore, other id, for
						// example "12_34".
						String file = instance.mCurrentUser.getUSERID() + "" + "_" + mUserid;
						FileUtils.clearTxtFile(mActivityContext, file);
						if (BaseApplication.getInstance().mChatForDocActivity != null)
							BaseApplication.getInstance().mChatForDocActivity.DeleteMsg();

						// The doctor list file is written after delFriend, so it holds mFriends as
						// it stands after that call.
						BaseApplication.getInstance().delFriend(mUserid);
						// 合作医生列表刷新时读它的缓存文件，文件中也去掉此人
						FileUtils.writeTxtFile(mActivityContext, instance.mCurrentUser.getUSERID() + "-doclist", new Gson().toJson(instance.mFriends));

						// If the community main activity is not alive, the cached file
						// "<userId>-CommunityChatList" is edited instead of the in-memory list.
						if (BaseApplication.getInstance().mCommunityMainActivity == null) {
							String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "" + "-" + "CommunityChatList";
							String jsonResult = FileUtils.readTxtFile(getBaseContext(), fileName);
							List<DiscussGroupListItem> CommunitylistData = new ArrayList<DiscussGroupListItem>();
							Type CommunityListType = new TypeToken<List<DiscussGroupListItem>>() {
							}.getType();
							// If readTxtFile returns null, the empty list stays and is written
							// back as "[]".
							if (jsonResult != null) {
								try {
									CommunitylistData = new Gson().fromJson(jsonResult, CommunityListType);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
							}
							// A null parse result returns at once. This skips the file write, the
							// tab refresh, finish and the notifications that follow.
							if (CommunitylistData == null) {
								return;
							}
							// Only the first entry with a matching TID is removed, and the loop
							// then breaks, so the index shift after remove has no effect.
							for (int i = 0; i < CommunitylistData.size(); i++) {
								if (CommunitylistData.get(i).getTID().equals(mUserid)) {
									CommunitylistData.remove(i);
									break;
								}
							}
							FileUtils.writeTxtFile(mActivityContext, fileName, new Gson().toJson(CommunitylistData));
						} else {
							for (int i = 0; i < BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems.size(); i++) {
								if (BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems.get(i).getTID().equals(mUserid)) {
									BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems.remove(i);
									break;
								}
							}
						}
						if (BaseApplication.getInstance().mMainTabActivity != null) {
							BaseApplication.getInstance().mMainTabActivity.refresh();
						}
						// finish runs before DropFriend; mChatForDocActivity is
						// null-checked here, as above.
						finish();
						if (BaseApplication.getInstance().mChatForDocActivity != null)
							BaseApplication.getInstance().mChatForDocActivity.DropFriend();
						if (BaseApplication.getInstance().mDoctorDetailActivity != null) {
							BaseApplication.getInstance().mDoctorDetailActivity.dropCor();
						}
						if (BaseApplication.getInstance().mMyAllDoctorsActivity != null) {
							BaseApplication.getInstance().mMyAllDoctorsActivity.rerfeshData();
						}
					}
				} else {
					MyToast.showCustomToast("操作失败");
				}

			}
		});
	}

	// 点击事件回调
	@Override
	public void onItemClick(Object o, int position) {

		// Handles the clear dialog's confirm entry. No request is sent; only local files and lists
		// change.
		if (o == mAlertViewForClear && position != -1 && position == 0) {
			BaseApplication instance = BaseApplication.getInstance();
			String file = instance.mCurrentUser.getUSERID() + "" + "_" + mUserid;
			FileUtils.clearTxtFile(mActivityContext, file);
			// finish only schedules the close, so the cache and list updates below still run in
			// this call.
			finish();
			if (BaseApplication.getInstance().mChatForDocActivity != null)
				BaseApplication.getInstance().mChatForDocActivity.DeleteMsg();
			// 重置消息列表中该会话的已读状态和最新消息
			if (BaseApplication.getInstance().mCommunityMainActivity == null) {
				// Uses the same cache fallback as the drop path, but here the entry is kept and
				// reset: isRead becomes 1, latestTime becomes 0 and latestMsg becomes empty.
				String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "" + "-" + "CommunityChatList";
				String jsonResult = FileUtils.readTxtFile(getBaseContext(), fileName);
				List<DiscussGroupListItem> CommunitylistData = new ArrayList<DiscussGroupListItem>();
				Type CommunityListType = new TypeToken<List<DiscussGroupListItem>>() {
				}.getType();
				if (jsonResult != null) {
					try {
						CommunitylistData = new Gson().fromJson(jsonResult, CommunityListType);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				// A null parse result returns here, so the main tab refresh below is skipped.
				if (CommunitylistData == null) {
					return;
				}
				for (int i = 0; i < CommunitylistData.size(); i++) {
					if (CommunitylistData.get(i).getTID().equals(mUserid)) {
						CommunitylistData.get(i).setIsRead(1);
						CommunitylistData.get(i).setLatestTime(0L);
						CommunitylistData.get(i).setLatestMsg("");
						break;
					}
				}
				FileUtils.writeTxtFile(mActivityContext, fileName, new Gson().toJson(CommunitylistData));
			} else {
				for (int i = 0; i < BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems.size(); i++) {
					if (BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems.get(i).getTID().equals(mUserid)) {
						BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems.get(i).setIsRead(1);
						BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems.get(i).setLatestTime(0L);
						BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems.get(i).setLatestMsg("");
						break;
					}
				}
			}
			if (BaseApplication.getInstance().mMainTabActivity != null) {
				BaseApplication.getInstance().mMainTabActivity.refresh();
			}
		}
		if (o == mAlertViewForDrop && position != -1 && position == 0) {
			// Builds the request body {"DATA":{"DOCA":"<uid>"}}; a JSONException returns before
			// any request is sent.
			JSONObject dataJson = new JSONObject();
			JSONObject dataSendJson = new JSONObject();
			try {
				dataJson.put("DOCA", mUserid);
				dataSendJson.put("DATA", dataJson);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// The outcome is handled in doSendMsg's onPostExecute, which shows a toast and, on
			// status 1, removes the friend from files and live screens.
			doSendMsg(dataSendJson, "drop");
		}
	}

}
