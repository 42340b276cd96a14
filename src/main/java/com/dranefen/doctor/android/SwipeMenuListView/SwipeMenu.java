package com.dranefen.doctor.android.SwipeMenuListView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单,由 SwipeMenuCreator 往里加菜单项
 */
public class SwipeMenu {

	private Context mContext;
	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	/**
	 * Returns the live list; it gives both the menu views and the total menu width.
	 */
	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
