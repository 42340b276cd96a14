/*
 * A dialog that shows a PickerView over a string list. selectedValue starts at the middle entry
 * and follows each picker selection, so the caller reads it from the listener set by
 * setOnOKListener. The public setContentView overloads are emptied, so only the layout inflated in
 * the constructor is shown.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.view.PickerView;

import java.util.List;

public class CheckType1Dialog extends Dialog {
	private PickerView pickerView;
	private TextView btnOk;
	private List<String> pvData;
	public String selectedValue;
	
	public CheckType1Dialog(Context context, List<String> list) {
		super(context, R.style.CustomDialog);
		this.pvData = list;
		setCustomDialog();
	}

	private void setCustomDialog() {
		// Inflate the layout
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.check_type1_dialog, null);

		// Find layout elements
		pickerView = (PickerView) mView.findViewById(R.id.type_pv);
		btnOk = (TextView) mView.findViewById(R.id.btnOk);

		pickerView.setVisibility(View.VISIBLE);
		pickerView.setData(pvData);
		// The middle index is size/2; for 5 items that is index 2. An empty list throws
		// IndexOutOfBoundsException here.
		this.selectedValue = pvData.get(pvData.size()/2);

		pickerView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				selectedValue = text;
			}
		});
		
        super.setContentView(mView);

	}
	public void setOnOKListener(View.OnClickListener listener){
		btnOk.setOnClickListener(listener);
	}

	/**
	 * Ignored, so the dialog's content cannot be replaced after construction.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	}
	@Override
	public void setContentView(int layoutResID) {
	}
	@Override
	public void setContentView(View view) {
	}
}
