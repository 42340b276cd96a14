package com.dranefen.doctor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 检验单列表适配器基类,参数同 SimpleAdapter: 数据、条目布局、条目中各控件的 id
 * 子类按自己的数据类型从 mBoardList 取出(强转)后绑定
 */
public abstract class ListBaseAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<Map<String, Object>> mBoardList;
	protected int resource;
	protected int[] valueViewID;

	@SuppressWarnings("unchecked")
	public ListBaseAdapter(Context c, List appList, int resource, int[] to) {
		mInflater = LayoutInflater.from(c);
		mBoardList = appList;
		this.resource = resource;
		valueViewID = to;
	}

	@Override
	public int getCount() {
		return mBoardList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are added or removed.
		return position;
	}
}
