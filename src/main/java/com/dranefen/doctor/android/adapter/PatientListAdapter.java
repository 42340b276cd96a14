/*
 * Binds patient entries to rows and supports two modes, chosen by the application's ISDOWNLOAD
 * flag. In the normal mode, rows are grouped under a first-letter header that appears wherever the
 * letter changes from the previous item. In download mode, headers are hidden and each row shows a
 * checkbox. Touching a row in download mode toggles its checkbox and adds or removes the patient's
 * USERID in the application's mDownLoadMap, and the map's size is written onto the download
 * activity's OK button.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.android.log.Log;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.PatientListItem;

import java.util.List;

public class PatientListAdapter extends BaseImageListAdapter {

	public PatientListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final PatientListItem people = ((PatientListItem) getItem(position));
		final String uid = people.getUSERID();
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.listitem_patient1, null);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.patient_down_select);
			holder.mTvName = (TextView) convertView
					.findViewById(R.id.patient_list_tv_name);
			holder.mTvGender = (TextView) convertView
					.findViewById(R.id.patient_list_tv_gender);
			holder.mTvAge = (TextView) convertView
					.findViewById(R.id.patient_list_tv_age);
			holder.mTvAddr = (TextView) convertView
					.findViewById(R.id.patient_list_tv_addr);
			holder.mTvJiaHao = (TextView) convertView
					.findViewById(R.id.patient_list_tv_jh);
			holder.mIVPic = (ImageView) convertView
					.findViewById(R.id.patient_list_pic);
			// The checkbox itself takes no clicks; only the row's touch listener below toggles it.
			holder.mCheckBox.setClickable(false);
			holder.mTvAlpha = (TextView) convertView
					.findViewById(R.id.patient_item_alpha);
			holder.divider = (View) convertView.findViewById(R.id.devide1);
			holder.selectLayout = (RelativeLayout) convertView
					.findViewById(R.id.selector_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String savedFilePath = people.getPIC();
		// Gender "男" picks the male default avatar and any other value the female one, before the
		// loader fetches PIC. getGENDER must not return null here.
		if (people.getGENDER().equals("男")) {
			holder.mIVPic.setImageResource(R.drawable.touxiang_m);
		} else {
			holder.mIVPic.setImageResource(R.drawable.touxiang_f);
		}
		mImageLoader.DisplayImage(savedFilePath, holder.mIVPic, false, 100, 100);
		// When a non-blank nickname exists, the name shows as USERNAME followed by the nickname in
		// parentheses; otherwise it shows the user name alone.
		if (people.getNICKNAMEFORDOC() != null
				&& people.getNICKNAMEFORDOC().trim().length() != 0) {
			holder.mTvName.setText(people.getUSERNAME() + "("
					+ people.getNICKNAMEFORDOC() + ")");
		} else {
			holder.mTvName.setText(people.getUSERNAME());
		}
		holder.mTvGender.setText(people.getGENDER());
		holder.mTvAge.setText(people.getAGE());
		holder.mTvAddr.setText(people.getCLINICALDIAGNOSIS());
		// ISJH 0 hides mTvJiaHao with INVISIBLE, so it keeps its space and the rest of the row
		// does not shift.
		if (people.getISJH() == 0) {
			holder.mTvJiaHao.setVisibility(View.INVISIBLE);
		} else {
			holder.mTvJiaHao.setVisibility(View.VISIBLE);
		}
		if (BaseApplication.getInstance().getISDOWNLOAD()) {
			holder.selectLayout.setVisibility(View.VISIBLE);
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.mTvAlpha.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.selectLayout.setVisibility(View.GONE);
			String currentStr = ((PatientListItem) mDatas.get(position))
					.getFIRSTLETTER();
			String previewStr;
			// The first row compares against " ", so it gets a header unless its own letter is a
			// space. For letters A, A, B, headers appear on rows 0 and 2.
			if ((position - 1) >= 0) {
				previewStr = ((PatientListItem) mDatas.get(position - 1))
						.getFIRSTLETTER();
			} else {
				previewStr = " ";
			}
			if (!previewStr.equals(currentStr)) {
				holder.mTvAlpha.setVisibility(View.VISIBLE);
				holder.divider.setVisibility(View.VISIBLE);
				holder.mTvAlpha.setText(currentStr);
			} else {
				holder.mTvAlpha.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			}
		}
		// The checked state is read from mDownLoadMap instead of being left on the recycled view,
		// so selections survive scrolling.
		holder.mCheckBox.setChecked(BaseApplication.getInstance().mDownLoadMap
				.containsKey(people.getUSERID()));
		// A listener is set on every bind, so the captured uid always belongs to the item
		// currently in this row.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN in download mode is handled, and it is consumed by returning
				// true. Every other case returns false, which leaves the event to the view's
				// normal handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (BaseApplication.getInstance().getISDOWNLOAD()) {
						ViewHolder tempHoder = (ViewHolder) v.getTag();
						CheckBox checkBox = tempHoder.mCheckBox;
						checkBox.setChecked(checkBox.isChecked() ? false : true);
						// checked 添加，不checked 删除
						if (checkBox.isChecked()) {
							BaseApplication.getInstance().mDownLoadMap.put(uid,
									checkBox.isChecked());
						} else
							BaseApplication.getInstance().mDownLoadMap
									.remove(uid);
						// With three patients selected the button reads "一键下载(3)"; with none
						// selected, the count is dropped.
						if (BaseApplication.getInstance().mDownLoadMap.size() != 0) {
							BaseApplication
									.getInstance()
									.mPatientListForDownloadActivity.mBtnOK
									.setText("一键下载("
											+ BaseApplication
													.getInstance().mDownLoadMap
													.size() + ")");
						} else {
							BaseApplication
									.getInstance().mPatientListForDownloadActivity.mBtnOK
									.setText("一键下载");
						}
						return true;
					} else
						return false;
				}
				return false;
			}
		});
		com.litesuits.android.log.Log.d("paadapter", "成功");
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mTvAlpha;
		ListView mListView;
		CheckBox mCheckBox;
		ImageView mIVPic; // 图标
		TextView mTvName; // 姓名
		TextView mTvGender; // 性别
		TextView mTvAge; // 年龄
		TextView mTvDiagnosis; // 诊断
		TextView mTvAddr;
		TextView mTvJiaHao;
		View divider;
		RelativeLayout selectLayout;
	}

}
