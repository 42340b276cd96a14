/*
 * Menu popup with three text items whose taps go to one caller-supplied listener and then close
 * the window. initViews finds the items, initEvents makes this object their click handler, and
 * onClick maps the tapped view's id to a listener method. Width and height come from the
 * constructor arguments.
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
 * 病人详情中菜单
 * 
 *
 */
public class PatientDetailPopupWindow extends BasePopupWindow implements OnClickListener {

	/**
	 * Holds the add_huayan item; mTvAdd holds add_drug and mTvHistory holds record_add_his.
	 */
	private TextView mTvCreate;
	private TextView mTvAdd; 
	private TextView mTvHistory;

	public PatientDetailPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_ptdetail_more, null), width, height);
		setAnimationStyle(R.style.Popup_Animation_DownScale);
	}
	
	@Override
	public void initViews() {
		mTvCreate = (TextView) findViewById(R.id.add_huayan);
		mTvAdd = (TextView) findViewById(R.id.add_drug);
		mTvHistory = (TextView) findViewById(R.id.record_add_his);
	}

	@Override
	public void initEvents() {
		mTvCreate.setOnClickListener(this);
		mTvAdd.setOnClickListener(this);
		mTvHistory.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		// add_huayan goes to onAddHuaYan, add_drug to onAddDrug and record_add_his to onHis. An
		// unmatched id calls nothing, and dismiss runs in every case.
		switch(v.getId()) {
		case R.id.add_huayan:
			if(mPtDetailPopupItemClickListner != null) {
				mPtDetailPopupItemClickListner.onAddHuaYan(v);
			}
			break;
		case R.id.add_drug:
			if(mPtDetailPopupItemClickListner != null) {
				mPtDetailPopupItemClickListner.onAddDrug(v);
			}
			break;
		case R.id.record_add_his:
			if(mPtDetailPopupItemClickListner != null) {
				mPtDetailPopupItemClickListner.onHis(v);
			}
			break;
		}
		dismiss();
	}
	
	private OnPtDetailPopupItemClickListner mPtDetailPopupItemClickListner;

	public void setOnPtDetailPopupItemClickListner(OnPtDetailPopupItemClickListner l) {
		mPtDetailPopupItemClickListner = l;
	}

	public static interface OnPtDetailPopupItemClickListner {
		void onAddHuaYan(View v);
		void onAddDrug(View v);
		void onHis(View v);
	}
}
