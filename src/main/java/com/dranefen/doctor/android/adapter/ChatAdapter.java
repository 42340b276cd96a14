/*
 * List adapter for chat messages. For each position, getView asks MessageItem.getInstance for an
 * item built from that Message, fills it and returns its root view, and it never reuses
 * convertView. It also holds a UserInfo for the conversation partner that callers read or change
 * through getCurrentUserInfo.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseObjectListAdapter;
import com.dranefen.doctor.android.activity.message.MessageItem;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.UserInfo;

import java.util.List;

/**
 * 聊天消息列表适配器，每行按消息类型生成一个 MessageItem
 */
public class ChatAdapter extends BaseObjectListAdapter {

	/** 聊天对象的信息（备注名、权限） */
	private UserInfo mCurrentUserInfo = new UserInfo();

	public ChatAdapter(BaseApplication application, Context context,
			List<Message> datas) {
		super(application, context, datas);
	}

	public UserInfo getCurrentUserInfo() {
		return mCurrentUserInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message msg = (Message) getItem(position);
		// A new MessageItem is made on every call, so row views are rebuilt each time the list
		// scrolls.
		MessageItem messageItem = MessageItem.getInstance(msg, mContext);
		messageItem.fillContent();
		return messageItem.getRootView();
	}
}
