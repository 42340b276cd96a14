/*
 * Paged list of the user's past literature-help requests. init attaches the adapter to helpInfos
 * and loads the first page. Pull-to-refresh resets the page index to 0 and reloads, and the
 * load-more footer fetches the next page. Both go through initData, which requests pageIndex and
 * pageSize, parses the returned JSON array with Gson, then replaces the list on page 0 or appends
 * to it otherwise. The isAuto flag makes only the automatic first load show a progress dialog.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.LoadMoreContainer;
import com.material.widget.cubeloadmore.LoadMoreHandler;
import com.material.widget.cubeloadmore.LoadMoreListViewContainer;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文献求助记录
 * 
 */
public class LiteratureHelpHisActivity extends BaseActivity {

	// 求助信息数据集合
	private List<LiteratureHelpInfo> helpInfos = new ArrayList<LiteratureHelpInfo>();
	// 临时数据
	private List<LiteratureHelpInfo> helpInfosTemp = new ArrayList<LiteratureHelpInfo>();
	private LiteratureHelpHisAdaptr adapter;
	private ListView listCols;

	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;

	/**
	 * Zero-based and advanced only after a successful response, so a failed load asks for the same
	 * page again. For example, after two successful loads it is 2, so the next request asks for
	 * pageIndex=2 with pageSize=10.
	 */
	private int mPageIndex = 0;// 页索引
	private int mPageSize = 10;// 每页显示列表项目个数

	// 是否为自动加载
	private boolean isAuto = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 布局设置在super.onCreate之前
		setContentView(R.layout.activity_system_feedback_his);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);

		// 使用默认的加载更多布局
		loadMoreListViewContainer.useDefaultHeader();
		listCols = (ListView) findViewById(android.R.id.list);

	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refresh is allowed only when the list itself can no longer scroll up, so pulling
				// down mid-list scrolls instead of refreshing.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						listCols, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to 0 makes the response clear the list instead of appending to it.
				mPageIndex = 0;
				isAuto = false;
				initData();
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {
				isAuto = false;
				initData();
			}
		});
	}

	@Override
	protected void init() {
		super.init();

		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("文献求助历史");
		adapter = new LiteratureHelpHisAdaptr(mApplication, mActivityContext,
				helpInfos);
		listCols.setAdapter(adapter);
		initData();

	}

	/**
	 * 请求数据，并刷新界面
	 */
	private void initData() {

		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isAuto)
					startProgressDialog("正在加载...");
			}

			@Override
			protected Msg doInBackground(Void... arg0) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				data.put("pageIndex", String.valueOf(mPageIndex));
				data.put("pageSize", String.valueOf(mPageSize));
				msg = new ApiModel().GetLiteratureHelpByPage(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Called for every response, including those that started no dialog.
				stopProgressDialog();
				if (result.status == 1) { // 成功
					// fromJson的第一个参数是Json内容，第二个参数是转换的目标po的类型
					// 使用fromJson(String jsonString, Type typeOfT)这个方法将json转化成带有泛型的list对象

					Gson gson = new Gson();
					Type type = new TypeToken<List<LiteratureHelpInfo>>() {
					}.getType();
					// On status 1, result.msg carries the JSON array of records. On page 0 the
					// existing list is cleared first; the new page is then appended.
					helpInfosTemp = gson.fromJson(result.msg, type);

					// 判定是否是第一次加载
					if (mPageIndex == 0)
						helpInfos.clear();

					// The page size is reported with the index from before the increment, so the
					// load-more container receives the page that was just loaded.
					helpInfos.addAll(helpInfosTemp);
					// 设置本次加载的条数
					loadMoreListViewContainer.setResultSize(
							helpInfosTemp.size(), mPageIndex);
					adapter.refresh(helpInfos);
					// Incremented last, so the next load-more requests the following page.
					mPageIndex++;

				} else {
					// The error appears both in the load-more footer and as a toast; the page
					// index is left unchanged.
					loadMoreListViewContainer.loadMoreError(result.msg);
					MyToast.showCustomErrorToast(result.msg);
				}

				// Ends the pull-to-refresh animation after every outcome, including loads that
				// were not started by a pull.
				mPtrFrameLayout.refreshComplete();

				if (!isAuto)
					isAuto = true;

			}
		});
	}

}
