/*
 * Adapter showing one string per row in the platform's single-TextView list item layout.
 */
package com.dranefen.doctor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseArrayListAdapter;

import java.util.Arrays;

/**
 * 一行一个字符串的简单列表
 */
public class SimpleListAdapter extends BaseArrayListAdapter<String> {

	public SimpleListAdapter(Context context, String[] datas) {
		// Arrays.asList wraps the given array in a fixed-size list; a null array throws here.
		super(context, Arrays.asList(datas));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only rows without a recycled view are inflated; text1 is the TextView id in the platform
		// layout.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mDatas.get(position));
		return convertView;
	}
}
