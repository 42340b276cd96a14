/*
 * Shows the doctor's patient conversations, saved as JSON in a text file for each user. init loads
 * that file into mPatientChats, the list the adapter shows; pushes and the chat screen change it
 * directly. refreshData redraws the list, the empty view and the two badges. The three Refresh*
 * methods apply batches of ChatSettingController changes (new remark, ended follow-up, cleared
 * history) by matching user id, then redraw and write the file back. onCreateView registers the
 * fragment on the application so other code can reach it.
 */
package com.dranefen.doctor.android.activity.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatActivity;
import com.dranefen.doctor.android.adapter.PatientChatAdapter;
import com.dranefen.doctor.android.entity.PatientChatListItem;
import com.dranefen.doctor.android.model.ChatSettingController;
import com.dranefen.doctor.android.util.FileUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * PatientChatListFragment 患者对话列表Fragment
 * 
 * 列表上方是随访申请和肾医消息两个入口, 显示未处理的数量.
 */
public class PatientChatListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private TextView mEmpty;
	private LinearLayout mSFLayout, mKidneyLayout;
	private TextView mSFCount, mKidneyCount;
	private PatientChatAdapter mAdapter;

	/** 对话列表, 推送和聊天界面直接修改它 */
	public List<PatientChatListItem> mPatientChats = new ArrayList<PatientChatListItem>();

	/**
	 * Built when the fragment is created, so the current user must already be set. User "12" uses
	 * the file "12_ptchatlist".
	 */
	private String mFileNameOfChatList = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_ptchatlist";
	private Gson mGson = new Gson();

	public PatientChatListFragment() {
		super();
	}

	public PatientChatListFragment(BaseApplication mApplication, Activity mContext, Context mContext1) {
		super(mApplication, mContext, mContext1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_patient_chat, container, false);
		// Registered before the base class builds the views; refreshNotice and refreshData check
		// for null until init has run.
		BaseApplication.getInstance().mPatientChatListFragment = this;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.patient_chat_list);
		mEmpty = (TextView) findViewById(R.id.patient_chat_empty);
		mSFLayout = (LinearLayout) findViewById(R.id.patient_chat_sf_layout);
		mKidneyLayout = (LinearLayout) findViewById(R.id.patient_chat_kidney_layout);
		mSFCount = (TextView) findViewById(R.id.patient_chat_sf_count);
		mKidneyCount = (TextView) findViewById(R.id.patient_chat_kidney_count);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		mSFLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, PatientSuiFangActivity.class));
			}
		});
		mKidneyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, KidneyMsgActivity.class));
			}
		});
	}

	@Override
	protected void init() {
		// 先读本地保存的对话列表
		String content = FileUtils.readTxtFile(mContext, mFileNameOfChatList);
		// A null read leaves the list empty, which is the case before any conversation has been
		// saved.
		if (content != null) {
			Type type = new TypeToken<List<PatientChatListItem>>() {}.getType();
			try {
				// A malformed file is caught and printed, and the list stays empty instead of
				// stopping the screen.
				List<PatientChatListItem> chats = mGson.fromJson(content, type);
				if (chats != null) {
					mPatientChats.clear();
					mPatientChats.addAll(chats);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mAdapter = new PatientChatAdapter(mApplication, mContext, mPatientChats);
		mListView.setAdapter(mAdapter);
		refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	public void refreshData() {
		// External callers and onResume can arrive before init has created the adapter, and then
		// nothing is redrawn.
		if (mAdapter == null) {
			return;
		}
		mAdapter.notifyDataSetChanged();
		mEmpty.setVisibility(mPatientChats.size() > 0 ? View.GONE : View.VISIBLE);
		refreshNotice();
	}

	/** 刷新随访申请和肾医消息的未读数 */
	public void refreshNotice() {
		// Null until initViews has run, so a push arriving before the views exist is ignored.
		if (mSFCount == null) {
			return;
		}
		showCount(mSFCount, BaseApplication.getInstance().mNewSFCount);
		showCount(mKidneyCount, BaseApplication.getInstance().mNewTZCount);
	}

	private void showCount(TextView view, int count) {
		if (count > 0) {
			// Counts above 99 are capped: 150 shows "99+", 5 shows "5", and 0 or less hides the
			// badge.
			view.setText(count > 99 ? "99+" : count + "");
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	public void saveData() {
		// The whole list is serialized and written over the file on every save.
		FileUtils.writeTxtFile(mContext, mFileNameOfChatList, mGson.toJson(mPatientChats));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PatientChatListItem item = mPatientChats.get(position);
		Intent intent = new Intent(mContext, ChatActivity.class);
		Bundle bd = new Bundle();
		bd.putString("uid", item.getUserId());
		bd.putString("uname", item.getUserName());
		bd.putString("uavatar", item.getAvatar());
		bd.putBoolean("isfrompatient", true);
		bd.putString("nickname", item.getmNickname());
		// The permission is turned into a string so ChatSettingActivity can compare it with "1".
		bd.putString("permission", item.getmPermission() + "");
		bd.putString("gender", item.getGender());
		intent.putExtras(bd);
		startActivity(intent);
	}

	public void RefreshPatientNickName(List<ChatSettingController.ChatSettingModel> taskList) {
		for (ChatSettingController.ChatSettingModel item : taskList) {
			for (PatientChatListItem chat : mPatientChats) {
				// Only the first conversation with the matching id is updated; the break assumes
				// each patient appears at most once.
				if (chat.getUserId().equals(item.getUserID().GetValue())) {
					chat.setmNickname((String) item.getNickName().GetValue());
					break;
				}
			}
		}
		refreshData();
		saveData();
	}

	public void RefreshDropSF(List<ChatSettingController.ChatSettingModel> taskList) {
		for (ChatSettingController.ChatSettingModel item : taskList) {
			for (int i = 0; i < mPatientChats.size(); i++) {
				if (mPatientChats.get(i).getUserId().equals(item.getUserID().GetValue())) {
					// Removing by index is safe here because the loop breaks right after, before
					// any shifted index is read.
					mPatientChats.remove(i);
					break;
				}
			}
		}
		refreshData();
		saveData();
	}

	/** 聊天记录被清空: 对话保留, 最后一条消息清掉 */
	public void RefreshPatientChatList(List<ChatSettingController.ChatSettingModel> taskList) {
		for (ChatSettingController.ChatSettingModel item : taskList) {
			for (PatientChatListItem chat : mPatientChats) {
				if (chat.getUserId().equals(item.getUserID().GetValue())) {
					// The conversation stays in the list but loses its last message preview and
					// its unread count, and is marked read.
					chat.setLatestMsg("");
					chat.setCount(0);
					chat.setIsRead(1);
					break;
				}
			}
		}
		refreshData();
		saveData();
	}
}
