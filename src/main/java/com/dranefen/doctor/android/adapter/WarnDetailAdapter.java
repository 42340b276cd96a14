/*
 * Binds warning-detail entities to list rows, one row per item in the adapter's data list. getView
 * inflates the row layout only for new rows and caches its four text views in a ViewHolder stored
 * as the view's tag. On every call it fills those views from the WarnDetailItem at that position:
 * the analysis content, the time, and the normal (正常值) and actual (实际值) values with their Chinese
 * labels.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseObjectListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.WarnDetailItem;

import java.util.List;

public class WarnDetailAdapter extends BaseObjectListAdapter{

	public WarnDetailAdapter(BaseApplication ac, Context context,
			List<? extends Entity> datas) {
		super(ac, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows already carry a ViewHolder in their tag, so the inflation and view lookups
		// in this branch run once per row view rather than once per bind.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_warn, null);
			holder = new ViewHolder();
			holder.mTvContent = (TextView) convertView.findViewById(R.id.mrecord_warnning_content);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.mrecord_warnning_date);
			holder.mTvNormal = (TextView) convertView.findViewById(R.id.data_normal);
			holder.mTvReal = (TextView) convertView.findViewById(R.id.data_real);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every element of the data list must be a WarnDetailItem, because any other Entity
		// subtype throws ClassCastException at this cast.
		WarnDetailItem warn = (WarnDetailItem) getItem(position);
		holder.mTvContent.setText(warn.getWarnAnalysisResult().getContent());
		holder.mTvTime.setText(warn.getTime());
		holder.mTvNormal.setText("正常值:" + warn.getNormalData());
		holder.mTvReal.setText("实际值:" + warn.getValue());
		return convertView;
	}
	
	class ViewHolder {
		TextView mTvContent;
		TextView mTvTime;
		TextView mTvNormal;
		TextView mTvReal;
	}
}
