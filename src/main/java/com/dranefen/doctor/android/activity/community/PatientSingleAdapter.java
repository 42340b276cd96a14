/*
 * Renders a patient list where at most one patient can be picked, and records that pick in the
 * application-wide mAddPatient list. Each row is inflated once and its child views are cached in a
 * ViewHolder kept as the view's tag, so recycled rows are rebound without new lookups. A row shows
 * a letter header only when its first letter changes, marks patients in mPatientDiscussedItems as
 * under discussion, and checks the box whose user id matches the stored pick. Clicking a row
 * replaces the pick and calls notifyDataSetChanged so every visible row redraws its check state.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseImageListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.entity.PatientListItem;

import java.util.List;

/**
 * 单选病人的adapter,讨论中的病人不可选
 */
public class PatientSingleAdapter extends BaseImageListAdapter {

	public PatientSingleAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		super(application, context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PatientListItem people = (PatientListItem) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_patient1, null);
			holder = new ViewHolder();
			holder.mTvAlpha = (TextView) convertView
					.findViewById(R.id.patient_item_alpha);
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
			// The box only reflects the selection; changes to the selection go through the row's
			// click listener instead.
			holder.mCheckBox.setClickable(false);
			holder.divider = convertView.findViewById(R.id.devide1);
			holder.selectLayout = (RelativeLayout) convertView
					.findViewById(R.id.selector_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.selectLayout.setVisibility(View.VISIBLE);
		
		String currentStr = ((PatientListItem) mDatas.get(position))
				.getFIRSTLETTER();
		String previewStr;
		// Header rule: the letter shows only when it differs from the previous row's, e.g. rows A,
		// A, B get headers on rows 0 and 2. Row 0 compares against a single space, so it gets a
		// header unless its own letter is a space.
		if ((position - 1) >= 0) {
			previewStr = ((PatientListItem) mDatas.get(position - 1))
					.getFIRSTLETTER();
		} else {
			previewStr = " ";
		}
		if (!previewStr.equals(currentStr)) {
			holder.mTvAlpha.setVisibility(View.VISIBLE);
			holder.mTvAlpha.setText(currentStr);
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.mTvAlpha.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		// A null gender or "男" gets the male default avatar and any other value the female one;
		// DisplayImage then loads the PIC path at 100 by 100 into the same view, over that
		// default.
		if (people.getGENDER() == null) {
			holder.mIVPic.setImageResource(R.drawable.touxiang_m);
		} else {
			if (people.getGENDER().equals("男")) {
				holder.mIVPic.setImageResource(R.drawable.touxiang_m);
			} else {
				holder.mIVPic.setImageResource(R.drawable.touxiang_f);
			}
		}
		String savedFilePath = people.getPIC();
		mImageLoader.DisplayImage(savedFilePath, holder.mIVPic, false, 100,
				100);
		// A nickname that is non-null and not blank is appended in parentheses, e.g. user name U
		// with nickname N shows as U(N).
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

		// 是否显示为正在讨论
		if (mApplication.mPatientDiscussedItems.contains(people)) {
			holder.mTvJiaHao.setVisibility(View.VISIBLE);
			holder.mCheckBox.setButtonDrawable(BaseApplication.getInstance()
					.getResources().getDrawable(R.drawable.item_unselectable));
			holder.mTvJiaHao.setText("讨论中");
			convertView.setEnabled(false);
		} else {
			holder.mTvJiaHao.setVisibility(View.INVISIBLE);
			holder.mCheckBox.setButtonDrawable(BaseApplication.getInstance()
					.getResources()
					.getDrawable(R.drawable.bg_checkbox_button));
			convertView.setEnabled(true);
		}
		// Only the first stored patient counts, matched by user id; an empty list unchecks every
		// row.
		if (BaseApplication.getInstance().mAddPatient.size() == 0) {
			holder.mCheckBox.setChecked(false);
		} else if (BaseApplication.getInstance().mAddPatient.get(0).getUSERID()
				.equals(people.getUSERID())) {
			holder.mCheckBox.setChecked(true);
		}else{
			holder.mCheckBox.setChecked(false);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder tempHoder = (ViewHolder) v.getTag();
				// 进行CheckBox勾取的改变
				CheckBox checkBox = tempHoder.mCheckBox;
				// Either branch empties mAddPatient and adds this row's patient, so the list holds
				// exactly one entry afterward.
				if (checkBox.isChecked()) {
					BaseApplication.getInstance().mAddPatient.clear();
					BaseApplication.getInstance().mAddPatient.add(people);
				} else {
					BaseApplication.getInstance().mAddPatient.clear();
					BaseApplication.getInstance().mAddPatient.add(people);
				}
				
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag and read back both when a row is
	 * recycled and in the click listener.
	 */
	class ViewHolder {
		CheckBox mCheckBox;
		TextView mTvName;
		TextView mTvJiaHao;
		TextView mTvAlpha;
		TextView mTvDiagnosis;
		ListView mListView;
		TextView mTvGender;
		TextView mTvAge;
		TextView mTvAddr;
		View divider;
		ImageView mIVPic;
		RelativeLayout selectLayout;
	}
}
