/*
 * List adapter for system notices. Each row shows an item's title and date, using the view-holder
 * pattern so recycled rows skip the view lookups.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseObjectListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.SystemInfoListItem;

import java.util.List;

/**
 * 系统通知列表
 */
public class SystemInfoListAdapter extends BaseObjectListAdapter {

	public SystemInfoListAdapter(BaseApplication application, Context context,
			List<SystemInfoListItem> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the list's layout params without
			// adding the row to the list.
			convertView = mInflater.inflate(R.layout.listitem_systeminfo, parent, false);
			holder = new ViewHolder();
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.systeminfo_title);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.systeminfo_date);
			// The holder is stored as the row's tag, which is how the else branch gets it back
			// from a recycled view.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items must be SystemInfoListItem objects for this cast, matching the list type the
		// constructor accepts.
		SystemInfoListItem item = (SystemInfoListItem) getItem(position);
		holder.mTvTitle.setText(item.getTitle());
		holder.mTvDate.setText(item.getDate());
		return convertView;
	}

	private class ViewHolder {
		TextView mTvTitle;// 标题
		TextView mTvDate;// 日期
	}
}
