/*
 * Shows a paged list of recommended doctors in a list with pull-to-refresh and load-more. init
 * builds the adapter over mDocList and fetches the first page. Pull-to-refresh resets mPageIndex
 * to 0 and load-more keeps it, and both call initData. Each fetch first loads the current user's
 * saved sent-message file into the application, then requests one page from the server. On success
 * it tags each entry with a first letter from its user name, replaces or extends mDocList, and
 * advances mPageIndex.
 */
package com.dranefen.doctor.android.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可能认识的人
 */
public class KnowDocActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView mKnowDocList;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private DocMaybeKnowAdapter mAdapter;
	private List<FriendListItem> mDocList = new ArrayList<FriendListItem>();
	private List<FriendListItem> mDocListTempLoad = new ArrayList<FriendListItem>();
	/**
	 * Zero-based index of the next page to request. It only advances after a successful response,
	 * so a failed load-more asks for the same page again.
	 */
	private int mPageIndex = 0;
	private int mPageSize = 10;
	/**
	 * True for loads the user did not trigger by a gesture. Only those show the progress dialog;
	 * refresh and load-more clear it before fetching, and onPostExecute sets it back.
	 */
	private boolean isAuto = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_knowdoc);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		/***** 载入更多 *****/
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		loadMoreListViewContainer.useDefaultHeader();
		mKnowDocList = (ListView) findViewById(R.id.doctor_know);

	}

	@Override
	protected void initEvents() {
		super.initEvents();
		// 刷新
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Page 0 makes onPostExecute clear mDocList before adding the response, so a
				// refresh replaces the list instead of appending to it.
				mPageIndex = 0;
				isAuto = false;
				initData();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// 可以刷新
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mKnowDocList, header);
			}
		});
		// 加载更多
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {
				isAuto = false;
				initData();
			}
		});
		mKnowDocList.setOnItemClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("可能认识的人");
		mLayoutHeader.setBackArrow();
		// Starts the container at the current list size, which is 0 on a fresh screen, and page 0
		// before any data arrives.
		loadMoreListViewContainer.setResultSize(mDocList.size(), 0);
		mAdapter = new DocMaybeKnowAdapter(mApplication, mActivityContext,
				mDocList);
		mKnowDocList.setAdapter(mAdapter);
		initData();
	}

	private void initData() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(isAuto){
					startProgressDialog("正在加载...");
				}
				// 获取已发送信息
				String filename = BaseApplication.getInstance().mCurrentUser
						.getUSERID() + "_mysendlist";
				// Reads the file named by the user id plus "_mysendlist" on the UI thread. When
				// present, it is parsed into mApplication.mySendList. A malformed file is only
				// logged, and the previous list stays.
				String mysendcontent = FileUtils.readTxtFile(mActivityContext,
						filename);
				Type type = new TypeToken<List<PushMsg>>() {
				}.getType();
				if (mysendcontent != null) {
					try {
						mApplication.mySendList = new Gson().fromJson(
								mysendcontent, type);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				// 请求服务器
				Map<String, String> data = new HashMap<String, String>();
				// Both values go as strings. After two successful pages, the next load-more sends
				// pageIndex "2" with pageSize "10".
				data.put("pageIndex", String.valueOf(mPageIndex));
				data.put("pageSize", String.valueOf(mPageSize));
				msg = (new ApiModel()).GetRecommendDoctorList(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				// Status 1 is success. Any other status shows result.msg both in the load-more
				// footer and as an error toast, and leaves the page index unchanged.
				if (result.status == 1) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<FriendListItem>>() {
					}.getType();
					mDocListTempLoad = gson.fromJson(result.msg, type);
					for (int i = 0; i < mDocListTempLoad.size(); i++) {
						FriendListItem mtemp1 = mDocListTempLoad.get(i);
						mDocListTempLoad.get(i).setFIRSTLETTER(
								GetFirstLetter.getPinYinHeadChar(mtemp1
										.getUserName()));
					}
					if (mPageIndex == 0)
						mDocList.clear();
					mDocList.addAll(mDocListTempLoad);
					// Passes the size of this page alone, not of the whole list, together with the
					// index of the page just loaded.
					loadMoreListViewContainer.setResultSize(
							mDocListTempLoad.size(), mPageIndex);
					mAdapter.refresh(mDocList);
					mPageIndex++;
				} else {
					loadMoreListViewContainer.loadMoreError(result.msg);
					MyToast.showCustomErrorToast(result.msg);
				}
				// Runs on success and failure alike, so the refresh header always retracts after a
				// fetch.
				mPtrFrameLayout.refreshComplete();
				// Restores the default so a later automatic load shows the progress dialog again.
				if(!isAuto){
					isAuto = true;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
