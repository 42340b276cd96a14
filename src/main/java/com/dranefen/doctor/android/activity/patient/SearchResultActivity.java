/*
 * Shows patient search results passed in from the previous screen and pages in more from the
 * server as the user scrolls to the end. A footer row serves as both load trigger and status text;
 * when scrolling stops with the footer as the last visible row, search requests page mPageIndex
 * for the same key and appends it to mDatas. mIsLoading blocks overlapping requests, and
 * mIsLoadFinish stops further ones once a short first page or an empty page is seen.
 */
package com.dranefen.doctor.android.activity.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.PatientSearchListAdapter;
import com.dranefen.doctor.android.entity.PatientSearchItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ListView mLvList;
	private List<PatientSearchItem> mDatas;
	private PatientSearchListAdapter mAdapter;
	// -----------------------上拉加载所需参数------------------------------
	private int mPageSize;
	/**
	 * Page number for the next request; it starts at 1 and advances only after a non-empty page is
	 * appended, so a failed request asks for the same page again.
	 */
	private int mPageIndex;
	private boolean mIsLoadFinish;// 加载标识，若为true，则为加载完毕
	private int mLastVisibleIndex;
	private String mKey;
	private LinearLayout mLoadMoreLayout;
	private TextView mLoadMoreText;
	private boolean mIsLoading;// true:正在加载.防止重复加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_pt_result);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mLvList = (ListView) findViewById(R.id.list);
		mLoadMoreLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.include_listview_footer, null);
		mLoadMoreText = (TextView) mLoadMoreLayout.findViewById(R.id.text);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mLvList.setOnItemClickListener(this);
		mLvList.setOnScrollListener(this);

	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("搜索结果");
		mLayoutHeader.setBackArrow();
		mPageSize = 20;
		mPageIndex = 1;
		mDatas = new ArrayList<PatientSearchItem>();
		// The caller must pass the first page as a Serializable list under datas, with the search
		// key under key.
		mDatas = (List<PatientSearchItem>) getIntent().getSerializableExtra(
				"datas");
		mAdapter = new PatientSearchListAdapter(mApplication, mActivityContext,
				mDatas);
		mLvList.setAdapter(mAdapter);
		mKey = getIntent().getStringExtra("key");

		mLvList.addFooterView(mLoadMoreLayout);
		mLoadMoreText.setText("正在加载更多");
		// A first page shorter than a full page means there is nothing more: with 15 results and a
		// page size of 20 the footer text is hidden and no scroll triggers a request.
		if (mDatas.size() < mPageSize) {
			mIsLoadFinish = true;
			mLoadMoreText.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// TODO 点击跳转详情页面

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 数据已经加载到底部了
			if (mLastVisibleIndex == mAdapter.getCount() && !mIsLoadFinish
					&& !mIsLoading) {
				search();
			}
			// 判断滚动停止,设置滚动状态
			mAdapter.setFlagBusy(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 正在滚动
			mAdapter.setFlagBusy(false);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动过程，快速往上滑或往下滑（都一样），还没停下来。
			// The busy flag is raised only while flinging; touch scrolling and idle both clear it.
			mAdapter.setFlagBusy(true);
			break;
		}
		// Runs after every state change so visible rows are rebound with the new busy flag.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Zero-based position of the last visible row, footer included: first visible 12 with 9
		// rows showing gives 20, which is the footer when the adapter count is 20.
		mLastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * 加载更多
	 */
	private void search() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mLoadMoreText.setText("正在加载更多");
				// Set before the request starts and cleared in onPostExecute on every outcome, so
				// a failed load does not block later attempts.
				mIsLoading = true;
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg resultMsg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				try {
					data.put("pageIndex", mPageIndex + "");
					data.put("pageSize", mPageSize + "");
					data.put("key", mKey);
				} catch (Exception e) {
					resultMsg.status = 0;
					resultMsg.msg = "数据读取错误";
					return resultMsg;
				}

				resultMsg = new ApiModel().searchPtList(data);

				return resultMsg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				mIsLoading = false;

				// 存储数据
				if (result.status == 1) {
					List<PatientSearchItem> docSearchList = new ArrayList<PatientSearchItem>();

					Gson gson = new Gson();
					Type type = new TypeToken<List<PatientSearchItem>>() {
					}.getType();

					docSearchList = gson.fromJson(result.msg, type);

					// A null or empty page ends paging; the footer then shows the finished text.
					if (docSearchList == null || docSearchList.size() == 0) {
						mLoadMoreText.setText("数据加载完成");
						mIsLoadFinish = true;// 获取数据为空，则加载完毕
					} else {

						mDatas.addAll(docSearchList);
						mAdapter.notifyDataSetChanged();
						mPageIndex++;
					}

				} else {
					// mIsLoadFinish stays false, so stopping at the footer again retries the same
					// page.
					mLoadMoreText.setText("加载数据失败");
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the application-wide mYQSFMap when this screen is destroyed.
		BaseApplication.getInstance().mYQSFMap.clear();
	}
}
