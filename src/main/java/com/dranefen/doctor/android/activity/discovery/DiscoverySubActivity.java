package com.dranefen.doctor.android.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.SearchBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Paged, searchable article list for one category chosen by the "type" extra; pages are appended
 * below each other and reset on refresh or search.
 */
public class DiscoverySubActivity extends BaseActivity{
	private ListView listCols;
	private SearchBarView search;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private List<ArticltCollection> resultList = new ArrayList<ArticltCollection>();
	/**
	 * Index of the next page to request. It is reset to 0 on refresh, search or cancel, and
	 * advanced only after a successful page.
	 */
	private int time = 0;
	/**
	 * Bumped by every request so that only the newest response is applied.
	 */
	private int requestSeq = 0;
	private int number = 10;
	private String strSearch = "";
	private int mType=-1;
	private DiscoveryArticalAdapter adapter;

	private ArticltCollection selectArticlt;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.activity_my_collection);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews(){
		super.initViews();
		// Defaults to -1 when the extra is absent. It picks the title in init and is sent as
		// "type" with each request.
		mType = getIntent().getExtras().getInt("type", -1);
		search = (SearchBarView) findViewById(R.id.search);
		listCols = (ListView) findViewById(android.R.id.list);
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		loadMoreListViewContainer.useDefaultHeader();
	}

	@Override
	protected void initEvents(){
		super.initEvents();
		mPtrFrameLayout.setPtrHandler(new PtrHandler(){
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header){
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listCols,
						header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame){
				// Pull-to-refresh clears any search and restarts from page 0.
				strSearch="";
				search.setCancel();
				time = 0;
				getMyColsByPage();
			}
		});

		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler(){
			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer){
				getMyColsByPage();
			}
		});

		search.setOnSearchBarStateChnagedListener(new SearchBarView.SimpleSearchBarStateChangedListener(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count){}
			@Override
			public void onPrepareSearch(EditText searchEidt){}
			@Override
			public void onCancel(EditText searchEidt){
				// Reloads only when a search was active, so cancelling an empty search box does
				// not fetch again.
				if (strSearch.length() != 0) {
					strSearch = "";
					time = 0;
					getMyColsByPage();
				}
				strSearch="";
			}

			@Override
			public boolean onSearchEvent(EditText searchEdit){
				time = 0;
				strSearch = searchEdit.getText().toString().trim();
				getMyColsByPage();
				return super.onSearchEvent(searchEdit);
			}
		});

		listCols.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id){
				selectArticlt = (ArticltCollection) parent.getItemAtPosition(position);
				Intent intent = new Intent(mActivityContext, SystemHelpActivity.class);
				intent.putExtra("TYPE", "ARTICLE");
				intent.putExtra("URL", selectArticlt);
				// Request code 1 is matched in onActivityResult to copy heat and read state back
				// into the row.
				startActivityForResult(intent, 1);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1: {
			if (resultCode == RESULT_OK) {
				// 刷新
				ArticltCollection artical = (ArticltCollection) data.getSerializableExtra("artical");
				// Rows are matched by CID. Only the first match is updated, then the list is
				// redrawn.
				String mCID = artical.getCID();
				for (int i = 0; i < resultList.size(); i++) {
					if (resultList.get(i).getCID().equals(mCID)) {
						resultList.get(i).setHEAT(artical.getHEAT());
						resultList.get(i).setISREAD(true);
						break;
					}
				}
				if (adapter!=null) {
					adapter.refresh(resultList);
				}
			}
			break;
		}
		}
	}
	@Override
	protected void init(){
		if(mType==0)
			mLayoutHeader.setHeaderTitle("新进展");
		else if(mType==1)
			mLayoutHeader.setHeaderTitle("病例库");
		else
			mLayoutHeader.setHeaderTitle("经典问答");
		mLayoutHeader.setBackArrow();
		adapter = new DiscoveryArticalAdapter(
				mApplication, mActivityContext, resultList);
		listCols.setAdapter(adapter);
		// The first load goes through the refresh handler, so it takes the same reset path as a
		// pull (page 0, no search).
		mPtrFrameLayout.postDelayed(new Runnable(){
			@Override
			public void run(){
				mPtrFrameLayout.autoRefresh(true);
			}
		}, 150);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	private void getMyColsByPage(){
		// Captured per request; onPostExecute compares it to requestSeq to discard results
		// overtaken by a newer request.
		final int seq = ++requestSeq;
		new AsyncTask<Void, Void, Msg>(){
			List<ArticltCollection> temp = new ArrayList<ArticltCollection>();

			@Override
			protected void onPreExecute(){
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params){
				Msg msg = new Msg();

				Map<String, String> requestData = new HashMap<String, String>();
				requestData.put("pageIndex", String.valueOf(time));
				requestData.put("pageSize", String.valueOf(number));
				requestData.put("type", String.valueOf(mType));
				if (!strSearch.isEmpty()) 
					requestData.put("key", strSearch);
				else 
					requestData.put("key", "");

				ApiModel apiModel = new ApiModel();
				msg = apiModel.GetInfoNewsListByPage(requestData);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result){
				super.onPostExecute(result);
				// A stale response returns before touching the list or the refresh indicator.
				if (seq != requestSeq) {
					return;
				}
				mPtrFrameLayout.refreshComplete();
				if (result.status == 1) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<ArticltCollection>>(){}.getType();
					temp = gson.fromJson(result.msg, type);
					// Page 0 replaces the list; later pages append to it.
					if (time == 0) {
						resultList.clear();
					}
					// Drops incoming items equal to ones already shown, so overlapping pages do
					// not duplicate rows.
					List<ArticltCollection> tempremove = new ArrayList<ArticltCollection>();
					for (int i = 0; i < temp.size(); i++) {
						for (int j = 0; j < resultList.size(); j++) {
							if (resultList.get(j).equals(temp.get(i))) {
								tempremove.add(temp.get(i));
								break;
							}
						}
					}
					temp.removeAll(tempremove);
					Case.setReadArticleBg(temp);
					resultList.addAll(temp);
					// Reports the count left after removing duplicates, with the page index before
					// it is advanced.
					loadMoreListViewContainer.setResultSize(temp.size(), time);
					// On failure the index stays put, so the next load-more asks for the same page
					// again.
					time++;
				}
				else {
					loadMoreListViewContainer.loadMoreError(result.msg);
					MyToast.showError(result.msg,mActivityContext);
				}
				adapter.notifyDataSetChanged();
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

}
