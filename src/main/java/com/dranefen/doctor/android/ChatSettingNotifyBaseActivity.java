package com.dranefen.doctor.android;

import android.os.Bundle;

import com.dranefen.doctor.android.model.ChatSettingController;

import java.util.List;

/**
 * 关注聊天设置修改(备注、权限、清空记录、解除随访)的界面基类：修改时被标记，回到界面时分发给各回调
 */
public class ChatSettingNotifyBaseActivity extends BaseActivity {

	protected ChatSettingController mChatSettingController;
	private boolean mNeedRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Attached before the base onCreate and detached in onDestroy, so every attach has one
		// matching detach.
		mChatSettingController = BaseApplication.getInstance().getChatSettingModel();
		mChatSettingController.attach(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Changes are only marked while the screen is away; the hooks run once, when it comes
		// back.
		if (mNeedRefresh) {
			mNeedRefresh = false;
			List<ChatSettingController.ChatSettingModel> list = mChatSettingController.getNickNameChangedModelList();
			// Empty groups are skipped, so each hook only ever gets a non-empty list.
			if (!list.isEmpty()) {
				onRemarkChanged(list);
			}
			list = mChatSettingController.getPermissionChangedModelList();
			if (!list.isEmpty()) {
				onPermissionChanged(list);
			}
			list = mChatSettingController.getClearRecordModelList();
			if (!list.isEmpty()) {
				onChatRecordClearStateChanged(list);
			}
			list = mChatSettingController.getDropSFModelList();
			if (!list.isEmpty()) {
				onDropSFStateChanged(list);
			}
			// Reset only after all four groups are dispatched, so the same changes are not
			// delivered on the next resume.
			mChatSettingController.clearDataChangedState();
		}
	}

	@Override
	protected void onDestroy() {
		mChatSettingController.detach(this);
		super.onDestroy();
	}

	public boolean getNeedRefreshState() {
		return mNeedRefresh;
	}

	/**
	 * Only sets the flag; the dispatch waits for onResume.
	 */
	public void setNeedRefreshState() {
		mNeedRefresh = true;
	}

	/** 备注修改 */
	protected void onRemarkChanged(List<ChatSettingController.ChatSettingModel> taskList) {
	}

	/** 解除随访 */
	protected void onDropSFStateChanged(List<ChatSettingController.ChatSettingModel> taskList) {
	}

	/** 权限修改 */
	protected void onPermissionChanged(List<ChatSettingController.ChatSettingModel> taskList) {
	}

	/** 清空聊天记录 */
	protected void onChatRecordClearStateChanged(List<ChatSettingController.ChatSettingModel> taskList) {
	}
}
