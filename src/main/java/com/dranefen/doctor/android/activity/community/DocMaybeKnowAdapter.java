/*
 * Shows suggested doctors with their avatar, name, hospital and department, plus an add button for
 * sending each one a friend invitation. The button's label and selected state come from the
 * application-wide mySendList: a row whose user id matches a sent message's MTO shows the re-add
 * label. A click builds a JSON message, sends it through ApiModel on a background thread, and on
 * success updates a per-user invitation file and restyles the button. The file's contents go
 * through addMySendInvite before being written back.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DocMaybeKnowAdapter extends BaseImageListAdapter {

	public DocMaybeKnowAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final FriendListItem people = (FriendListItem) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_doc_known, null);
			holder = new ViewHolder();
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.friend_item_name);
			holder.mTvHos = (TextView) convertView
					.findViewById(R.id.friend_item_hos);
			holder.mTvDep = (TextView) convertView
					.findViewById(R.id.friend_item_dep);
			holder.mIVPic = (ImageView) convertView
					.findViewById(R.id.friend_item_avatar);
			holder.mAddBtn = (Button) convertView.findViewById(R.id.add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String savedFilePath = people.getPIC();
		// The placeholder is set before the image load, so a recycled row does not keep the
		// previous doctor's avatar while the new one loads.
		holder.mIVPic.setImageResource(R.drawable.touxiang_1);
		mImageLoader.DisplayImage(savedFilePath, holder.mIVPic, false, 100, 100);
		holder.mTvName.setText(people.getUSERNAME());
		holder.mTvHos.setText(people.getHOSPITAL());
		holder.mTvDep.setText(people.getDEPARTMENT());

		boolean isEXIST = false;
		// A linear scan of the invitations already sent; the first match is enough to mark this
		// row as invited.
		for (int i = 0; i < BaseApplication.getInstance().mySendList.size(); i++) {
			if (BaseApplication.getInstance().mySendList.get(i).getData()
					.getMTO().equals(people.getUserId())) {
				isEXIST = true;
				break;
			}
		}
		if (isEXIST) {
			holder.mAddBtn.setText("再次添加");
			holder.mAddBtn.setTextSize(14);
			holder.mAddBtn.setSelected(true);
		} else {
			holder.mAddBtn.setText("添加");
			holder.mAddBtn.setTextSize(17);
			holder.mAddBtn.setSelected(false);
		}

		// The listener is replaced on every bind, so it always captures this position's item
		// rather than the one a recycled view last showed.
		holder.mAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final JSONObject data = new JSONObject();
				final JSONObject dataSend = new JSONObject();
				final Button btn = (Button) v;

				try {
					data.put("MTYPE", 4);
					// MTO holds a JSON array encoded as a string rather than a nested array; for
					// user id 42 the value is the text ["42"].
					data.put("MTO", "[\"" + people.getUserId() + "\"]");

					dataSend.put("Data", data);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// 发送邀请----------------------
				new AsyncTask<Void, Void, Msg>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}

					@Override
					protected Msg doInBackground(Void... params) {
						Msg result = new Msg();
						return new ApiModel().sendMsg(dataSend);
					}

					@Override
					protected void onPostExecute(Msg result) {
						super.onPostExecute(result);
						// Only status 1 counts as success; any other status shows the failure
						// toast and leaves the file and button unchanged.
						if (result.status == 1) {
							MyToast.showCustomToast("邀请发送成功");
							// The file name is keyed by the current user's id, so each account on
							// the device keeps its own list of sent invitations.
							String fileName = BaseApplication.getInstance().mCurrentUser
									.getUSERID() + "_mysendlist";
							String content = FileUtils.readTxtFile(mContext,
									fileName);
							List<PushMsg> listData = new ArrayList<PushMsg>();
							Type type = new TypeToken<List<PushMsg>>() {
							}.getType();
							// If the file is absent, content is null and the list starts empty;
							// malformed JSON is logged and the empty list is kept.
							if (content != null) {
								try {
									listData = new Gson().fromJson(content,
											type);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
								}
							}

							PushMsg msg = new PushMsg();
							PushData data = new PushData();
							data.setFROMDEPARTMENT(people.getDEPARTMENT());
							data.setFROMHOSPITAL(people.getHOSPITAL());
							data.setFROMUSERNAME(people.getUserName());
							data.setFROMPIC(people.getPIC());
							// The record is addressed with getUSERID() and tagged with the current
							// user as sender; the scan in getView compares the stored MTO against
							// getUserId().
							data.setMTO(people.getUSERID());
							data.setMFROM(mApplication.mCurrentUser.getUSERID());
							msg.setData(data);
							mApplication.addMySendInvite(listData, msg);

							// The whole list is serialized again and overwrites the file, so the
							// file always holds the full list rather than appended fragments.
							content = new Gson().toJson(listData);
							FileUtils.writeTxtFile(mContext, fileName, content);

							// The clicked button is restyled directly, so the row shows the re-add
							// state without waiting for the list to redraw.
							btn.setText("再次添加");
							btn.setTextSize(14);
							btn.setSelected(true);
						} else {
							MyToast.showCustomErrorToast("发送邀请失败");
						}
					}
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView mTvName;
		TextView mTvHos;
		TextView mTvDep;
		ImageView mIVPic;
		Button mAddBtn;
	}
}
