package com.dranefen.doctor.android.activity.community;

import android.annotation.SuppressLint;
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
 * List adapter for discussion groups. In select mode, checked items are shared through
 * BaseApplication mShareMap under key "0", and MyDiscussionGroupActivity's counter is kept in
 * step.
 */
public class DiscussGroupAdapter extends BaseImageListAdapter{

	private boolean mSelectLayoutVisibale = false;
	public DiscussGroupAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas){
		super(application, context, datas);
	}

	public DiscussGroupAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas, int type) {
		super(application, context, datas, type);
	}

	@SuppressLint("ResourceAsColor")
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
			holder.mCheckBox = (CheckBox)convertView.findViewById(R.id.patient_chat_item_select);
			holder.mCheckBox.setClickable(false);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		if (mSelectLayoutVisibale) {
			holder.selectLayout.setVisibility(View.VISIBLE);
		} else {
			holder.selectLayout.setVisibility(View.GONE);
		}

		final DiscussGroupListItem group = (DiscussGroupListItem) getItem(position);
		
		// Check state comes from the shared selection list rather than the recycled view, so
		// reused rows don't keep a stale check.
		List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>)BaseApplication.getInstance().mShareMap.get("0");
		if(tempList == null){
			tempList = new ArrayList<DiscussGroupListItem>();
		}
		if(!tempList.contains(group)){
			holder.mCheckBox.setChecked(false);
		}else{
			holder.mCheckBox.setChecked(true);
		}
		
		if(group.getCaseType()==0){
			holder.mName.setText(group.getPatientInfo());
		}else if(group.getCaseType()==1){
			holder.mName.setText(group.getTitle());
		}
		
		holder.mMsg.setText(group.getLatestMsg());
		if(group.getLatestTime() == 0){
			holder.mTime.setText("");
		}else{
			// latestTime is in seconds. Adding 28800 s (8 h) and multiplying by 1000 gives
			// milliseconds. Example: 1000 becomes 29,800,000 ms.
			if(CompareTime((group.getLatestTime()+28800)*1000)){
				holder.mTime.setText(DateUtils.getHHMMTimeStr((group.getLatestTime()+28800)*1000));
			}else{
				holder.mTime.setText(DateUtils.getDefaultTimeStr((group.getLatestTime()+28800)*1000));
			}
		}
		if(mType == 1){
			if(group.isCor()){
				holder.mIscor.setVisibility(View.VISIBLE);
			}else{
				holder.mIscor.setVisibility(View.INVISIBLE);
			}
		}else{
			holder.mIscor.setVisibility(View.INVISIBLE);
		}
		if(group.getIsRead() == 1){
			holder.mMsg.setTextColor(mContext.getResources().getColor(R.color.font_value));
			holder.mCount.setVisibility(View.INVISIBLE);
			// Reading a row resets the item's unread count to 0 as a side effect.
			group.setCount(0);
		}else{
			holder.mMsg.setTextColor(mContext.getResources().getColor(R.color.red));
			// Counts above 99 display as "99+".
			holder.mCount.setText(group.getCount()>99?"99+":group.getCount()+"");
			holder.mCount.setVisibility(View.VISIBLE);
		}
		String savedFilePath = group.getAvatar();
		if(group.getCaseType() == 0){
			// A null gender throws here; both values "m" and "男" select the male avatar.
			if(group.getGender().equals("m")||group.getGender().equals("男")){
				holder.mAvatar.setImageResource(R.drawable.touxiang_m);
			}else{
				holder.mAvatar.setImageResource(R.drawable.touxiang_f);
			}
		}else{
			holder.mAvatar.setImageResource(R.drawable.owntopic);
		}
		// While scrolling (mBusy), the loader is told so via the flag; both calls request 100x100.
		if (mBusy) { 
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, true, 100,100);
		} else {
			mImageLoader.DisplayImage(savedFilePath, holder.mAvatar, false, 100, 100);
		}

		if(mSelectLayoutVisibale){
			convertView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ViewHolder tempHoder = (ViewHolder)v.getTag();
					CheckBox checkBox = tempHoder.mCheckBox;
					// The checkbox is not clickable itself (setClickable(false)), so the row click
					// toggles it. Membership in the shared list and the count are then updated to
					// match.
					checkBox.setChecked(!checkBox.isChecked());
					if(checkBox.isChecked()){
						List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>)BaseApplication.getInstance().mShareMap.get("0");
						if(tempList == null){
							tempList = new ArrayList<DiscussGroupListItem>();
						}
						tempList.add(group);
						BaseApplication.getInstance().mShareMap.put("0", tempList);
						BaseApplication.getInstance().mMyDiscussionGroupActivity.count++;
						BaseApplication.getInstance().mMyDiscussionGroupActivity.setRightCount();
					}else{
						List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>)BaseApplication.getInstance().mShareMap.get("0");
						if(tempList == null){
							tempList = new ArrayList<DiscussGroupListItem>();
						}
						tempList.remove(group);
						BaseApplication.getInstance().mShareMap.put("0", tempList);
						BaseApplication.getInstance().mMyDiscussionGroupActivity.count--;
						BaseApplication.getInstance().mMyDiscussionGroupActivity.setRightCount();
					}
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
	
	public void setSelectLayoutVisible(boolean b){
		this.mSelectLayoutVisibale = b;
	}
	
   /**
    * True when time is at or after today's 08:00:00 in the device's time zone; such items show
    * only hour and minute. If parsing fails, dt stays 0 and every time counts as today.
    */
   private boolean CompareTime(long time){
	   long dt = 0;
	   DateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
	   Calendar cal = Calendar.getInstance();
		cal.setTime(new java.util.Date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = sdf.parse(datef.format(cal.getTime())+" 08:00:00");
			dt = date.getTime(); 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dt<=time;
   }
}
