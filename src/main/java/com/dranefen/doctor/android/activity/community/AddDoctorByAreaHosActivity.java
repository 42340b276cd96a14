/*
 * Lists every province name from BaseApplication's area table and, on a tap, opens
 * AddDoctorByAreaActivity with that name as the "province" extra. That screen uses the name to
 * look up the province's areas, so the two screens form a province-then-area path that ends in
 * AddDoctorByHosActivity.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDoctorByAreaHosActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private ListView listView;
	private TextView mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.check_main);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.check_main_listview);
		mContent = (TextView) findViewById(R.id.doc_invite_content);
		mContent.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		// The header text view shows a fixed prompt, because no province has been picked on this
		// screen yet.
		mContent.setText("选择地区");
		List<String> mProvince = new ArrayList<String>();
		for(int i = 0; i < BaseApplication.getInstance().mAreas.size();i++){
			// Names are added in table order, so row i corresponds to the i-th province entry;
			// duplicate names would appear as separate rows.
			mProvince.add(BaseApplication.getInstance().mAreas.get(i).getPROVINCENAME());
		}

		for (int i = 0; i < mProvince.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", mProvince.get(i));
			map.put("pos", i);
			dataList.add(map);
		}

		
		adapter = new SimpleAdapter(this, dataList, R.layout.check_item,
				new String[] { "name" }, new int[] { R.id.check_item_name });
		listView.setAdapter(adapter);

		// 设置标题栏
		mLayoutHeader.setHeaderTitle("邀请医生");
		mLayoutHeader.setBackArrow();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(AddDoctorByAreaHosActivity.this,
				AddDoctorByAreaActivity.class);
		// Passes the tapped row's displayed name, read back from dataList at the same position the
		// adapter used.
		intent.putExtra("province",(String) dataList.get(position).get("name"));
		startActivity(intent);

	}

}
