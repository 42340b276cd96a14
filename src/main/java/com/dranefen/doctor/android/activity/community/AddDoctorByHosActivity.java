/*
 * Lets the user pick a province and an area from two spinners, lists the hospitals for that pair,
 * and opens DoctorListActivity for a tapped hospital. Hospital lists come from a per-user cache,
 * BaseApplication's mProv_Area_HosForSearchMap, which init loads from a JSON file. On a cache miss
 * or a pull-to-refresh, getHospitalByH_Area fetches the list through ApiModel on a background
 * task. Each successful fetch is merged into the cache according to NULLTYPE, and the whole cache
 * is then written back to the file.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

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
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户ID-hoslist存放该用户之前查询过的医院
 * Map<String, Map<String, List<String>>>
 * Map<String:省名,
 *        Map<String:地区名,List<String>:医院名>>
 */
public class AddDoctorByHosActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private SimpleAdapter adapter;
	private ArrayAdapter<CharSequence> adapter_prov;
	private ArrayAdapter<CharSequence> adapter_area;
	private ListView listView;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private BaseApplication baseApplication = BaseApplication.getInstance();
	private String mProvSelected;
	private String mAreaSelected;
	/**
	 * Area-to-hospital map for mProvSelected. It is the same object stored in the cache, so
	 * putting an area into it updates the cache too.
	 */
	private Map<String, List<String>> mH_Area_Hos = new HashMap<String, List<String>>();
	private List<String> mHos = new ArrayList<String>();
	private Spinner mProvSpinner;
	private Spinner mAreaSpinner;
	private RelativeLayout mProvAreaLayout;
	private String[] mProvs;
	private String[] mAreas;
	/**
	 * Merge mode for the next fetch result. 0 means no fetch is pending. 1 means the province is
	 * cached but the area is not. 2 means the province entry must be placed, or replaced, with
	 * mH_Area_Hos.
	 */
	private int NULLTYPE = 0;
	private List<String> mProvsList = new ArrayList<String>();
	private List<String> mAreasList = new ArrayList<String>();
	/**
	 * Cache file name built from the current user's id, so each user gets a separate file. Java
	 * initializes fields in textual order, so baseApplication above is already set when this runs.
	 */
	private String mJsonFileNameOfHosList = baseApplication.mCurrentUser
			.getUSERID()
			+ "-"
			+ "hoslist";
	/**
	 * True for fetches triggered by a selection, which show a progress dialog. It is false during
	 * a pull-to-refresh, where the dialog is skipped and the refresh header is the only indicator.
	 */
	private boolean isAuto = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_adddocbyhos);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initViews() {
		super.initViews();
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		loadMoreListViewContainer.useDefaultHeader();
		listView = (ListView) findViewById(R.id.check_main_listview);
		mProvAreaLayout = (RelativeLayout) findViewById(R.id.doc_area_layout);
		mProvSpinner = (Spinner) findViewById(R.id.spinner_prov);
		mAreaSpinner = (Spinner) findViewById(R.id.spinner_area);
		mProvAreaLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// load data here
				isAuto = false;
				// Mode 2 stores the current province's map again and overwrites the selected
				// area's list, so a refresh replaces the cached entry instead of being answered
				// from the cache.
				NULLTYPE = 2;
				getHospitalByH_Area();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listView, header);
			}
		});
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {
			}

		});
		listView.setOnItemClickListener(this);

	}

	@Override
	protected void init() {
		super.init();

		String data = FileUtils.readTxtFile(mActivityContext,
				mJsonFileNameOfHosList);
		Log.e("dataread", data);
		// 读取文件中保存的相关类型数据，并转成对象
		if (data != null) {
			Type type = new TypeToken<Map<String, Map<String, List<String>>>>() {
			}.getType();
			try {
				baseApplication.mProv_Area_HosForSearchMap = new Gson().fromJson(data, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		initProvAreaSpinner();

		// 设置标题栏
		mLayoutHeader.setHeaderTitle("邀请医生");
		mLayoutHeader.setBackArrow();
	}

	private void initProvAreaSpinner() {
		for(int i = 0; i < BaseApplication.getInstance().mAreas.size();i++){
			mProvsList.add(BaseApplication.getInstance().mAreas.get(i).getPROVINCENAME());
		}
		mProvs = mProvsList.toArray(new String[mProvsList.size()]);
		adapter_prov = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, (CharSequence[]) mProvs);
		adapter_prov
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mProvSpinner.setAdapter(adapter_prov);
		mProvSpinner
				.setOnItemSelectedListener(new SpinnerOnSelectedListener());
		mProvSpinner.setSelection(0);

			// 地区下拉框
			mAreasList = BaseApplication.getInstance().mAreas.get(0).getAreaList();
			mAreas = mAreasList.toArray(new String[mAreasList.size()]);
		  adapter_area = new ArrayAdapter<CharSequence>( this,
		  android.R.layout.simple_spinner_item, (CharSequence[]) mAreas);
		  adapter_area.setDropDownViewResource(
		  android.R.layout.simple_spinner_dropdown_item);
			mAreaSpinner.setAdapter(adapter_area);
			mAreaSpinner.setOnItemSelectedListener(new SpinnerOnSelectedListener());
			mAreaSpinner.setSelection(0);
	}

	private void getHospitalByH_Area() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isAuto) {
					startProgressDialog("正在加载医院信息...");
				}
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				try {
					data.put("province", mProvSelected);
					data.put("area", mAreaSelected);
				} catch (Exception e) {
					e.printStackTrace();
					msg.status = 0;
					msg.msg = "数据读取错误";
					return msg;
				}
				ApiModel model = new ApiModel();
				// On success the result carries status 1 and msg holds a JSON array of hospital
				// names. Otherwise msg carries the error text shown in onPostExecute.
				msg = model.GetHospitalList(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();

				if (result.status == 1) {
					Type type = new TypeToken<List<String>>() {
					}.getType();
					Gson gson = new Gson();
					mHos = gson.fromJson(result.msg, type);

					// Mode 1 only arises when the province key exists, so get(mProvSelected)
					// returns that province's map.
					if (NULLTYPE == 1) {
						baseApplication.mProv_Area_HosForSearchMap
								.get(mProvSelected).put(mAreaSelected, mHos);
					} else if (NULLTYPE == 2) {
						// mH_Area_Hos is the object put under the province, so adding the area to
						// it afterwards still lands in the cache.
						baseApplication.mProv_Area_HosForSearchMap.put(
								mProvSelected, mH_Area_Hos);
						mH_Area_Hos.put(mAreaSelected, mHos);
					}
					// Resetting to 0 lets the next cache-served selection redraw the list directly
					// in the listener.
					NULLTYPE = 0;
					// The entire cache is serialized, so after each successful fetch the file
					// mirrors the in-memory map.
					String json = new Gson().toJson(baseApplication.mProv_Area_HosForSearchMap);
					FileUtils.writeTxtFile(mActivityContext,
							mJsonFileNameOfHosList, json);
					dataList.clear();
					for (int i = 0; i < mHos.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", mHos.get(i));
						map.put("pos", i);
						dataList.add(map);
					}
					adapter = new SimpleAdapter(AddDoctorByHosActivity.this,
							dataList, R.layout.check_item,
							new String[] { "name" },
							new int[] { R.id.check_item_name });
					if (dataList.size() <= 0) {
						loadMoreListViewContainer.setResultSize(0, 0);
					} else {
						loadMoreListViewContainer.setResultSize(1, 0);
					}
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					Log.e("gethosnet", "success");
				} else {
					// A failed fetch leaves the cache and the file untouched and keeps the
					// previously shown rows.
					NULLTYPE = 0;
					loadMoreListViewContainer.loadMoreError(result.msg);
					MyToast.showCustomToast(result.msg);
				}
				mPtrFrameLayout.refreshComplete();
				if (!isAuto) {
					isAuto = true;
				}
			}
		});

	}

	// 使用数组形式操作
	class SpinnerOnSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Both spinners share this listener class. Comparing the view's adapter with
			// adapter_prov or adapter_area tells which spinner fired.
			if (adapterView.getAdapter().equals(adapter_prov)) {
				mProvSelected = adapterView.getItemAtPosition(position)
						.toString();
				// There is no break, so if several entries share the province name, the last one's
				// areas are used. If none match, mAreasList keeps the previous province's areas.
				for(int i = 0; i < BaseApplication.getInstance().mAreas.size();i++){
					if(BaseApplication.getInstance().mAreas.get(i).getPROVINCENAME().equals(mProvSelected)){
						mAreasList = BaseApplication.getInstance().mAreas.get(i).getAreaList();
					}
				}
				mAreas = mAreasList.toArray(new String[mAreasList.size()]);

				adapter_area = new ArrayAdapter<CharSequence>(
						mActivityContext, android.R.layout.simple_spinner_item,
						(CharSequence[]) mAreas);
				adapter_area
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Installing a new area adapter resets the area spinner. The area branch below
				// then runs from the area spinner's own callback, because this view's adapter is
				// adapter_prov.
				mAreaSpinner.setAdapter(adapter_area);
				mAreaSpinner
						.setOnItemSelectedListener(new SpinnerOnSelectedListener());
				mAreaSpinner.setSelection(0);
			}
			if (adapterView.getAdapter().equals(adapter_area)) {
				mAreaSelected = adapterView.getItemAtPosition(position)
						.toString();
				// Example: the first selection in an uncached province takes mode 2 and fetches,
				// which adds the province key. A later area of that province then takes mode 1 if
				// its list is missing, or is served from the cache if it was loaded before.
				if (baseApplication.mProv_Area_HosForSearchMap
						.containsKey(mProvSelected)) {
					mH_Area_Hos = baseApplication.mProv_Area_HosForSearchMap
							.get(mProvSelected);
					if (mH_Area_Hos.containsKey(mAreaSelected)) {
						mHos = mH_Area_Hos.get(mAreaSelected);
					} else {
						NULLTYPE = 1;
						getHospitalByH_Area();
					}
				} else {
					mH_Area_Hos = new HashMap<String, List<String>>();
					NULLTYPE = 2;
					getHospitalByH_Area();
				}

				// A nonzero mode means a fetch is under way and its callback will fill the list,
				// so the list is drawn here only for cache hits.
				if (NULLTYPE == 0) {
					dataList.clear();
					for (int i = 0; i < mHos.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", mHos.get(i));
						map.put("pos", i);
						dataList.add(map);
					}

					if (dataList.size() <= 0) {
						loadMoreListViewContainer.setResultSize(0, 0);
					} else {
						loadMoreListViewContainer.setResultSize(1, 0);
					}
					adapter = new SimpleAdapter(mActivityContext, dataList,
							R.layout.check_item, new String[] { "name" },
							new int[] { R.id.check_item_name });
					listView.setAdapter(adapter);
				}
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			System.out.println("selected===========>Nothing");
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// id is used as the index. SimpleAdapter reports each row's position as its id, so it
		// stays the dataList index even if the ListView places header rows before the data.
		Intent intent = new Intent(this, DoctorListActivity.class);
		intent.putExtra("hospital", (String) dataList
				.get((int) id).get("name"));
		intent.putExtra("mtype", 0);
		startActivity(intent);
	}

}
