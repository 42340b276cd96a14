/*
 * Full-screen list picker: a title above a ListView backed by a caller-supplied BaseAdapter, and a
 * tap on the root layout closes it. initViews finds the views, and initEvents attaches the root
 * close handler and makes this object the list's item listener. setTitle, setAdapter and the
 * handlers therefore need initViews to have run first. A chosen row reaches the caller as a plain
 * position through OnListItemClickListener.
 */
package com.dranefen.doctor.android.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

/**
 * 一般的列表选择显示的popwindow
 * 
 *
 */
public class InputListPopupWindow extends BasePopupWindow implements OnItemClickListener {
	
	private LinearLayout mLayoutRoot;
	private ListView mList;
	private TextView mTextTitle;
	
	private BaseAdapter mAdapter;
	
	@SuppressLint("InflateParams")
	public InputListPopupWindow(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.include_pop_list, null), 
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.Popup_Animation_PushDownUp);
	}
	
	@Override
	public void initViews() {
		mLayoutRoot = (LinearLayout) findViewById(R.id.pop_list_layout_root);
		mList = (ListView) findViewById(R.id.pop_list);
		mTextTitle = (TextView) findViewById(R.id.pop_list_title);
	}

	@Override
	public void initEvents() {
		mLayoutRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mList.setOnItemClickListener(this);
	}

	@Override
	public void init() {
	}
	
	public void setTitle(String title) {
		mTextTitle.setText(title);
	}
	

	/**
	 * A null adapter is stored but not handed to the list, so the list keeps any adapter it
	 * already had and notifyDataSetChanged does nothing.
	 */
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		if(mAdapter != null) {
			mList.setAdapter(mAdapter);
		}
	}
	
	public void notifyDataSetChanged() {
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private OnListItemClickListener mOnListItemClickListener;
	
	public void setOnListItemClickListener(OnListItemClickListener l) {
		mOnListItemClickListener = l;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the position is forwarded, so tapping the third row passes 2. The window closes
		// only when a listener is set; with none, the tap leaves it open.
		if(mOnListItemClickListener != null) {
			mOnListItemClickListener.onItemClick(position);
			dismiss();
		}
	}

	public static interface OnListItemClickListener {
		void onItemClick(int position);
	}
	

}
