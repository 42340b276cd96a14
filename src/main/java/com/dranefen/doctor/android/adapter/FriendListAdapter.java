/*
 * Binds the added friends to rows showing the name, hospital, department, patient count,
 * discussion count and avatar. The rows are grouped under first-letter headers. A header letter
 * and its divider appear only on the first row of each run of equal FIRSTLETTER values in mDatas.
 * The grouping is therefore correct only when the list is sorted by that letter.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.FriendListItem;

import java.util.List;

/**
 * 已添加好友列表适配器
 * 
 */
public class FriendListAdapter extends BaseImageListAdapter {

	public FriendListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			// The row is inflated without a parent, and the eight child views are cached in the
			// holder.
			convertView = mInflater.inflate(R.layout.listitem_friend, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView
					.findViewById(R.id.friend_item_name);
			holder.mAvatar = (ImageView) convertView
					.findViewById(R.id.friend_item_avatar);
			holder.mHos = (TextView) convertView
					.findViewById(R.id.friend_item_hos);
			holder.mDepartment = (TextView) convertView
					.findViewById(R.id.friend_item_dep);
			holder.mAlpha = (TextView) convertView
					.findViewById(R.id.friend_item_alpha);
			holder.mPtCount = (TextView) convertView
					.findViewById(R.id.friend_item_count);
			holder.mTvDiscussCount = (TextView) convertView
					.findViewById(R.id.friend_item_discuss_count);
			holder.divider = convertView.findViewById(R.id.devide1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FriendListItem friend = (FriendListItem) getItem(position);
		holder.mName.setText(friend.getUserName());
		holder.mDepartment.setText(friend.getDEPARTMENT());
		holder.mHos.setText(friend.getHOSPITAL());
		holder.mPtCount.setText(friend.getPATIENTSCOUNT());
		holder.mTvDiscussCount.setText(friend.getPUBLICDISCOUNT());
		String savedFilePath = friend.getPic();
		// The default avatar is set before the loader call, so a recycled row does not keep the
		// previous friend's picture in the meantime.
		holder.mAvatar.setImageResource(R.drawable.touxiang_1);

		if (mBusy) {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, true,100,100);
		} else {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar,false,100,100);
		}
		
		// 显示字母
		String currentStr = ((FriendListItem) mDatas.get(position))
				.getFIRSTLETTER();
		String previewStr;
		// Row 0 has no predecessor, so it is compared with " " and gets a header unless its own
		// letter is " ".
		if ((position - 1) >= 0) {
			previewStr = ((FriendListItem) mDatas.get(position - 1))
					.getFIRSTLETTER();
		} else {
			previewStr = " ";
		}
		// For the letters A, A, B, headers appear on rows 0 and 2 only. The letter and divider are
		// shown or hidden together, and both branches set visibility because rows are recycled.
		if (!previewStr.equals(currentStr)) {
			holder.mAlpha.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.mAlpha.setText(currentStr);
		} else {
			holder.mAlpha.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView mName;
		TextView mHos;
		View divider;
		TextView mDepartment;
		ImageView mAvatar;
		TextView mAlpha;
		TextView mPtCount;
		TextView mTvDiscussCount;
	}

}
