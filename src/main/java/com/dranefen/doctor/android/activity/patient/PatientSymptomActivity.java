/*
 * Shows one patient's symptom records, fetched from the server as a JSON list for record name
 * SYMPTOMS, in a pull-to-refresh list. The first resume loads over the network behind a loading
 * mask, later resumes only rebuild rows from the cached symptomList, and a pull-down reloads it
 * without the mask. initData sorts the cached list, turns each record into a row map in the list
 * the SimpleAdapter was given, and notifies the adapter; the handler ends the refresh animation
 * when a pull-down load completes.
 */
package com.dranefen.doctor.android.activity.patient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.ComparatorDumpItem;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.WaterDropListView.WaterDropListView;
import com.dranefen.doctor.android.entity.Symptoms;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class PatientSymptomActivity extends BaseActivity implements
		AbsListView.OnScrollListener, WaterDropListView.IWaterDropListViewListener {

	private String mUserID;
	private WaterDropListView listViewSymptom;
	private List<Symptoms> symptomList;
	/**
	 * Backing list handed to the SimpleAdapter in init, so initData clears and refills it in place
	 * instead of replacing it.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	// 症状列表排序
	private ComparatorDumpItem itemComparator = new ComparatorDumpItem(
			10000);

	private boolean isAuto = true;// 第一次进入自动刷新，第二次下拉刷新时用于区分用户提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_symptom);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		listViewSymptom = (WaterDropListView) findViewById(R.id.list_symptom);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mLayoutHeader.setHeaderTitle("症状描述");
		mLayoutHeader.setBackArrow();
		mLayoutHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listViewSymptom.setWaterDropListViewListener(this);
		listViewSymptom.setPullLoadEnable(false);
		listViewSymptom.setPageSize(10);
		listViewSymptom.SetNoDataHint("没有症状信息!");
	}

	@Override
	public void init() {
		super.init();
		mUserID = getIntent().getStringExtra("uid");
		adapter = new SimpleAdapter(this, data,
				R.layout.activity_symptom_item, new String[] { "title",
						"content" }, new int[] { R.id.symptom_item_title,
						R.id.symptom_item_content });
		listViewSymptom.setResultSize(data.size(), 0);
		listViewSymptom.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// symptomList stays null until a load succeeds, so a failed first load is tried again on
		// the next resume.
		if (symptomList == null) {
			getSymptoms();
		} else {
			initData();
		}
	}

	private void getSymptoms() {
		new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Pull-down loads set isAuto to false first, so only the automatic first load
				// covers the screen with a mask.
				if (isAuto) {
					showLoadingMask("正在加载症状信息", false);
				}
			}

			@Override
			protected Msg doInBackground(Void... arg0) {
				Msg resultMsg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				data.put("patientId", mUserID);
				data.put("recordName", "SYMPTOMS");
				resultMsg = new ApiModel().getPtHisDetail(data);

				return resultMsg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				/**存储数据*/
				if (result.status == 1) {
					symptomList = new ArrayList<Symptoms>();
					Gson gson = new Gson();
					Type type = new TypeToken<List<Symptoms>>() {
					}.getType();

					symptomList = gson.fromJson(result.msg, type);
					initData();

				}
				// Message 1 stops the pull-to-refresh animation, so it is sent only when the
				// load came from onRefresh, whether or not it succeeded.
				if (!isAuto) {
					handler.sendEmptyMessage(1);
					isAuto = true;
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		data.clear();
		// Sorting runs on every rebuild, so the order holds both after a fresh load and after a
		// resume that reuses the cached list.
		Collections.sort(symptomList, itemComparator);

		for (Symptoms sym : symptomList) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Seconds are widened to long before the multiply: 1,500,000,000 × 1000 is beyond the
			// int range, while in long it gives the 1,500,000,000,000 milliseconds that formatDate
			// receives.
			map.put("title", Time.formatDate(((long) sym.getTDATE() * 1000)));
			// Text that IsNotNull rejects is shown as an empty string.
			map.put("content", IsNotNull(sym.getSYMPTOMS()) ? sym.getSYMPTOMS():"");
			// Not bound to any view, since only title and content are mapped; it keeps the record
			// with its row.
			map.put("Object", sym);
			data.add(map);
		}

		adapter.notifyDataSetChanged();
		listViewSymptom.setResultSize(data.size(), 0);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onRefresh() {
		// Marks the load as user-started, which skips the mask and makes onPostExecute stop the
		// refresh animation and set isAuto back to true.
		isAuto = false;
		getSymptoms();
	}

	/**
	 * Created with the activity on the main thread, so its messages run there and may touch the
	 * list view; what 1 ends a pull-down refresh and what 2 ends a load-more.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listViewSymptom.stopRefresh();
				break;
			case 2:
				listViewSymptom.stopLoadMore();
				break;
			}
		}
	};

	@Override
	public void onLoadMore() {

	}

}
