/*
 * Shows the questions returned by GetDoctorReplyQuestionList in a list with pull-to-refresh. init
 * attaches an adapter bound to resultList and makes the first load. Each pull reloads the list and
 * asks the application's question activity to update its count. getlist fetches off the main
 * thread, replaces the contents of resultList on success and then refreshes the adapter, so the
 * adapter and this fragment share one list object. The fragment registers itself with the
 * application as mReplyFragment when its view is created.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class ReplyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private ListView mListView;
	public ReplyQuestionListAdapter mAdapter;
	public List<AskQuestion> resultList = new ArrayList<AskQuestion>();

	public ReplyFragment() {
		super();
	}

	public ReplyFragment(BaseApplication application, Activity activity, Context mContext) {
		super(application, activity, mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The layout is inflated into mView before delegating to super.onCreateView, whose return
		// value becomes the fragment's view.
		mView = inflater.inflate(R.layout.fragment_ask, container, false);
		// Registers this instance application-wide so that other code can reach it; each newly
		// created view replaces the earlier registration.
		BaseApplication.getInstance().mReplyFragment = this;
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
				getlist(1);
				// Besides reloading this list, a pull also refreshes the count held by the
				// application's question activity.
				mApplication.mQuestionActivity.getQuestionCount();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pulling is allowed only while the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}
		});


		// The load-more handler does nothing, so the list is filled only by getlist.
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {
			}
		});

		mListView.setOnItemClickListener(this);
	
	}

	@Override
	protected void init() {
		// The adapter receives resultList itself, which getlist later clears and refills in place.
		mAdapter = new ReplyQuestionListAdapter(mContext, mApplication, resultList);
		mListView.setAdapter(mAdapter);

		getlist(0);

	}

	/**
	 * Each call runs on a new cached thread pool, and the request map is sent empty.
	 */
	private void getlist(final int type) {
		new AsyncTask<Void, Void, Msg>() {
			List<AskQuestion> temp = new ArrayList<AskQuestion>();
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg result = new Msg();

				Map<String, String> requestData = new HashMap<String, String>();
				
				result = new ApiModel().GetDoctorReplyQuestionList(requestData );
				return result;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// On status 1, result.msg is parsed as a JSON array of questions that replaces the
				// current list contents. setResultSize is given 0 for an empty list and 1
				// otherwise.
				if (result.status == 1) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<AskQuestion>>(){}.getType();
					
					 temp = gson.fromJson(result.msg, type);
					 resultList.clear();
					resultList.addAll(temp);
					if (resultList.size() <= 0) {
						loadMoreListViewContainer.setResultSize(0,0);
						
					}else{
						loadMoreListViewContainer.setResultSize(1, 0);
					}
				} else {
					loadMoreListViewContainer.loadMoreError(result.msg);
					MyToast.showError(result.msg, mContext);
				}
				// The adapter is refreshed and the pull animation ended in both cases.
				mAdapter.refresh(resultList);
				mPtrFrameLayout.refreshComplete();
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Logs each time the fragment stops.
		Log.e("****", "onstop");
	}
	
}
