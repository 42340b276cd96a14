/*
 * Lists the patients in BaseApplication.mSuiFang whose TEL, USERNAME or NICKNAMEFORDOC contains
 * the keyword received under "mkey", ignoring case. The match list and its adapter are rebuilt in
 * onResume, so each return to the screen filters the current mSuiFang contents again. Each row
 * shows the matching patient's user ID.
 */
package com.dranefen.doctor.android.activity.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.PatientListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSearchResultActivity extends BaseActivity {
	List<PatientListItem> mSFItems = new ArrayList<PatientListItem>();
	List<Map<String, Object>> userIDList = new ArrayList<Map<String, Object>>();

	private SimpleAdapter adapter;
	private ListView mListView;
	private String mKey;
	private TextView emptyTextView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usermedicalrecord);
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onResume() {
        super.onResume();

        // Matching is a case-insensitive substring test: the key "Li" becomes "li" and matches a
        // user name "Lin" or a nickname "Julie". An empty key matches every patient because
        // indexOf("") is 0.
        String mKey1= mKey.trim().toLowerCase();
		mSFItems = BaseApplication.getInstance().mSuiFang;
		// results are rebuilt on every resume
		userIDList.clear();
		for(int i=0;i<mSFItems.size();i++){
			// All three fields must be non-null, since each is lowercased before the test.
			if(mSFItems.get(i).getTEL().toLowerCase().indexOf(mKey1)!=-1||mSFItems.get(i).getUSERNAME().toLowerCase().indexOf(mKey1)!=-1
					||mSFItems.get(i).getNICKNAMEFORDOC().toLowerCase().indexOf(mKey1)!=-1){
				Map<String,Object> map1 = new HashMap<String,Object>();
				// Only the user ID is stored, under the same "userInfo" key the adapter binds to
				// item_medicalrecord.
				map1.put("userInfo",mSFItems.get(i).getUSERID());
				userIDList.add(map1);
			}

		}
		emptyTextView = (TextView) findViewById(R.id.check_type_empty);
		if (userIDList.isEmpty()) {
			emptyTextView.setVisibility(View.VISIBLE);
		}


		adapter = new SimpleAdapter(this,
				userIDList, R.layout.listitem_medicalrecord,
				new String[]{"userInfo"},
				new int[]{R.id.item_medicalrecord});
		mListView.setAdapter(adapter);
    }

	@Override
	protected void initViews() {
		super.initViews();
		mListView = (ListView) findViewById(R.id.medicalrecord_list);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("搜索结果");
		mLayoutHeader.setBackArrow();
		mKey = getIntent().getStringExtra("mkey");
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
