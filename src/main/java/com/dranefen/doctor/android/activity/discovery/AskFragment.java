/*
 * Shows the list of open patient questions with pull-to-refresh and load-more. onCreateView
 * inflates the layout and registers this fragment on the application singleton before the base
 * class runs initViews, initEvents and init; init binds the adapter to resultList and asks for the
 * first page. Every load goes through getlist: a pull asks for a fresh first page and also calls
 * getQuestionCount on the application's mQuestionActivity, while reaching the end of the list asks
 * for the page after the last loaded question. resultList is the one list the adapter shows, and
 * it is changed only in onPostExecute on the UI thread.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.AskQuestion;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 待解决的患者问题列表，按最后一条的TID分页加载
 */
public class AskFragment extends BaseFragment {
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private ListView mListView;
	public QuestionAdapter mAdapter;
	public List<AskQuestion> resultList = new ArrayList<AskQuestion>();
	/**
	 * Number of questions asked for per request, sent as the pageSize parameter.
	 */
	private int mPageSize = 10;

	public AskFragment() {
		super();
	}

	public AskFragment(BaseApplication application, Activity activity, Context mContext) {
		super(application, activity, mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ask, container, false);
		// Published on the application so other code can reach this fragment and its view; the
		// question tests read the list through this field.
		BaseApplication.getInstance().mAskFragment = this;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		loadMoreListViewContainer.useDefaultHeader();
		mListView = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void initEvents() {
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getlist(true);
				mApplication.mQuestionActivity.getQuestionCount();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refresh is allowed only when mListView, not the content view passed in, cannot
				// scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {
				getlist(false);
			}
		});
	}

	@Override
	protected void init() {
		mAdapter = new QuestionAdapter(mApplication, mContext, resultList);
		mListView.setAdapter(mAdapter);

		getlist(true);
	}

	/**
	 * @param refresh true 从头加载，false 从当前最后一条之后加载下一页
	 */
	private void getlist(final boolean refresh) {
		// 上一页最后一个问题的TID，从头加载时为空
		final String lastTID = (refresh || resultList.size() == 0) ? "" : resultList.get(resultList.size() - 1).getTID();
		// lastTID is fixed before the task starts, from the list as it stood when the load was
		// asked for. Example: with 10 questions loaded and refresh false it is the TID of item 9;
		// with refresh true or an empty list it is the empty value.
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected Msg doInBackground(Void... params) {
				Map<String, String> requestData = new HashMap<String, String>();
				requestData.put("lastTID", lastTID);
				requestData.put("pageSize", String.valueOf(mPageSize));
				return new ApiModel().GetQuestionListByLastTID(requestData);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Status 1 is success and msg then holds a JSON array of questions; any other
				// status puts msg, as error text, in the footer and in a toast.
				if (result.status == 1) {
					Type type = new TypeToken<List<AskQuestion>>(){}.getType();
					List<AskQuestion> temp = new Gson().fromJson(result.msg, type);
					// A refresh replaces the list, a following page is appended to it.
					if (refresh) {
						resultList.clear();
					}
					resultList.addAll(temp);
					// Passes the count just received and 0 for a refresh or 1 for a following
					// page; e.g. a load-more that returns 4 of the 10 asked for calls
					// setResultSize(4, 1).
					loadMoreListViewContainer.setResultSize(temp.size(), refresh ? 0 : 1);
				} else {
					loadMoreListViewContainer.loadMoreError(result.msg);
					MyToast.showError(result.msg, mContext);
				}
				// Runs after both branches, so the adapter is updated and the pull header closed
				// even when the request failed.
				mAdapter.refresh(resultList);
				mPtrFrameLayout.refreshComplete();
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
