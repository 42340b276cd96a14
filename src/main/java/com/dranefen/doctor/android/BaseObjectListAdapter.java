package com.dranefen.doctor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.dranefen.doctor.android.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体列表适配器基类(不加载图片)
 */
public abstract class BaseObjectListAdapter extends BaseAdapter {

	protected BaseApplication mApplication;
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<? extends Entity> mDatas = new ArrayList<Entity>();

	public BaseObjectListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		mApplication = application;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Null keeps the empty default list.
		if (datas != null) {
			mDatas = datas;
		}
	}

	/**
	 * 换上新数据并刷新
	 */
	public void refresh(List<? extends Entity> datas) {
		// Null becomes an empty list, so getCount() returns 0 rather than throwing.
		if (datas == null) {
			datas = new ArrayList<Entity>();
		}
		// The list is held by reference, not copied; later changes to it show after the next
		// notify.
		mDatas = datas;
		notifyDataSetChanged();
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
		return position;
	}
}
