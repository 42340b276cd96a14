/*
 * Dialog holding a single list. The constructor inflates the dialog layout and registers itself as
 * the item click listener. A tap forwards the row position to the optional
 * OnSimpleListItemClickListener and then closes the dialog. Callers provide rows through
 * setAdapter and can hide the line under the title.
 */
package com.dranefen.doctor.android.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranefen.doctor.android.BaseArrayListAdapter;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.R;

/**
 * 单选列表对话框,点击一项后回调其位置并关闭
 */
public class SimpleListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

	private View mTitleLine;
	private ListView mListView;
	private OnSimpleListItemClickListener mOnSimpleListItemClickListener;

	public SimpleListDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.dialog_simplelist);
		mTitleLine = findViewById(R.id.dialog_simplelist_line);
		mListView = (ListView) findViewById(R.id.dialog_simplelist_list);
		// The dialog is its own listener, so every tap goes through onItemClick below.
		mListView.setOnItemClickListener(this);
	}

	public void setTitleLineVisibility(int visibility) {
		mTitleLine.setVisibility(visibility);
	}

	public void setAdapter(BaseArrayListAdapter<?> adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnSimpleListItemClickListener(OnSimpleListItemClickListener listener) {
		mOnSimpleListItemClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is optional; without one a tap just closes the dialog.
		if (mOnSimpleListItemClickListener != null) {
			mOnSimpleListItemClickListener.onItemClick(position);
		}
		// Dismissal runs after the callback, on every tap, so the listener runs while the dialog
		// is still showing.
		dismiss();
	}

	public interface OnSimpleListItemClickListener {
		void onItemClick(int position);
	}
}
