/*
 * Binds DiscussGroupListItem rows to a recycled row layout: title, last message, time, unread
 * badge, and a default avatar chosen by caseType, followed by an asynchronous avatar load. In
 * select mode a checkbox column is shown. A row tap then toggles the item in the shared selection
 * list stored under key "0" in BaseApplication.mShareMap, moves the counter on
 * mTransmitArticalActivity by one, and rebinds every row. Checkbox state is recomputed from that
 * shared list on each bind, so recycled rows don't keep old checks.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.util.DateUtils;
import com.dranefen.doctor.android.view.HandyTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 同行首页的对话列表：讨论组（caseType 0 病患、1 话题）和医生单聊（caseType 2）。
 * 选择模式下（转发文章），选中项放在 BaseApplication mShareMap 的 "0" 中，并更新
 * TransmitArticalActivity 的计数。
 */
public class CommunityChatAdapter extends BaseImageListAdapter {

	/**
	 * Changed by setSelectLayoutVisible and read only in getView, so the change shows once rows
	 * are rebound.
	 */
	private boolean mSelectLayoutVisibale = false;

	public CommunityChatAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_patient_chat, null);

			ViewHolder holder = new ViewHolder();
			holder.mCount = (HandyTextView) convertView.findViewById(R.id.patient_chat_item_count);
			holder.mName = (TextView) convertView.findViewById(R.id.patient_chat_item_name);
			holder.mMsg = (TextView) convertView.findViewById(R.id.patient_chat_item_msg);
			holder.mTime = (TextView) convertView.findViewById(R.id.patient_chat_item_time);
			holder.mIscor = (TextView) convertView.findViewById(R.id.patient_chat_item_iscor);
			holder.mAvatar = (ImageView) convertView.findViewById(R.id.patient_chat_item_avatar);
			holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.selector_layout);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.patient_chat_item_select);
			// The checkbox ignores its own clicks; only the row listener flips it, which keeps the
			// shared list and the counter in step with what is shown.
			holder.mCheckBox.setClickable(false);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (mSelectLayoutVisibale) {
			holder.selectLayout.setVisibility(View.VISIBLE);
		} else {
			holder.selectLayout.setVisibility(View.GONE);
		}
		// mIscor is hidden in every row this adapter binds.
		holder.mIscor.setVisibility(View.INVISIBLE);

		final DiscussGroupListItem item = (DiscussGroupListItem) getItem(position);

		// 选中状态取自共享的选择列表
		List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>) BaseApplication.getInstance().mShareMap.get("0");
		if (tempList == null) {
			tempList = new ArrayList<DiscussGroupListItem>();
		}
		// Membership uses List.contains, i.e. the item's equals; a missing shared list counts as
		// nothing selected.
		holder.mCheckBox.setChecked(tempList.contains(item));

		// Title rule: patient info for caseType 0, topic title for 1, and doctor name for any
		// other value.
		if (item.getCaseType() == 0) {
			holder.mName.setText(item.getPatientInfo());
		} else if (item.getCaseType() == 1) {
			holder.mName.setText(item.getTitle());
		} else {
			holder.mName.setText(item.getDocName());
		}

		holder.mMsg.setText(item.getLatestMsg());
		// A time of 0 leaves the field blank. Otherwise, for example, a stored 1000 becomes (1000
		// + 28800) * 1000 = 29,800,000 ms.
		if (item.getLatestTime() == 0) {
			holder.mTime.setText("");
		} else {
			// 保存的时间是秒，并减去了 28800（8小时），显示时加回
			long time = (item.getLatestTime() + 28800) * 1000;
			// Times at or after 08:00 today show only hours and minutes; earlier times use
			// DateUtils' default format.
			if (CompareTime(time)) {
				holder.mTime.setText(DateUtils.getHHMMTimeStr(time));
			} else {
				holder.mTime.setText(DateUtils.getDefaultTimeStr(time));
			}
		}

		if (item.getIsRead() == 1) {
			holder.mMsg.setTextColor(mContext.getResources().getColor(R.color.font_value));
			holder.mCount.setVisibility(View.INVISIBLE);
			// Binding a read row also resets the item's count to 0, so drawing changes the model.
			item.setCount(0);
		} else {
			holder.mMsg.setTextColor(mContext.getResources().getColor(R.color.red));
			// Counts above 99 show as "99+": 150 shows "99+", and 42 shows "42".
			holder.mCount.setText(item.getCount() > 99 ? "99+" : item.getCount() + "");
			holder.mCount.setVisibility(View.VISIBLE);
		}

		// 默认头像
		if (item.getCaseType() == 0) {
			// Gender "m" or "男" gives the male default avatar; any other value gives the female
			// one.
			if (item.getGender().equals("m") || item.getGender().equals("男")) {
				holder.mAvatar.setImageResource(R.drawable.touxiang_m);
			} else {
				holder.mAvatar.setImageResource(R.drawable.touxiang_f);
			}
		} else if (item.getCaseType() == 1) {
			holder.mAvatar.setImageResource(R.drawable.owntopic);
		} else {
			holder.mAvatar.setImageResource(R.drawable.touxiang_1);
		}
		// The default avatar set above stays visible until the loader replaces it, and the base
		// adapter's mBusy flag is passed along.
		mImageLoader.DisplayImage(item.getAvatar(), holder.mAvatar, mBusy, 100, 100);

		if (mSelectLayoutVisibale) {
			// The listener captures this row's item, but it reads the checkbox from the clicked
			// view's tag.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CheckBox checkBox = ((ViewHolder) v.getTag()).mCheckBox;
					checkBox.setChecked(!checkBox.isChecked());
					// Re-reads the shared list at click time and puts it back under "0", which
					// creates the entry on the first selection.
					List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>) BaseApplication.getInstance().mShareMap.get("0");
					if (tempList == null) {
						tempList = new ArrayList<DiscussGroupListItem>();
					}
					if (checkBox.isChecked()) {
						tempList.add(item);
						BaseApplication.getInstance().mTransmitArticalActivity.count++;
					} else {
						tempList.remove(item);
						BaseApplication.getInstance().mTransmitArticalActivity.count--;
					}
					BaseApplication.getInstance().mShareMap.put("0", tempList);
					// setRightCount is called after the counter changes so that activity's header
					// shows the new count.
					BaseApplication.getInstance().mTransmitArticalActivity.setRightCount();
					// Rebinds every row so all checkboxes match the updated shared list.
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		HandyTextView mCount;
		TextView mName;
		TextView mMsg;
		TextView mTime;
		ImageView mAvatar;
		CheckBox mCheckBox;
		RelativeLayout selectLayout;
		TextView mIscor;
	}

	public void setSelectLayoutVisible(boolean b) {
		this.mSelectLayoutVisibale = b;
	}

	/**
	 * 是否是今天8点以后的时间（毫秒），是则只显示时分
	 */
	private boolean CompareTime(long time) {
		// Builds today's date as text, appends " 08:00:00" and parses it in the default time zone
		// to get the cutoff in ms. If parsing failed, dt would stay 0 and every positive time
		// would count as today. For example, with the cutoff at 08:00 today, a message at 07:59
		// shows the full date.
		long dt = 0;
		DateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			dt = sdf.parse(datef.format(cal.getTime()) + " 08:00:00").getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt <= time;
	}
}
