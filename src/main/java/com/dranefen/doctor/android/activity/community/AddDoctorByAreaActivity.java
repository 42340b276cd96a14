/*
 * Shows the areas of one province, taken from the shared area table in BaseApplication, and opens
 * AddDoctorByHosActivity for the tapped area. The province arrives as the "province" extra and is
 * shown in the header text view. On a tap it is forwarded, along with the chosen area name, as the
 * "province" and "h_area" extras.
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

public class AddDoctorByAreaActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	private ListView listView;
	private TextView mContent;
	/**
	 * Province name from the launching intent; onItemClick reuses it so the next screen gets the
	 * same province.
	 */
	private String mGetString;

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
		mGetString = getIntent().getStringExtra("province");
		mContent.setText(mGetString);
		List<String> mH_Areas = new ArrayList<String>();
		for(int i = 0; i < BaseApplication.getInstance().mAreas.size();i++){
			// The first province whose name equals the extra wins. If none matches, or the extra
			// is null, mH_Areas stays the empty list and the screen shows no rows.
			if(BaseApplication.getInstance().mAreas.get(i).getPROVINCENAME().equals(mGetString)){
				mH_Areas = BaseApplication.getInstance().mAreas.get(i).getAreaList();
				break;
			}
		}
		for (int i = 0; i < mH_Areas.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", mH_Areas.get(i));
			// Only "name" is bound to the row view; "pos" is stored with each row but never
			// displayed.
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
		Intent intent = new Intent(this, AddDoctorByHosActivity.class);
		Bundle bData = new Bundle();
		bData.putString("province", mGetString);
		// position indexes dataList directly because the adapter was built over it in the same
		// order.
		bData.putString("h_area", (String) dataList.get(position).get("name"));
		intent.putExtras(bData);
		startActivity(intent);

	}

}
