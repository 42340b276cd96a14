/*
 * Lists the picture uploads for the patient in mApplication.mPatientIdForCheck, and reloads them
 * each time the screen resumes. The server list is kept in chkPics, and data mirrors it row by row
 * for the adapter. Row positions therefore index both lists, which the item click and swipe-delete
 * handlers rely on. A tapped row opens a detail screen chosen by its TASKTYPE. A swipe reveals a
 * single delete button. Deletion is refused while a task is still in recognition. After the server
 * confirms a delete, the matching entry is dropped locally and the rows are rebuilt.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.ListBaseAdapter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.SwipeMenuListView.SwipeMenu;
import com.dranefen.doctor.android.SwipeMenuListView.SwipeMenuCreator;
import com.dranefen.doctor.android.SwipeMenuListView.SwipeMenuItem;
import com.dranefen.doctor.android.SwipeMenuListView.SwipeMenuListView;
import com.dranefen.doctor.android.entity.CheckPic;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPicRecordActivity extends BaseActivity{
	private SwipeMenuListView listView;
	private TextView mEmptyTextView;
	
	/**
	 * One map per chkPics entry, in the same order, with keys title, state and tid. The adapter
	 * displays title and state.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Replaced wholesale on every reload, and trimmed by deleteMrTask after a successful delete.
	 */
	private List<CheckPic> chkPics = new ArrayList<CheckPic>();
	
	
	@Override
	public void onResume() {
		// Reloading here means returning from a detail screen also refreshes the list.
		super.onResume();
		// 获取化验图片上传记录列表
		getAllRecordLists();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_check_pic_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (SwipeMenuListView) findViewById(android.R.id.list);
		mEmptyTextView = (TextView) findViewById(R.id.empty_list);
	}
	@Override
	protected void initEvents() {
		super.initEvents();
		listView.setOnItemClickListener(lvItemClickListener);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mActivityContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(75));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The delete button is the only menu item, so index 0 is the only case.
				switch (index) {
				case 0:
					CheckPic cps = chkPics.get(position);
					// STATE 1 is the in-progress state, so such rows cannot be deleted.
					if(cps.getSTATE() == 1){
						MyToast.showInfo("正在识别,请勿删除",mActivityContext);
					}else
						deleteMrTask(cps.getTID());
					// delete
					break;
				}
			}
		});
		// set SwipeListener
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}
			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

	}
	@Override
	public void init() {
		// No data is loaded here; loading is left to onResume.
		this.mLayoutHeader.setBackArrow();
		this.mLayoutHeader.setHeaderTitle("上传历史");
	}
	
	/**
	 * A new adapter is built on every refresh over the same data list. The empty-state text shows
	 * only when data has no rows.
	 */
	private void adapterListView(){
		// 在此利用自己的数据data适配，一一对应
		CheckPicAdapter adapter = new CheckPicAdapter(mActivityContext, // 当前上下文
				data, // 数据源
				 R.layout.activity_check_piclist_item,
				new int[] {
						R.id.title,R.id.state , // 要显示文字/图片的
				});
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged(); // 提醒listView数据改变了，主动刷新
		if(data.size()==0)
		mEmptyTextView.setVisibility(View.VISIBLE);
		else
			mEmptyTextView.setVisibility(View.GONE);
		
	}
	private AdapterView.OnItemClickListener lvItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The Integer is unboxed by the switch, so a null TASKTYPE throws
			// NullPointerException. Types other than 0 and 3 do nothing.
			Integer tasktype = chkPics.get(position).getTASKTYPE();
			switch (tasktype) {
			case 0:	//检查
				Intent intent = new Intent(mActivityContext,CheckPicLookActivity.class);
				intent.putExtra("TID",chkPics.get(position).getTID());
				startActivity(intent);
			break;
			case 3:
				Intent intent1 = new Intent(mActivityContext,DrugPicLookActivity.class);
				intent1.putExtra("TID",chkPics.get(position).getTID());
				startActivity(intent1);
			break;
			}
		}
	};
	
	/**
	 * 获取化验图片上传记录列表
	 */
	private void getAllRecordLists() {
		AsyncTask<Void, Void, Msg> CaseTask = new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();// 显示正在加载框
			}
			@Override
			protected Msg doInBackground(Void... nulls) {
				Msg msg = new Msg();

				Map<String, String> requestData = new HashMap<String, String>();
				// The list is scoped to the patient id held in the application object.
				requestData.put("PATIENTID", mApplication.mPatientIdForCheck);
				msg = new ApiModel().GetMRTaskList(requestData);

				return msg;
			}
			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				stopProgressDialog();// 隐藏正在加载框
				if (msg.status == 1) {// 加载成功
					Gson gson = new Gson();
					Type type = new TypeToken<List<CheckPic>>() {}.getType();
					// chkPics is replaced by the parsed list, or by an empty list if the response
					// body is empty.
					chkPics = gson.fromJson(msg.msg, type);
					if (chkPics == null) chkPics = new ArrayList<CheckPic>();
					initData();
				} else {// 加载失败
					MyToast.showError(msg.msg,mActivityContext);
				}
			}
		};
		// Each reload runs on a newly created cached thread pool.
		CaseTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Rebuilds data from chkPics in the same order, then rebinds the list.
	 */
	private void initData(){
		data.clear();
		for (CheckPic item : chkPics) {
			Map<String, Object> map = new HashMap<String, Object>();
			// CTIME is in seconds, and multiplying by 1000L gives milliseconds in long arithmetic.
			// For example, 1,700,000,000 × 1000 exceeds the int range, so an int multiply would
			// overflow.
			map.put("title", Time.long2StrCHN(item.getCTIME()*1000L));
			map.put("state", item.getSTATE());
			map.put("tid", item.getTID());
			data.add(map);
		}
		
		adapterListView();
	}
	
	private class CheckPicAdapter extends ListBaseAdapter{
		/**
		 * A single holder field is reassigned on each getView call and points at the row currently
		 * being bound.
		 */
		private buttonViewHolder holder;
		public CheckPicAdapter(Context c, List<Map<String, Object>> appList,
				int resource, int[] to) {
			super(c, appList, resource, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int index = position;
			// A recycled row already carries its holder as its tag, so the view lookups run only
			// for newly inflated rows.
			if (convertView != null) {
				holder = (buttonViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.activity_check_piclist_item,
						null);
				holder = new buttonViewHolder();
				holder.title = (TextView) convertView.findViewById(valueViewID[0]);
				holder.state = (TextView) convertView.findViewById(valueViewID[1]);

				convertView.setTag(holder);
			}
			Map<String, Object> appInfo = mBoardList.get(index);
			if (appInfo != null) {
				holder.title.setText(appInfo.get("title").toString());
				// The state value is used as an index into CheckUtils.chkPicState, so it must fall
				// within that array.
				int state = Integer.parseInt(appInfo.get("state").toString());
				holder.state.setText(CheckUtils.chkPicState[state]);
				// States 1, 2 and 3 each get their own text color; any other state is shown in
				// grey.
				if(state==1){
					holder.state.setTextColor(0xff006eb7);
				}else if(state==2){
					holder.state.setTextColor(0xff8dc21f);
				}else if(state==3){
					holder.state.setTextColor(0xffd9534f);
				}else{
					holder.state.setTextColor(0xff8e8e8e);
				}
			}
			return convertView;
		}
		private class buttonViewHolder {
			TextView title;
			TextView state; 
		}
	}
	
	/**
	 * 删除上传记录
	 */
	private void deleteMrTask(final String tid) {
		AsyncTask<Void, Void, Msg> delTask = new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();// 显示正在加载框
			}
			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				try {
					JSONObject dataJson = new JSONObject();
					JSONObject tidJson = new JSONObject();
					// The request body has the form {"Data":{"TID":tid}}.
					tidJson.put("TID", tid);
					dataJson.put("Data", tidJson);
					msg = new ApiModel().DeleteMRTask(dataJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return msg;
			}
			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				stopProgressDialog();// 隐藏正在加载框
				// Only the first entry with a matching TID is removed, then the rows are rebuilt
				// from chkPics.
				if (msg.status == 1) {// 删除成功
					// 删除list
					for (int i=0;i<chkPics.size();i++) {
						if(chkPics.get(i).getTID().equals(tid)){
							chkPics.remove(i);
							break;
						}
					}
					initData();
				} else {// 删除失败
					MyToast.showError(msg.msg,mActivityContext);
				}
			}
		};
		delTask.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
