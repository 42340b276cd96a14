/*
 * Abstract BaseAdapter over a list of Entity objects that also gives each subclass an ImageLoader,
 * a type code and a busy flag for its getView. refresh swaps in a new list and redraws, while
 * setFlagBusy only stores the flag for subclasses to read.
 */
package com.dranefen.doctor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.dranefen.doctor.android.entity.Entity;
import com.dranefen.doctor.android.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带图片加载的列表适配器基类
 * mBusy 为 true 时(列表快速滑动中)图片只从缓存取
 */
public abstract class BaseImageListAdapter extends BaseAdapter {

	protected BaseApplication mApplication;
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Starts as an empty list, so the adapter is usable before any data arrives.
	 */
	protected List<? extends Entity> mDatas = new ArrayList<Entity>();
	protected ImageLoader mImageLoader;
	protected boolean mBusy = false;
	protected int mType;

	public BaseImageListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas) {
		// Without a type argument the type code is 0.
		this(application, context, datas, 0);
	}

	public BaseImageListAdapter(BaseApplication application, Context context,
			List<? extends Entity> datas, int type) {
		mApplication = application;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		if (datas != null) {
			mDatas = datas;
		}
		mType = type;
		// Each adapter makes its own ImageLoader.
		mImageLoader = new ImageLoader(context, 10, 1);
	}

	/**
	 * 换上新数据并刷新
	 */
	public void refresh(List<? extends Entity> datas) {
		// A null list becomes an empty one, so getCount never sees null.
		if (datas == null) {
			datas = new ArrayList<Entity>();
		}
		mDatas = datas;
		notifyDataSetChanged();
	}

	public void setFlagBusy(boolean busy) {
		mBusy = busy;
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
		// The position is used as the id, so ids shift when the list changes.
		return position;
	}

	protected void showCustomToast(String text) {
		MyToast.showCustomToast(text);
	}
}
