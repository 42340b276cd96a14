/*
 * Offers two ways to look for doctors to invite, as a two-row list whose tapped position opens the
 * hospital-based or the disease-based search screen. When the application's cached friend list is
 * empty, init also fetches the cooperating doctors in the background, tags each with the pinyin
 * initial of its name and sorts the list.
 */
package com.dranefen.doctor.android.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AddDoctorActivity extends BaseActivity {
	private ListView listView;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;
	/**
	 * The rows are added before super.onCreate, and their order fixes the positions handled in
	 * initEvents: 0 for the region and hospital search, 1 for the disease search.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.check_main);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("name", "按地区及医院查找");
		map.put("pos", 0);
		dataList.add(map);
		Map<String,Object> map1 = new HashMap<String, Object>();
		map1.put("name", "按医生拥有的病种查找");
		map1.put("pos", 1);
		dataList.add(map1);
		super.onCreate(savedInstanceState);
	}
	@Override protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.check_main_listview);
	}
	/**
	 * 初始化相应的事件的监听等
	 */
	@Override protected void initEvents() {
		super.initEvents();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				    case 0:
					    startActivity(AddDoctorByHosActivity.class);
					    break;
				    case 1:
					    startActivity(AddDoctorByClinicActivity.class);
					    break;
				}
			}
		});
	}
	/**
	 * 初始化数据等
	 */
	@Override protected void init() {
		super.init();
		// Only each row's name is bound to the item layout.
		adapter = new SimpleAdapter(this, dataList, R.layout.check_item, new String[]{"name"}, new int[]{R.id.check_item_name});
		listView.setAdapter(adapter);
		
		mLayoutHeader.setHeaderTitle("邀请医生");
		mLayoutHeader.setBackArrow();
		
		// The fetch runs only while the cached friend list is empty, so an already filled list is
		// reused as is.
		if(mApplication.mFriends.size() == 0){
			new AsyncTask<Void, Void, Msg>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected Msg doInBackground(Void... params) {
					Msg msg = new Msg();
					Map<String, String> parameters = new HashMap<String, String>();
					ApiModel apiModel = new ApiModel();
					msg = apiModel.GetCooperariveDoctorInfoList(parameters);
					// Parsing and sorting happen on the worker thread. On a parse error the reply
					// becomes a failure with status 0 and a message, and the list is neither
					// tagged nor sorted.
					if(1 == msg.status){
						Type type = new TypeToken<List<FriendListItem>>(){}.getType();
						try{
							mApplication.mFriends = new Gson().fromJson(msg.msg, type);
						} catch(Exception e){
							e.printStackTrace();
							msg.status = 0;
							msg.msg = "数据解析失败";
							return msg;
						}
						FriendListItem mtemp2;
						for(int i =0;i<mApplication.mFriends.size();i++){
							mtemp2 = BaseApplication.getInstance().mFriends.get(i);
							// Each friend gets the pinyin initial of its user name before the
							// sort.
							mApplication.mFriends.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp2.getUserName()));
						}
						Collections.sort(BaseApplication.getInstance().mFriends);
					}
					return msg;
				}
				@Override
				protected void onPostExecute(Msg result) {
					super.onPostExecute(result);
					// Hides the loading mask whatever the result.
					hideLoadingMask();
					int status = result.status;
				}
			}.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
}
