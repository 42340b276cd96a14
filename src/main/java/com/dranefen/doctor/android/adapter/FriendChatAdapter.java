/*
 * Binds chat conversation entries to rows showing the contact name, the latest message, its time
 * and an avatar. The message text turns red unless the conversation is marked read. The avatar
 * path goes to the inherited image loader, with a flag that follows the adapter's mBusy state.
 */
package com.dranefen.doctor.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.FriendChatListItem;
import com.dranefen.doctor.android.util.DateUtils;

import java.util.List;

/**
 * 好友列表适配器
 * 
 */
public class FriendChatAdapter extends BaseImageListAdapter {

	public FriendChatAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			// The row is inflated without a parent, and its views are cached in a holder in the
			// tag so recycled rows skip findViewById.
			convertView = mInflater.inflate(R.layout.listitem_friend_chat, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView
					.findViewById(R.id.friend_chat_item_name);
			holder.mMsg = (TextView) convertView
					.findViewById(R.id.friend_chat_item_msg);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.friend_chat_item_time);
			holder.mAvatar = (ImageView) convertView
					.findViewById(R.id.friend_chat_item_avatar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FriendChatListItem friend = (FriendChatListItem) getItem(position);

		holder.mName.setText(friend.getUserName());
		holder.mMsg.setText(friend.getLatestMsg());

		// The latest time is stored in seconds and converted to milliseconds before DateUtils
		// formats it.
		holder.mTime.setText(DateUtils.getDefaultTimeStr(friend
				.getLatestTime() * 1000L));
		// Only getIsRead() == 1 counts as read. Any other value, 0 included, shows the message in
		// red. Both branches set a color because rows are recycled.
		if (friend.getIsRead() == 1) {
			holder.mMsg.setTextColor( mContext.getResources().getColor(R.color.font_value));
		} else {
			holder.mMsg.setTextColor( mContext.getResources().getColor(R.color.red));
		}
		String savedFilePath = friend.getAvatar();
		// The two calls differ only in the third argument, which is true while mBusy is set.
		if (mBusy) {
			mImageLoader
					.DisplayImage(savedFilePath, holder.mAvatar, true,100,100);
		} else {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, false,100,100);
		}

		return convertView;
	}

	class ViewHolder {
		TextView mName;
		TextView mMsg;
		TextView mTime;
		ImageView mAvatar;

	}

}
