/*
 * Abstract BaseAdapter over a List<T>, leaving getView to subclasses. It keeps the list it is
 * given by reference, and subclasses can read mTID, which is never null.
 */
package com.dranefen.doctor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单数据(字符串等)列表适配器基类
 * mTID 为讨论组编号,没有时为空串
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mDatas = new ArrayList<T>();
	protected String mTID = "";

	public BaseArrayListAdapter(Context context, List<T> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list leaves the empty default, so getCount returns 0 instead of throwing.
		if (datas != null) {
			mDatas = datas;
		}
	}

	public BaseArrayListAdapter(Context context, List<T> datas, String TID) {
		this(context, datas);
		// A null TID keeps the empty-string default.
		if (TID != null) {
			mTID = TID;
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable when the list changes.
		return position;
	}
}
