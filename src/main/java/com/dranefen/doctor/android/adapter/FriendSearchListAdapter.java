/*
 * Shows doctor search results, each row with a name, a hospital and department line, an avatar and
 * an add-friend button. Tapping the button builds a friend-request message and sends it with
 * ApiModel.sendMsg on a background AsyncTask. The button is disabled while the request is sending.
 * It stays disabled as sent on status 1, and any other result makes it clickable again.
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
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.DocSearchItem;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表适配器
 * 
 */
public class FriendSearchListAdapter extends BaseImageListAdapter {

	public FriendSearchListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			// The row is inflated without a parent, and its views are cached in the holder in the
			// tag.
			convertView = mInflater.inflate(R.layout.listitem_search_friend, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.search_item_name);
			holder.mInfo = (TextView) convertView.findViewById(R.id.search_item_info);
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.search_item_avatar);
			holder.mButtonAdd = (Button) convertView.findViewById(R.id.search_btn_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DocSearchItem doc = (DocSearchItem) getItem(position);
		holder.mName.setText(doc.getUSERNAME());
		holder.mInfo.setText(doc.getHOSPITAL() + " "
				+ doc.getDEPARTMENT());
		// The listener is reset on every bind so that it captures the doctor for this row. The
		// button's text and enabled state are reset too, so a recycled row starts addable.
		holder.mButtonAdd.setEnabled(true);
		holder.mButtonAdd.setText("加好友");
		holder.mButtonAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Button btn = (Button) v;
				// The payload has the form {"Data":{"MTYPE":4,"MTO":<target user
				// ID>,"CONTENT":<current user's name>+"申请您为好友"}}. The sender's name is read from
				// BaseApplication's current user at click time.
				JSONObject data = new JSONObject();
				final JSONObject dataSend = new JSONObject();
				try {
					data.put("MTYPE", 4);
					data.put("MTO", doc.getUSERID());
					data.put("CONTENT", BaseApplication.getInstance().mCurrentUser
							.getUSERNAME() + "申请您为好友");// 消息内容
					dataSend.put("Data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// onPreExecute runs on the UI thread before the background work. Disabling the
				// button there blocks a second tap from sending a duplicate request.
				new AsyncTask<Void, Void, Msg>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						btn.setEnabled(false);
						btn.setText("发送中");
					}

					@Override
					protected Msg doInBackground(Void... arg0) {
						Msg msg = new Msg();
						// The network call runs off the UI thread, and its Msg is handed to
						// onPostExecute on the UI thread.
						return new ApiModel().sendMsg(dataSend);
					}

					@Override
					protected void onPostExecute(Msg result) {
						super.onPostExecute(result);
						// Only status 1 leaves the button disabled with the sent label. Any other
						// status restores the original enabled "加好友" state so the user can retry.
						if (result.status == 1) {
							btn.setText("已发送");
						} else {
							btn.setEnabled(true);
							btn.setText("加好友");
						}
					};

				}.execute();
			}
		});
		// The avatar path goes to the inherited image loader, and the third argument follows
		// mBusy.
		String savedFilePath = doc.getPIC();
		if (mBusy) {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, true,100,100);
		} else {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, false,100,100);
		}
		return convertView;
	}

	class ViewHolder {
		TextView mName;
		TextView mInfo;
		ImageView mAvatar;
		Button mButtonAdd;

	}

}
