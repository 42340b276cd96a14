/*
 * Single-item popup shown on a long press. Tapping its one text view calls the registered listener
 * with the tapped view and then dismisses the popup, even when no listener is set. setTitle
 * changes the label, for example to "copy", while the callback stays onDelete.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

/**
 * 长按条目弹出的单项菜单,默认"删除",可改字(如"复制")
 */
public class DeletePopWin extends BasePopupWindow implements OnClickListener {

	private TextView mTvTitle;

	public DeletePopWin(Context context, int width, int height) {
		// The popup's content view is inflated here from the context; width and height are passed
		// through unchanged.
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_delete, null), width, height);
	}

	@Override
	public void initViews() {
		mTvTitle = (TextView) findViewById(R.id.pop_delete_title);
	}

	@Override
	public void initEvents() {
		mTvTitle.setOnClickListener(this);
	}

	@Override
	public void init() {
	}

	/**
	 * Only changes the label text; whatever the label says, a tap still goes to onDelete.
	 */
	public void setTitle(String title) {
		mTvTitle.setText(title);
	}

	@Override
	public void onClick(View v) {
		// The listener is optional; without one, a tap just closes the popup.
		if (mOnDeletePopWinItemClickListner != null) {
			mOnDeletePopWinItemClickListner.onDelete(v);
		}
		dismiss();
	}

	private OnDeletePopWinItemClickListner mOnDeletePopWinItemClickListner;

	public void setOnDeletePopWinItemClickListner(OnDeletePopWinItemClickListner l) {
		mOnDeletePopWinItemClickListner = l;
	}

	public static interface OnDeletePopWinItemClickListner {
		void onDelete(View v);
	}
}
