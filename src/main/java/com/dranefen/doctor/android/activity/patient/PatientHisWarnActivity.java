/*
 * Shows one patient's warning records in a pull-to-refresh list. init reads the patient id and
 * name from the launching intent, sets the header title, and starts a fetch. The background step
 * asks ApiModel for the patient's non-group warning details and parses the JSON into mWarnDetails.
 * onPostExecute sorts that list and binds a new adapter. The isAuto flag tells an initial load,
 * which shows a loading mask, from a pull-to-refresh, which instead ends by posting message 1 to
 * stop the refresh animation.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.ComparatorDumpItem;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.WaterDropListView.WaterDropListView;
import com.dranefen.doctor.android.adapter.WarnDetailAdapter;
import com.dranefen.doctor.android.entity.WarnDetailItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.HisConfigModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientHisWarnActivity extends BaseActivity implements
		WaterDropListView.IWaterDropListViewListener {

	HisConfigModel hisConfigModel = null;// 告警基础数据model
	/**
	 * Replaced wholesale by the background parse and then read on the main thread in
	 * onPostExecute.
	 */
	private List<WarnDetailItem> mWarnDetails = new ArrayList<WarnDetailItem>();

	private WarnDetailAdapter mAdapter;
	private WaterDropListView mListView;
	private String mUserID, mUserName;
	// 排序方式常量
	private ComparatorDumpItem itemComparator = new ComparatorDumpItem(10001);
	/**
	 * True for the automatic first load; onRefresh sets it false until that refresh's result has
	 * been handled.
	 */
	private boolean isAuto = true;

	private Handler handler = new Handler()// 用于下拉与上滑成功后，恢复view
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 is sent in this class, after a pull-to-refresh completes.
			switch (msg.what) {
			case 1:
				mListView.stopRefresh();
				break;
			case 2:
				mListView.stopLoadMore();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_patient_his_warn);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListView = (WaterDropListView) findViewById(R.id.list);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (hisConfigModel == null) {
					hisConfigModel = new HisConfigModel(mActivityContext);
				}
			}
		});
		mListView.setWaterDropListViewListener(this);
		// Paging is off, so each fetch returns the whole list in one response.
		mListView.setPullLoadEnable(false);
		mListView.setPageSize(10);
		mListView.SetNoDataHint("没有预警信息!");

	}

	@Override
	protected void init() {
		super.init();
		Intent intent = getIntent();
		if (intent != null) {
			mUserID = getIntent().getStringExtra("uid");
			mUserName = getIntent().getStringExtra("uname");
		}

		mLayoutHeader.setHeaderTitle(mUserName + "预警信息");
		mLayoutHeader.setBackArrow();

		getDataFromNet();
	}

	private void getDataFromNet() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isAuto)
					showLoadingMask("正在加载预警信息", false);
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();

				Map<String, String> data = new HashMap<String, String>();
				data.put("isGroup", "false");
				// mUserID comes from the "uid" extra read in init.
				data.put("patientId", mUserID);

				ApiModel model = new ApiModel();
				msg = model.getWarningDetail(data);

				// Parsing happens only when status is 1. A parse exception downgrades the result
				// to status 0 with an error text, so onPostExecute leaves the current list as it
				// was.
				if (msg.status == 1) {
					Type collectionType = new TypeToken<List<WarnDetailItem>>() {
					}.getType();
					try {
						mWarnDetails = new Gson().fromJson(msg.msg,
								collectionType);
						// Gson can yield null, for example for an empty body, so an empty list is
						// used instead to keep sort and size() safe.
						if (mWarnDetails == null) {
							mWarnDetails = new ArrayList<WarnDetailItem>();
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.status = 0;
						msg.msg = "数据解析失败";
					}
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();

				// Any nonzero status rebuilds the adapter from the freshly parsed list.
				if (result.status != 0) {
					Collections.sort(mWarnDetails, itemComparator);

					mListView.setResultSize(mWarnDetails.size(), 0);
					mAdapter = new WarnDetailAdapter(mApplication,
							mActivityContext, mWarnDetails);
					mListView.setAdapter(mAdapter);
				}
				// Runs whether or not the fetch succeeded, so the refresh header always closes.
				// Restoring the flag means the next automatic load shows the mask again.
				if (!isAuto) {
					handler.sendEmptyMessage(1);
					isAuto = true;
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Marks this fetch as user-triggered, so no loading mask appears and the refresh header is
		// stopped when it finishes.
		isAuto = false;
		getDataFromNet();
	}

	@Override
	public void onLoadMore() {
	}
}
