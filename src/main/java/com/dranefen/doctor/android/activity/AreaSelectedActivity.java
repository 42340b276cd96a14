package com.dranefen.doctor.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Area;
import com.dranefen.doctor.android.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区: 先选省, 再选市; 结果写到 BaseApplication.mArea
 */
public class AreaSelectedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	/**
	 * While null the list shows provinces; once a province is tapped it holds that province, the
	 * list shows its cities, and the next tap finishes.
	 */
	private Area mProvince = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_area_selected);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListView = (ListView) findViewById(R.id.area_list);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("选择地区");
		mLayoutHeader.setBackArrow();
		// The area list is loaded from AREA.json only when the application has none yet, so later
		// openings reuse it.
		if (mApplication.mAreas == null || mApplication.mAreas.size() == 0) {
			String jsonStr = FileUtils.getJson(mActivityContext, "AREA.json");
			if (jsonStr != null) {
				mApplication.mAreas = new Gson().fromJson(jsonStr, new TypeToken<List<Area>>() {}.getType());
			}
		}
		for (Area area : mApplication.mAreas) {
			mNames.add(area.getPROVINCENAME());
		}
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mProvince == null) {
			// 选了省, 列出它的市
			mProvince = mApplication.mAreas.get(position);
			mNames.clear();
			// mNames is the list the adapter holds, so it is refilled in place and notified rather
			// than replaced.
			mNames.addAll(mProvince.getAreaList());
			mAdapter.notifyDataSetChanged();
			mLayoutHeader.setHeaderTitle(mProvince.getPROVINCENAME());
		} else {
			String city = mNames.get(position);
			// A city named like its province is stored once: province "A" with city "A" gives "A";
			// with city "B" gives "AB".
			mApplication.mArea = city.equals(mProvince.getPROVINCENAME()) ? city : mProvince.getPROVINCENAME() + city;
			finish();
		}
	}
}
