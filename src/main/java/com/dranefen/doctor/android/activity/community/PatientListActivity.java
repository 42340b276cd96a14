/*
 * Lets the user pick a patient from the doctor's patient list and hands the choice back to the
 * caller as an activity result. The list comes from a per-user JSON cache file when one exists,
 * otherwise from the server, and a pull-down refresh also fetches from the server. A fetch marks
 * patients found in the follow-up registration list, adds name initials, sorts, rewrites the cache
 * and rebuilds the adapter. The selection is read from the application's mAddPatient list:
 * confirming returns its first entry, while backing out restores the selection that existed on
 * entry.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.LoadMoreContainer;
import com.material.widget.cubeloadmore.LoadMoreHandler;
import com.material.widget.cubeloadmore.LoadMoreListViewContainer;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.AddRegistionInfoListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.UserJiaHao;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientListActivity extends BaseActivity {


	public List<PatientListItem> mPatients = new ArrayList<PatientListItem>();
	private ListView mPatentListView;

	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;

	private PatientSingleAdapter mAdapter;
	/**
	 * Snapshot of the first selected patient on entry, which onbackClick restores. A blank item
	 * means none was selected.
	 */
	private PatientListItem mPtTemp = new PatientListItem();
	private Gson mGson = new Gson();
	private List<UserJiaHao> userJiaHaos = new ArrayList<UserJiaHao>();
	/**
	 * Computed when the activity object is created, so the current user must already be set. User
	 * 42 gives 42-ptlist.
	 */
	private String mJsonFileNameOfPtList = BaseApplication.getInstance().mCurrentUser.getUSERID() + "-" + "ptlist";

	private boolean isAuto = true; // 下拉刷新控件是否自动刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);

		loadMoreListViewContainer.useDefaultHeader();

		mPatentListView = (ListView) findViewById(R.id.member_list);

	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull-down only starts when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPatentListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isAuto = false;
				getPtFromNet();
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {

			}
		});

		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result carries only the first selected patient, under the key patient.
				if (BaseApplication.getInstance().mAddPatient.size() == 0) {
					MyToast.showCustomToast("你未选择患者");
				} else {
					Intent intent = new Intent();
					intent.putExtra("patient", BaseApplication.getInstance().mAddPatient.get(0));
					PatientListActivity.this.setResult(RESULT_OK, intent);
					PatientListActivity.this.finish();
				}
			}
		});

	}

	@Override
	protected void onbackClick() {
		super.onbackClick();
		// Backing out undoes changes made on this screen. With patient A selected on entry and B
		// chosen here, the list is reset to [A]; if A is still first it is left as is. With
		// nothing selected on entry, the selection is cleared.
		if (mPtTemp.getUSERID() != null) {
			if (mApplication.mAddPatient.size() == 0
			        || !mPtTemp.getUSERID().equals(mApplication.mAddPatient.get(0).getUSERID())) {
				mApplication.mAddPatient.clear();
				mApplication.mAddPatient.add(mPtTemp);
			}
		} else {
			mApplication.mAddPatient.clear();
		}
	}

	@Override
	protected void init() {

		super.init();

		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("患者列表");
		mLayoutHeader.setRightBtnText("确定");

		if (mApplication.mAddPatient.size() > 0) {
			mPtTemp = mApplication.mAddPatient.get(0);
		}

		// A cached list is shown without contacting the server; only a missing cache triggers a
		// fetch here.
		String data = FileUtils.readTxtFile(mActivityContext, mJsonFileNameOfPtList);
		Log.e("dataread", data);
		if (data != null) {

			Type type = new TypeToken<List<PatientListItem>>() {
			}.getType();
			try {
				// If parsing fails, mPatients stays the empty initial list.
				mPatients = mGson.fromJson(data, type);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// The fetch is asynchronous, so the adapter below first shows the empty list and
			// onPostExecute later installs a new one.
			getPtFromNet();
		}

		// Sorted by PatientListItem's natural order.
		Collections.sort(mPatients);

		loadMoreListViewContainer.setResultSize(mPatients.size(), 0);

		// 得到集合后给Listview进行设置适配器
		mAdapter = new PatientSingleAdapter(mApplication, mActivityContext, mPatients);
		mPatentListView.setAdapter(mAdapter);

	}

	protected void getPtFromNet() {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {

				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				ApiModel apiModel = new ApiModel();
				msg = apiModel.getPatients(data);

				if (1 == msg.status) {
					Type type = new TypeToken<List<PatientListItem>>() {
					}.getType();
					try {
						// The same JSON is parsed twice, giving mSuiFang its own objects in the
						// same order as mPatients. The index loop below depends on that.
						mPatients = mGson.fromJson(msg.msg, type);
						BaseApplication.getInstance().mSuiFang = mGson.fromJson(msg.msg, type);
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure becomes status 0 with an error text, which onPostExecute
						// shows.
						msg.status = 0;
						msg.msg = "数据解析失败";
						return msg;
					}
				} else {
					return msg;
				}

				// 获取继续随访状态
				if (!BaseApplication.getInstance().JHFlag) {
					// Skipped when JHFlag is set; userJiaHaos then keeps whatever earlier calls
					// added.
					initUserJiaHaoList();
				}

				// Every patient is compared with every follow-up entry, ignoring the case of
				// USERID. Only mPatients gets these marks, not mSuiFang.
				for (PatientListItem patientItem : mPatients) {
					for (UserJiaHao element : userJiaHaos) {
						if (patientItem.USERID.equalsIgnoreCase(element.USERID)) {
							patientItem.setISJH(1);
							patientItem.setTDATE(element.TDATE); // 显示需继续随访
						}
					}

				}

				// 获取名字的首字母
				for (int i = 0; i < mPatients.size(); i++) {
					PatientListItem mtemp1 = mPatients.get(i);
					PatientListItem mtemp2 = BaseApplication.getInstance().mSuiFang.get(i);
					mPatients.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp1.getUSERNAME()));
					BaseApplication.getInstance().mSuiFang.get(i).setFIRSTLETTER(
					        GetFirstLetter.getPinYinHeadChar(mtemp2.getUSERNAME()));
				}

				// The cache is written after the marks and initials are set, so the next cached
				// start shows them too.
				String json = mGson.toJson(mPatients);

				FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfPtList, json);

				return msg;
			}

			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				// Only status 0 is shown as an error. The other branch sorts and rebuilds the
				// adapter.
				if (msg.status == 0) {
					loadMoreListViewContainer.loadMoreError(msg.msg);
					MyToast.showCustomErrorToast(msg.msg);

				} else {

					Collections.sort(mPatients);

					loadMoreListViewContainer.setResultSize(mPatients.size(), 0);

					mAdapter = new PatientSingleAdapter(mApplication, mActivityContext, mPatients);

					mPatentListView.setAdapter(mAdapter);

					int size = mPatients.size();
				}

				// Runs on both outcomes so the refresh header is closed.
				mPtrFrameLayout.refreshComplete();

				if (!isAuto) {
					isAuto = true;
				}

			}
		});
	}

	/**
	 * Makes a blocking request, so it is called from doInBackground. Entries are appended without
	 * clearing, so repeated refreshes keep earlier ones; a repeated entry only sets the same marks
	 * again.
	 */
	public void initUserJiaHaoList() {

		List<AddRegistionInfoListItem> mInfoList = new ArrayList<AddRegistionInfoListItem>();

		Msg msg = new Msg();
		Map<String, String> data = new HashMap<String, String>();
		ApiModel apiModel = new ApiModel();
		msg = apiModel.getAddRegistionInfoForDoctor(data);

		// Any other status leaves mInfoList empty, so nothing is added.
		if (1 == msg.status) {
			Type type = new TypeToken<List<AddRegistionInfoListItem>>() {
			}.getType();
			try {
				mInfoList = new Gson().fromJson(msg.msg, type);
			} catch (Exception e) {
				e.printStackTrace();
				// These changes stay local: on a parse failure the method returns with nothing
				// added and the caller sees no error.
				msg.status = 0;
				msg.msg = "数据读取错误";
				return;
			}
		}

		if (userJiaHaos == null) {
			userJiaHaos = new ArrayList<UserJiaHao>();
		}

		for (AddRegistionInfoListItem addRegistionInfoListItem : mInfoList) {
			UserJiaHao userJiaHaoItem = new UserJiaHao();
			// Each registration item contributes its user's ID and name plus its own TDATE.
			userJiaHaoItem.USERID = addRegistionInfoListItem.getUSERINFO().getUSERID();
			userJiaHaoItem.USERNAME = addRegistionInfoListItem.getUSERINFO().getUSERNAME();
			userJiaHaoItem.TDATE = addRegistionInfoListItem.getTDATE();

			userJiaHaos.add(userJiaHaoItem);
		}

	}

}
