/*
 * Turns two parallel lists, display labels and field names, into a tabbed pager that has one trend
 * chart fragment per field. Each page's tab text is the label at the same index as its field.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.material.widget.TabIndicator;
import com.dranefen.doctor.android.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class CheckChartsAdapter extends FragmentPagerAdapter implements
		TabIndicator.TabTextProvider {

	private Context context;
	/**
	 * Both lists are static, so every constructor call replaces the lists that every instance of
	 * this adapter reads.
	 */
	private static List<String> listDisplay = new ArrayList<String>();
	private static List<String> listFieldName = new ArrayList<String>();
	private String recordName;
	private int mCount;
	private Integer rePos;
	private BaseApplication baseApplication;

	public CheckChartsAdapter(FragmentManager fm, BaseApplication ba,
			Context co, String reName, Integer position, List<String> displays,
			List<String> fields) {
		super(fm);
		baseApplication = ba;
		context = co;
		recordName = reName;
		rePos = position;
		listDisplay = displays;
		listFieldName = fields;
		// The page count is fixed here from the field list, so the display list must be at least
		// as long.
		mCount = listFieldName.size();
	}

	public CheckChartsAdapter(FragmentManager fm) {
		// This constructor leaves mCount at zero, so the pager shows no pages.
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// Each page gets a new fragment built from the field and label at the same index. The
		// patient id comes from the application singleton, not from this adapter.
		Fragment tempFragment = new CheckDrawFragment(baseApplication,
				context, recordName, listFieldName.get(position),
				listDisplay.get(position),
				BaseApplication.getInstance().mPatientIdForCheck, rePos);
		return tempFragment;
	}

	@Override
	public String getText(int position) {
		return listDisplay.get(position);
	}

	@Override
	public int getCount() {
		return mCount;
	}

}
