package com.dranefen.doctor.android.labcheck_new;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Click handler that opens a single-choice dialog over arrayStr; the picked item is written to
 * tView and stays checked the next time the dialog opens.
 */
class RadioClickListener implements View.OnClickListener {
	private String[] arrayStr;
	private String title;
	private EditText tView;
	private Context context;
	private int checkedItem;

	/**
	 * checked is the item preselected on first open. -1 opens with nothing checked, as AlertDialog
	 * single-choice lists accept.
	 */
	public RadioClickListener(String tit, String[] arr, EditText tv, Context mContext, int checked) {
		this.title = tit;
		this.arrayStr = arr;
		this.tView = tv;
		this.context = mContext;
		this.checkedItem = checked;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setSingleChoiceItems(arrayStr, checkedItem, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						checkedItem = which;
						tView.setText(arrayStr[which]);
						// A pick closes the dialog at once. Only the cancel button leaves the text
						// unchanged.
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null).show();
	}
}
