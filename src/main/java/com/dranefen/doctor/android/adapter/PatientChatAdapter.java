/*
 * Binds chat-list entries to rows showing the patient's display name, latest message, its time and
 * an unread badge. getView reads PatientChatListItem fields. The latest time, stored in seconds,
 * is shifted by eight hours and converted to milliseconds, and CompareTime then decides between an
 * hour-and-minute string and the default date format. Binding an item with IsRead 1 also clears
 * that item's count.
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
import com.dranefen.doctor.android.entity.PatientChatListItem;
import com.dranefen.doctor.android.util.DateUtils;
import com.dranefen.doctor.android.view.EmoticonsTextView;
import com.dranefen.doctor.android.view.HandyTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PatientChatAdapter extends BaseImageListAdapter {

	public PatientChatAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_patient_chat,
					null);

			ViewHolder holder = new ViewHolder();
			holder.mCount = (HandyTextView) convertView
					.findViewById(R.id.patient_chat_item_count);
			holder.mName = (TextView) convertView
					.findViewById(R.id.patient_chat_item_name);
			holder.mMsg = (EmoticonsTextView) convertView
					.findViewById(R.id.patient_chat_item_msg);
			holder.mTime = (TextView) convertView
					.findViewById(R.id.patient_chat_item_time);
			holder.mAvatar = (ImageView) convertView
					.findViewById(R.id.patient_chat_item_avatar);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		PatientChatListItem patient = (PatientChatListItem) getItem(position);

		// A null or blank nickname falls back to the user name.
		if(patient.getmNickname() == null || patient.getmNickname().trim().length() == 0) {
			holder.mName.setText(patient.getUserName());
		} else {
			holder.mName.setText(patient.getmNickname());
		}
		holder.mMsg.setText(patient.getLatestMsg());
		// A latest time of 0 leaves the time text empty. Otherwise the value is converted before
		// formatting; for example, 1000 seconds becomes (1000 + 28800) * 1000 = 29,800,000
		// milliseconds.
		if (patient.getLatestTime() == 0) {
			holder.mTime.setText("");
		} else {
			if (this.CompareTime((patient.getLatestTime() + 8 * 3600) * 1000)) {
				holder.mTime.setText(DateUtils
						.getHHMMTimeStr((patient.getLatestTime() + 8 * 3600) * 1000));
			} else {
				holder.mTime
						.setText(DateUtils.getDefaultTimeStr((patient.getLatestTime() + 8 * 3600) * 1000));
			}
		}
		// Read items hide the badge and zero the entity's own count, so the count stays 0 on later
		// binds. Unread items show the count as text capped at "99+": for example, 42 shows "42"
		// and 150 shows "99+".
		if (patient.getIsRead() == 1) {
			holder.mMsg.setTextColor(mContext.getResources().getColor(
					R.color.font_value));
			holder.mCount.setVisibility(View.INVISIBLE);
			patient.setCount(0);
		} else {
			holder.mMsg.setTextColor(mContext.getResources().getColor(
					R.color.red));
			holder.mCount
					.setText(patient.getCount() > 99 ? "99+" : (patient
							.getCount() + ""));
			holder.mCount.setVisibility(View.VISIBLE);
		}

		String savedFilePath = patient.getAvatar();
		// Gender "m" or "男" picks the male default avatar and anything else the female one, before
		// the loader fetches the avatar path. getGender must not return null here, because equals
		// is called on it.
		if (patient.getGender().equals("m")|| patient.getGender().equals("男")) {
			holder.mAvatar.setImageResource(R.drawable.touxiang_m);
		} else {
			holder.mAvatar.setImageResource(R.drawable.touxiang_f);
		}
		if (mBusy) {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, true, 100,
					100);
		} else {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, false,
					100, 100);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mAvatar; // 头像
		TextView mTime; // 时间
		TextView mName; // 姓名
		EmoticonsTextView mMsg;// 聊天消息
		HandyTextView mCount;// 未读条目
	}
	
	/**
	 * Returns true when time, in milliseconds, is at or after 08:00:00 today in the device's
	 * default time zone. It builds that boundary by formatting today's date, appending the clock
	 * time and parsing the result back. If parsing fails, dt stays 0, so any non-negative time
	 * counts as today.
	 */
	private boolean CompareTime(long time) {
		long dt = 0;

		DateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {

			Date dt2 = sdf.parse(datef.format(cal.getTime()) + " 08:00:00");

			dt = dt2.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (dt <= time) {
			return true;
		} else {
			return false;
		}
	}
}
