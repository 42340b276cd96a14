/*
 * Binds medication order entries to rows showing the date range, drug name, frequency, dose and an
 * edit icon. Whether the icon is shown depends on the app-wide isEditable flag in BaseApplication.
 * Tapping the icon opens DrugAddActivity with the row's entry so it can be edited.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseObjectListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.DrugListItem;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.labcheck_new.DrugAddActivity;

import java.util.List;

/**
 * 医嘱信息列表的适配器
 */
public class DrugListAdapter extends BaseObjectListAdapter {

	public DrugListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.listitem_drug, parent, false);
			holder = new ViewHolder();
			holder.mTvTime = (TextView) convertView.findViewById(R.id.time);
			holder.mTvName = (TextView) convertView.findViewById(R.id.name);
			holder.mTvFrequency = (TextView) convertView.findViewById(R.id.frequency);
			holder.mTvDose = (TextView) convertView.findViewById(R.id.dose);
			holder.mIvEditor = (ImageView) convertView.findViewById(R.id.edit_drug);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DrugListItem item = (DrugListItem) getItem(position);
		// The start and end dates are stacked on three lines with "~" between them.
		holder.mTvTime.setText(item.getSTARTDATE() + "\n~\n" + item.getENDDATE());
		
		holder.mTvName.setText(item.getDRUGNAME());
		holder.mTvFrequency.setText(item.getFREQUENCE());
		// Spec and unit are joined with no separator, so "0.5" and "g" give "0.5g".
		holder.mTvDose.setText(item.getDRUGSPEC() + item.getDRUGUNIT());
		// The edit icon is hidden when editing is off and shown otherwise, because rows are
		// recycled.
		if (!BaseApplication.getInstance().isEditable) {
			holder.mIvEditor.setVisibility(View.GONE);
		} else {
			holder.mIvEditor.setVisibility(View.VISIBLE);
		}
		// A new listener is set on each bind so it captures this row's item rather than the item
		// of a row this view showed before.
		holder.mIvEditor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is checked again at click time because it can change after the row was
				// bound.
				if (BaseApplication.getInstance().isEditable) {
					Intent intent = new Intent(mContext, DrugAddActivity.class);
					// The whole entry goes under the key "Object". Intent extras only accept it if
					// DrugListItem is Serializable or Parcelable.
					intent.putExtra("Object", item);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView mTvTime;
		TextView mTvName;
		TextView mTvFrequency;
		TextView mTvDose;

		ImageView mIvEditor;
	}

}
