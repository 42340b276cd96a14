/*
 * Menu popup with three text items, create_patient, add and down; each forwards a tap to an
 * optional listener before closing the window. initViews finds the items and initEvents registers
 * this object as their handler, so initEvents needs initViews first. onClick picks the listener
 * method from the tapped view's id. The caller sets the width and height.
 */
package com.dranefen.doctor.android.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

/**
 * 病人中菜单
 * 
 *
 */
public class PatientMenuPopupWindow extends BasePopupWindow implements OnClickListener {

	private TextView mTvCreate;
	private TextView mTvAdd; 
	private TextView mTvDown;
	
	public PatientMenuPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_patient_more, null), width, height);
		setAnimationStyle(R.style.Popup_Animation_DownScale);
	}
	
	@Override
	public void initViews() {
		mTvCreate = (TextView) findViewById(R.id.create_patient);
		mTvAdd = (TextView) findViewById(R.id.add);
		mTvDown = (TextView) findViewById(R.id.down);
	}

	@Override
	public void initEvents() {
		mTvCreate.setOnClickListener(this);
		mTvAdd.setOnClickListener(this);
		mTvDown.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		// Each case checks for a listener separately, so with none set a tap still closes the
		// window, just without a callback. The tapped view is passed on to the listener method.
		switch(v.getId()) {
		case R.id.add:
			if(mOnPatientPopupItemClickListner != null) {
				mOnPatientPopupItemClickListner.onAdd(v);
			}
			break;
		case R.id.create_patient:
			if(mOnPatientPopupItemClickListner != null) {
				mOnPatientPopupItemClickListner.onCreatePatient(v);
			}
			break;
		case R.id.down:
			if(mOnPatientPopupItemClickListner != null) {
				mOnPatientPopupItemClickListner.onDown(v);
			}
			break;
		}
		dismiss();
	}
	
	private OnPatientPopupItemClickListner mOnPatientPopupItemClickListner;

	public void setOnPatientPopupItemClickListner(OnPatientPopupItemClickListner l) {
		mOnPatientPopupItemClickListner = l;
	}

	public static interface OnPatientPopupItemClickListner {
		void onAdd(View v);
		void onCreatePatient(View v);
		void onDown(View v);
	}
}
