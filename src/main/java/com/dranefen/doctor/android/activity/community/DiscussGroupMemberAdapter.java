/*
 * Adapter that turns a list of user ID strings into member cells, each showing an avatar and a
 * name. Names and pictures are not in the list itself but are looked up in state held by
 * BaseApplication. With an empty mTID they come from the mDiscussMembers_Info list, otherwise from
 * mGroupMemberInfo keyed by mTID. The current user's own entry always comes from mCurrentUser. An
 * "addmember" entry renders the add button instead of a person.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseArrayListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DiscussGroupMemberAdapter extends BaseArrayListAdapter<String> {

	protected ImageLoader mImageLoader;
	/**
	 * Each adapter creates its own ImageLoader, after the superclass constructor has run.
	 */
	public DiscussGroupMemberAdapter(Context context, List<String> datas) {
		super(context, datas);
		mImageLoader = new ImageLoader(mContext,10,1);
	}
	
	/**
	 * The TID given here becomes mTID. In getView, an empty mTID selects the discussion lookup and
	 * any other value selects the group map.
	 */
	public DiscussGroupMemberAdapter(Context context, List<String> datas,String TID) {
		super(context, datas,TID);
		mImageLoader = new ImageLoader(mContext,10,1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Standard view recycling: inflate and build a holder only for a new row, otherwise reuse
		// the holder stored as the view's tag.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.listitem_discussmember, null);
			viewHolder = new ViewHolder();
			viewHolder.mIvImage = (CircleImageView)convertView.findViewById(R.id.discuss_doc_pic);
			viewHolder.mTvNmae = (TextView)convertView.findViewById(R.id.discuss_doc_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// These defaults stand when no member matches, so an unknown ID shows a blank name and no
		// picture URL.
		String mUserId = "";
		String mUserName = "";
		String mUserPic = null;
		
		mUserId = mDatas.get(position);
		if(mTID.length()==0){
			// "addmember" is a placeholder entry shown as the add button
			if(mUserId.equals("addmember")){
				viewHolder.mTvNmae.setText("添加");
				viewHolder.mIvImage.setImageDrawable(BaseApplication.getInstance().getResources().getDrawable(R.drawable.add_member));
				return convertView;
			}
			
			// Linear scan of the shared member list; the first entry with a matching USERID wins.
			if(!mUserId.equals(BaseApplication.getInstance().mCurrentUser.getUSERID())){
				for (int j = 0; j < BaseApplication.getInstance().mDiscussMembers_Info.size(); j++) {
					if(BaseApplication.getInstance().mDiscussMembers_Info.get(j).getUSERID().equals(mUserId)){
						mUserPic = BaseApplication.getInstance().mDiscussMembers_Info.get(j).getPIC();
						mUserName = BaseApplication.getInstance().mDiscussMembers_Info.get(j).getUSERNAME();
						break;
					}
				}
			}else{//存放的是自个儿的信息
				mUserPic = BaseApplication.getInstance().mCurrentUser.getPIC();
				mUserName = BaseApplication.getInstance().mCurrentUser.getUSERNAME();
			}
			// The default avatar is set before loading, so a recycled view never keeps the
			// previous row's picture.
			viewHolder.mIvImage.setImageResource(R.drawable.touxiang_1);
			viewHolder.mTvNmae.setText(mUserName);
			
			mImageLoader.DisplayImage(mUserPic, viewHolder.mIvImage, false,100, 100);
			
			
		}else{
			// The add entry is checked before any member lookup and returns early, as in the
			// discussion branch.
			if(mUserId.equals("addmember")){
				viewHolder.mTvNmae.setText("添加");
				viewHolder.mIvImage.setImageDrawable(BaseApplication.getInstance().getResources().getDrawable(R.drawable.add_member));
				return convertView;
			}
			List<FriendListItem> mGroupMemberInfo = new ArrayList<FriendListItem>();
			// Members are looked up by the TID key; a TID with no entry (the group just left) keeps
			// the empty list, so the names stay blank.
			if (BaseApplication.getInstance().mGroupMemberInfo.containsKey(mTID)) {
				mGroupMemberInfo = BaseApplication.getInstance().mGroupMemberInfo.get(mTID);
			}
			// Same lookup as the discussion branch, but it scans the list for this mTID.
			if(!mUserId.equals(BaseApplication.getInstance().mCurrentUser.getUSERID())){
				for (int j = 0; j < mGroupMemberInfo.size(); j++) {
					if(mGroupMemberInfo.get(j).getUSERID().equals(mUserId)){
						mUserPic = mGroupMemberInfo.get(j).getPIC();
						mUserName = mGroupMemberInfo.get(j).getUSERNAME();
						break;
					}
				}
			}else{
				mUserPic = BaseApplication.getInstance().mCurrentUser.getPIC();
				mUserName = BaseApplication.getInstance().mCurrentUser.getUSERNAME();
			}
			viewHolder.mIvImage.setImageResource(R.drawable.touxiang_1);
			viewHolder.mTvNmae.setText(mUserName);
			mImageLoader.DisplayImage(mUserPic, viewHolder.mIvImage, false,100, 100);
		}
		
		return convertView;
	}
	
	
	/**
	 * Holds the two child views so getView avoids repeated findViewById calls.
	 */
	class ViewHolder{
		TextView mTvNmae;
		CircleImageView mIvImage;
	}
}
