package com.dranefen.doctor.android;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompleteTextView 用的适配器: 输入内容出现在条目任意位置即匹配(ArrayAdapter 只匹配开头)
 * 传入的列表不会被改动
 */
public class SYGACArrayAdapter<T> extends ArrayAdapter<T> {

	private List<T> mOriginalValues;
	private List<T> mObjects;
	private Filter mFilter;

	public SYGACArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		// Both start as the same list; filtering gives mObjects a new list and leaves
		// mOriginalValues as passed in.
		mOriginalValues = objects;
		mObjects = objects;
	}

	/**
	 * Count and items come from the filtered list, not the parent's own copy.
	 */
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					// Runs off the main thread; it only reads mOriginalValues and builds a new
					// list.
					FilterResults results = new FilterResults();
					List<T> values = new ArrayList<T>();
					// An empty query shows every original item.
					if (prefix == null || prefix.length() == 0) {
						values.addAll(mOriginalValues);
					} else {
						// Case-insensitive substring match on toString(); for example, "an"
						// matches "Zhang".
						String key = prefix.toString().toLowerCase();
						for (T value : mOriginalValues) {
							if (value.toString().toLowerCase().contains(key)) {
								values.add(value);
							}
						}
					}
					results.values = values;
					results.count = values.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mObjects = (List<T>) results.values;
					// No matches invalidates the data set; otherwise the list redraws.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}
}
