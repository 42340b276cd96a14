/*
 * Dialog that lets the user pick one entry of CheckUtils.timesRbs, laid out as radio buttons in
 * vertical columns inside a RadioGroup. The layout is built once in the constructor, the public
 * setContentView overloads do nothing so it cannot be replaced, and the caller wires the OK button
 * through setOnOKListener and reads hasCheckedId.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.labcheck.CheckUtils;

import java.util.ArrayList;
import java.util.List;

public class BpAddTimeDialog extends Dialog {

	private TextView btnOk;
	private Context mContext;
	private RadioGroup rbContains;
	private List<RadioButton> rbsTimes = new ArrayList<RadioButton>();
	/**
	 * Holds the integer value of the chosen entry, or -1 until a button is clicked.
	 */
	public Integer hasCheckedId = -1;

	public BpAddTimeDialog(Context con) {
		super(con, R.style.CustomDialog);
		mContext = con;
		setCustomDialog();
	}

	private void setCustomDialog() {
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.bp_add_time_dialog, null);
		rbContains = (RadioGroup) mView.findViewById(R.id.radio_btn_container);
		btnOk = (TextView) mView.findViewById(R.id.btnOk);

		int columnCount = 4;
		// Buttons per column: with 24 entries this is 25 / 4 = 6, giving columns starting at 0, 6,
		// 12 and 18; with 22 it is 23 / 4 = 5, giving five columns. Fewer than three entries would
		// make it 0 and the modulus below would throw.
		int rowCount = (CheckUtils.timesRbs.length + 1) / columnCount;
		for (int i = 0; i < CheckUtils.timesRbs.length; i++) {
			if (i % rowCount == 0) {
				LinearLayout layout = new LinearLayout(mContext);
				layout.setOrientation(LinearLayout.VERTICAL);
				for (int j = i; j < i + rowCount
						&& j < CheckUtils.timesRbs.length; j++) {
					RadioButton rb = new RadioButton(mContext);
					rb.setText(CheckUtils.timesRbs[j] + "点");
					// Each entry must parse as an integer; that number becomes the view id and
					// later the value of hasCheckedId.
					rb.setId(Integer.parseInt(CheckUtils.timesRbs[j]));
					rb.setTextSize(17);
					rb.setTextColor(mContext.getResources().getColor(R.color.black));
					rb.setOnClickListener(rbClickListener);
					rbsTimes.add(rb);
					layout.addView(rb);
				}
				rbContains.addView(layout);
			}
		}
		
		// Goes through super because this class's own setContentView overloads ignore their
		// arguments.
		super.setContentView(mView);
	}
	
	public void setOnOKListener(android.view.View.OnClickListener listener){
		btnOk.setOnClickListener(listener);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		return;
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		return;
	}

	@Override
	public void setContentView(View view) {
		return;
	}
	
	// The buttons sit in nested layouts, so the group cannot uncheck the others by itself
	private View.OnClickListener rbClickListener  = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			RadioButton rb = (RadioButton)v;
			for (RadioButton tempRb : rbsTimes) {
				if (tempRb.getId() != rb.getId()) {
					tempRb.setChecked(false);
				} else {
					// Only the clicked button's id is stored, while the loop unchecks every other
					// button across all columns.
					hasCheckedId = rb.getId();
				}
			}
		}
	};

}
