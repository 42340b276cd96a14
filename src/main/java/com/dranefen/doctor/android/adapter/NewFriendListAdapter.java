/*
 * Binds friend-invitation push messages to list rows and lets the user answer a received
 * invitation from its row. getView reads each PushMsg and its PushData, and mType picks the mode:
 * 2 shows a read-only state label, while 1 shows add and refuse buttons as long as the invitation
 * is unanswered. Both buttons share one click listener, which posts a reply through
 * ApiModel.sendMsg on a background task. On success it marks the matching entries in the
 * application's received-invite list as answered and redraws the list, so the next bind can show a
 * label instead of buttons.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendListAdapter extends BaseImageListAdapter {
	public NewFriendListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas,int type) {
		super(application, context, datas,type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. A new row is inflated and its child views cached in a ViewHolder tag
		// once, and later binds reuse those cached views, so every bind below must set each view's
		// text and visibility again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_new_friend, null);
			holder = new ViewHolder();
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.mTvName = (TextView) convertView.findViewById(R.id.name);
			holder.mTvInfo = (TextView) convertView.findViewById(R.id.info);
			holder.mBtnAdd = (Button) convertView.findViewById(R.id.add);
			holder.mBtnRefuse = (Button) convertView.findViewById(R.id.refuse);
			holder.mState = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final PushMsg friend = ((PushMsg) getItem(position));
		PushData mData = friend.getData();

		holder.mTvName.setText(mData.getFROMUSERNAME());
		// The info line is the sender's hospital and department joined by a single space.
		holder.mTvInfo.setText(mData.getFROMHOSPITAL() + " "
				+ mData.getFROMDEPARTMENT());

		// The default avatar is set first, then the loader is asked for PIC at 100 by 100; the
		// busy flag from the base adapter is passed through unchanged.
		holder.mAvatar.setImageResource(R.drawable.touxiang_1);
		String savedFilePath = mData.getPIC();

		if (mBusy) {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, true, 100,
					100);
		} else {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, false, 100,
					100);
		}
		
		// Refuse is shown only for mType 1 with ISPROMISE neither 1 nor 0, that is, an unanswered
		// invitation. For example, mType 1 with ISPROMISE 2 shows it, while ISPROMISE 0, or any
		// item in mType 2, hides it.
		holder.mBtnRefuse.setVisibility(mType == 1 && friend.getISPROMISE() != 1 && friend.getISPROMISE() != 0 ? View.VISIBLE : View.GONE);
		// ISPROMISE 1 means accepted and 0 refused; any other value is treated as still waiting
		// for an answer.
		if(mType == 2) {
			holder.mBtnAdd.setVisibility(View.GONE);
			holder.mState.setVisibility(View.VISIBLE);
			if (friend.getISPROMISE() == 1) {
				holder.mState.setText("已接受");
				holder.mState.setTextColor(mContext.getResources()
						.getColor(R.color.main_blue));
				holder.mState.setBackground(BaseApplication.getInstance()
						.getResources()
						.getDrawable(
								R.drawable.bg_textview_accept));
			} else if (friend.getISPROMISE() == 0) {
				holder.mState.setText("已拒绝");
				holder.mState.setTextColor(mContext.getResources().getColor(
						R.color.red));
				holder.mState.setBackground(BaseApplication.getInstance()
						.getResources().getDrawable(R.drawable.bg_textview_normal));
			} else {
				holder.mState.setText("等待回应");
				holder.mState.setBackground(BaseApplication.getInstance()
						.getResources().getDrawable(R.drawable.bg_textview_normal));
				holder.mState.setTextColor(mContext.getResources().getColor(
						R.color.font_value));
			}
		} else if(mType == 1) {
			holder.mBtnAdd.setVisibility(View.VISIBLE);
			holder.mState.setVisibility(View.GONE);
			if (friend.getISPROMISE() == 1) {
				holder.mBtnAdd.setVisibility(View.GONE);
				holder.mState.setVisibility(View.VISIBLE);
				holder.mState.setText("已同意");
				holder.mState.setTextColor(mContext.getResources()
						.getColor(R.color.main_blue));
				holder.mState.setBackground(BaseApplication.getInstance()
						.getResources()
						.getDrawable(
								R.drawable.bg_textview_accept));
			} else if (friend.getISPROMISE() == 0) {
				holder.mBtnAdd.setVisibility(View.GONE);
				holder.mState.setVisibility(View.VISIBLE);
				holder.mState.setText("已拒绝");
				holder.mState.setTextColor(mContext.getResources().getColor(
						R.color.red));
				holder.mState.setBackground(BaseApplication.getInstance()
						.getResources().getDrawable(R.drawable.bg_textview_normal));
			} else {
				// A pending item gets both buttons enabled again, since a send made for an earlier
				// item shown in this recycled row may have left them disabled.
				holder.mBtnAdd.setVisibility(View.VISIBLE);
				holder.mState.setVisibility(View.GONE);
				holder.mBtnAdd.setText("同意");
				holder.mBtnAdd.setEnabled(true);
				holder.mBtnRefuse.setEnabled(true);
			}
		}
		// A fresh listener on every bind replaces the one from the row's previous item, so the
		// click acts on the current item.
		// 同意与拒绝共用一个监听：拒绝时回复 IsPromise 0
		View.OnClickListener reply = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Mode 2 rows are view-only, so clicks there do nothing even though the
						// listener is attached.
						if (mType != 2) {
							final Button btn = ((Button) v);
							// The clicked button's id picks the answer: the refuse button sends 0,
							// and the add button sends 1.
							final int promise = v.getId() == R.id.refuse ? 0 : 1;
							
							JSONObject data = new JSONObject();
							final JSONObject dataSend = new JSONObject();
							try {
								// The reply goes to the inviter (FROM), with the invitation's MID
								// and CDATE copied back, MTYPE 5 and MSTATE 0.
								data.put("MID",friend.getData().getMID());
								data.put("MTYPE",5);
								data.put("MTO",friend.getData().getFROM());
								data.put("CDATE",friend.getData().getCDATE());
								data.put("MSTATE",0);
								dataSend.put("Data", data);
								// IsPromise 1 marks the reply as an acceptance, 0 a refusal.
								dataSend.put("IsPromise", promise);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							new AsyncTask<Void, Void, Msg>() {
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									// Disabled before the request starts to stop repeat sends;
									// enabled again on failure.
									btn.setEnabled(false);
									showCustomToast("已经发送请求");
								}

								@Override
								protected Msg doInBackground(Void... params) {
									Msg msg = new Msg();
									// Runs off the UI thread; the returned status and msg drive
									// onPostExecute.
									msg = new ApiModel().sendMsg(dataSend);

									return msg;
								}

								@Override
								protected void onPostExecute(Msg result) {
									super.onPostExecute(result);

									// 判断返回的状态
									if (result.status == 1) {
										showCustomToast(promise == 1 ? "添加好友成功" : "已拒绝邀请");
										// Sets the application-wide needRefreshForFriends flag. It
										// then updates every entry in the received-invite
										// fragment's list whose MID matches this message:
										// ISPROMISE becomes the answer, and MPROSTATE becomes 3
										// for accept or 4 for refuse.
										mApplication.needRefreshForFriends = true;
										for(int i = 0;i < mApplication.mMyReceiveInviteFragment.mReceives.size();i++) {
											if(mApplication.mMyReceiveInviteFragment.mReceives.get(i).getData().getMID().equals(friend.getData().getMID())) {
												mApplication.mMyReceiveInviteFragment.mReceives.get(i).setISPROMISE(promise);
												mApplication.mMyReceiveInviteFragment.mReceives.get(i).setMPROSTATE(promise == 1 ? 3 : 4);
											}
										}
										// Redrawing rebinds the rows, so any row whose item now
										// has ISPROMISE 0 or 1 shows the matching label instead of
										// buttons.
										notifyDataSetChanged();
										notifyDataSetInvalidated();
									} else {
										// On failure only the clicked button is re-enabled, so the
										// user can retry, and the server's message is shown.
										btn.setEnabled(true);
										MyToast.showCustomToast(result.msg);
									}
								}
							}.execute();
						}
					}
				};
		holder.mBtnAdd.setOnClickListener(reply);
		holder.mBtnRefuse.setOnClickListener(reply);
		
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		ImageView mAvatar; // 头像
		TextView mTvName; // 姓名
		TextView mTvInfo; // 信息
		Button mBtnAdd;
		Button mBtnRefuse;
		TextView mState;
	}

}
