/*
 * Shows a popup with update and delete actions for a check record. Each tap closes the popup and
 * then reports the action to one registered listener.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

public class CheckDealDataPopWin extends BasePopupWindow implements View.OnClickListener {

	/**
	 * There is at most one listener, and each call to the setter replaces it.
	 */
	private OnDealDataCheckPopWinItemClickListner mOnDealDataCheckPopWinItemClickListner;
	private TextView txt_update, txt_delete;

	public CheckDealDataPopWin(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(
				R.layout.include_pop_deal_data_check, null),
				width, height);
		setAnimationStyle(R.style.Popup_Animation_DownScale);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_delete:
			// With no listener set, a tap does nothing and the popup stays open.
			if (mOnDealDataCheckPopWinItemClickListner != null) {
				// The popup is dismissed before the callback runs, so the listener may open other
				// UI without this popup overlapping it.
				dismiss();
				mOnDealDataCheckPopWinItemClickListner.onDelete(v);
			}
			break;
		case R.id.txt_update:
			if (mOnDealDataCheckPopWinItemClickListner != null) {
				dismiss();
				mOnDealDataCheckPopWinItemClickListner.onUpdate(v);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initViews() {
		txt_update = (TextView) findViewById(R.id.txt_update);
		txt_delete = (TextView) findViewById(R.id.txt_delete);
	}

	@Override
	public void init() {
	}

	@Override
	public void initEvents() {
		// Relies on initViews having already filled both fields; otherwise these calls throw a
		// NullPointerException.
		txt_update.setOnClickListener(this);
		txt_delete.setOnClickListener(this);
	}
	
	public void setOnDealDataCheckPopWinItemClickListner(OnDealDataCheckPopWinItemClickListner l) {
		mOnDealDataCheckPopWinItemClickListner = l;
	}
	
	public interface OnDealDataCheckPopWinItemClickListner {
		void onUpdate(View view);
		void onDelete(View view);
	}

}
