/*
 * Binds patient search results to rows, each with an invite button for follow-up. The button state
 * is chosen from two application-wide collections: mYQSFMap, holding patients already sent an
 * invitation, and mSuiFang, holding patients already followed. Clicking invite sends a type-7
 * message through ApiModel.sendMsg on a background task. On success the patient is recorded in
 * mYQSFMap, so later binds keep showing the sent state.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.PatientSearchItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientSearchListAdapter extends BaseImageListAdapter {

	public PatientSearchListAdapter(BaseApplication application,
			Context context, List<? extends Entity> datas) {
		super(application, context, datas);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.listitem_search_patient,
					null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView
					.findViewById(R.id.search_item_name);
			holder.mInfo = (TextView) convertView
					.findViewById(R.id.search_item_info);
			holder.mAvatar = (CircleImageView) convertView
					.findViewById(R.id.search_item_avatar);
			holder.mButtonAdd = (BootstrapButton) convertView
					.findViewById(R.id.search_btn_add);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PatientSearchItem pt = ((PatientSearchItem) getItem(position));
		holder.mName.setText(pt.getUSERNAME());
		holder.mInfo.setText(pt.getADDRESS());
		boolean mflag = false;
		// Scans mSuiFang in order for an entry with a matching USERID and stops at the first
		// match.
		for (int i = 0; i < BaseApplication.getInstance().mSuiFang.size(); i++) {
			if (BaseApplication.getInstance().mSuiFang.get(i).getUSERID()
					.equals(pt.getUSERID())) {
				mflag = true;
				break;
			}
		}

		// A sent invitation takes precedence over an existing follow-up. A patient in mYQSFMap
		// shows "已发送" in primary style; a patient found only in mSuiFang shows "已随访" in danger
		// style; anyone else gets the enabled invite button.
		if (BaseApplication.getInstance().mYQSFMap.containsKey(pt.getUSERID())) {
			holder.mButtonAdd.setText("已发送");
			holder.mButtonAdd.setEnabled(false);
			holder.mButtonAdd.setBootstrapType("primary");
		} else if (mflag) {
			holder.mButtonAdd.setText("已随访");
			holder.mButtonAdd.setEnabled(false);
			holder.mButtonAdd.setBootstrapType("danger");
		} else {
			holder.mButtonAdd.setText("邀请");
			holder.mButtonAdd.setEnabled(true);
			holder.mButtonAdd.setBootstrapType("primary");
		}
		// A new listener is set on each bind and captures the current pt, so a click invites this
		// row's patient.
		holder.mButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final BootstrapButton btn = ((BootstrapButton) v);
				JSONObject data = new JSONObject();
				final JSONObject dataSend = new JSONObject();
				try {
					data.put("MTYPE", 7);
					data.put("MTO", pt.getUSERID());
					// The message content is the current doctor's user name followed by the
					// invitation text.
					data.put("CONTENT", BaseApplication.getInstance().mCurrentUser
							.getUSERNAME() + "医生邀请您加入随访");

					dataSend.put("Data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				new AsyncTask<Void, Void, Msg>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The button is disabled while the request runs so the invitation cannot
						// be sent twice from this button.
						btn.setEnabled(false);
						btn.setText("发送中");
					}

					@Override
					protected Msg doInBackground(Void... params) {
						Msg msg = new Msg();
						msg = new ApiModel().sendMsg(dataSend);
						return msg;
					}

					@Override
					protected void onPostExecute(Msg result) {
						super.onPostExecute(result);
						// 判断返回的状态
						if (result.status == 1) {
							// On success the button stays disabled, and the mYQSFMap entry keeps
							// it in the sent state on later binds; on failure it is re-enabled for
							// another try.
							btn.setText("已发送");
							BaseApplication.getInstance().mYQSFMap.put(
									pt.getUSERID(), true);
						} else {
							btn.setEnabled(true);
							btn.setText("邀  请");
						}
					}

				}.execute();

			}
		});

		// A null gender falls back to the male default avatar, as does "男"; any other value uses
		// the female one. The loader then fetches PIC.
		if (pt.getGENDER() == null) {
			holder.mAvatar.setImageResource(R.drawable.touxiang_m);
		} else if (pt.getGENDER().equals("男")) {
			holder.mAvatar.setImageResource(R.drawable.touxiang_m);
		} else {
			holder.mAvatar.setImageResource(R.drawable.touxiang_f);
		}
		String savedFilePath = pt.getPIC();
		if (mBusy) {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, true, 100,
					100);
		} else {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, false,
					100, 100);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		CircleImageView mAvatar; // 头像
		TextView mName; // 姓名
		TextView mInfo; // 信息
		BootstrapButton mButtonAdd;
	}
}
