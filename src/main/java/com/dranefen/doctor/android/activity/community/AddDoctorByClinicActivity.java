/*
 * Lists clinic types from the clinic_type string-array resource and opens DoctorListActivity for
 * the tapped type, passing its name as the "clinic" extra.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDoctorByClinicActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.check_main);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.check_main_listview);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		// The list is fixed by resources, so no network or cache lookup is involved; an empty
		// array yields an empty list.
		String[] mClinicType = getResources().getStringArray(R.array.clinic_type);
		for (int i = 0; i < mClinicType.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", mClinicType[i]);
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
		Intent intent = new Intent(this, DoctorListActivity.class);
		intent.putExtra("clinic", (String) dataList.get(position).get("name"));
		// mtype 1 separates this launch from AddDoctorByHosActivity's, which sends 0 together with
		// a "hospital" extra instead of "clinic".
		intent.putExtra("mtype", 1);
		startActivity(intent);

	}

}
