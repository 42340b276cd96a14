/*
 * Picker screen that shows a string array passed in the "data" extra under the title from the
 * "title" extra. It returns the tapped row's position to the caller as the "index" extra with
 * RESULT_OK and then closes. Without extras, both the title and the data stay null and are still
 * passed on to the header and the adapter.
 */
package com.dranefen.doctor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseArrayListAdapter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.SimpleListAdapter;

/**
 * 简单选择-里面只有一个list
 * @ClassName SimpleListActivity
 */
public class SimpleListActivity extends BaseActivity {

	private ListView mListView;
	private String[] mData;
	private String mTitle;
	private BaseArrayListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_simplelist);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		mListView = (ListView) findViewById(R.id.list);
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Returns the list position rather than the string, so the caller looks up the
				// value in its own array.
				intent.putExtra("index", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	protected void init() {
		super.init();
		// Both values are read only when extras exist; otherwise they remain null.
		if (getIntent().getExtras() != null) {
			mData = getIntent().getExtras().getStringArray("data");
			mTitle = getIntent().getExtras().getString("title");
		}
		
		mLayoutHeader.setHeaderTitle(mTitle);
		mLayoutHeader.setBackArrow();
		
		mAdapter = new SimpleListAdapter(mActivityContext, mData);
		mListView.setAdapter(mAdapter);
	}
}
