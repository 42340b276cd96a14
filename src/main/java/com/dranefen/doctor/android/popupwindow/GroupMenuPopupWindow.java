/*
 * Menu popup with two text items; a tap on either goes to a caller-supplied listener and then
 * closes the window. initViews finds both items, initEvents registers this object as their click
 * handler, and onClick picks the listener method by the tapped view's id. The caller chooses the
 * width and height.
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
 * 群组中菜单
 * 
 *
 */
public class GroupMenuPopupWindow extends BasePopupWindow implements OnClickListener {

	private TextView mTvCreate;
	private TextView mTvAdd; 
	
	public GroupMenuPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_group_more, null), width, height);
		setAnimationStyle(R.style.Popup_Animation_DownScale);
	}
	
	@Override
	public void initViews() {
		mTvCreate = (TextView) findViewById(R.id.create_group);
		mTvAdd = (TextView) findViewById(R.id.search_group);
	}

	@Override
	public void initEvents() {
		mTvCreate.setOnClickListener(this);
		mTvAdd.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id: search_group goes to onSearchGroup and create_group to
		// onCreateGroup. Any other id calls nothing, and the window is dismissed in every case,
		// with or without a listener.
		switch(v.getId()) {
		case R.id.search_group:
			if(mOnGroupMenuPopupItemClickListner != null) {
				mOnGroupMenuPopupItemClickListner.onSearchGroup(v);
			}
			break;
		case R.id.create_group:
			if(mOnGroupMenuPopupItemClickListner != null) {
				mOnGroupMenuPopupItemClickListner.onCreateGroup(v);
			}
			break;
		}
		dismiss();
	}
	
	private OnGroupMenuPopupItemClickListner mOnGroupMenuPopupItemClickListner;

	public void setOnGroupMenuPopupItemClickListner(OnGroupMenuPopupItemClickListner l) {
		mOnGroupMenuPopupItemClickListner = l;
	}

	/**
	 * Callback for the two menu entries; each method receives the tapped view.
	 */
	public static interface OnGroupMenuPopupItemClickListner {
		void onCreateGroup(View v);
		void onSearchGroup(View v);
	}
	

}
