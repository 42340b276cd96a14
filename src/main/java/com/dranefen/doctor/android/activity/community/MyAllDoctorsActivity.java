/*
 * Shows the signed-in user's cooperating doctors and lets the user search them, open a doctor's
 * detail page, or end the cooperation with a long press. initData chooses between the per-user
 * JSON cache file and a network fetch. getDataFromFileThenNet builds the adapter from the cache.
 * getDataFromNet fetches in the background, fills mFriendListItems, the application's mFriends and
 * mTemp, then rewrites the cache. Clicks and long presses index into mTemp. Deleting runs through
 * alertShowDelete, the alert callback and deleteRecord, which prunes the lists, the cache, the
 * chat file, the chat list and the sent-message file.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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
import com.dranefen.doctor.android.adapter.FriendListAdapter;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.MyLetterListView;
import com.dranefen.doctor.android.view.SearchBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the list's item-click listener and the AlertView's button listener, so the two
 * onItemClick overloads handle different events.
 */
public class MyAllDoctorsActivity extends  BaseActivity implements AdapterView.OnItemClickListener,OnItemClickListener{
	
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private SearchBarView mSearch;// 搜索框
	private LinearLayout mAddLinearLayout;//添加按钮的
	private ListView mDocListView;//医生的列表
	private MyLetterListView mAllDocLetter;//字母滑动选择控件
	/**
	 * The list the adapter is built from after each load, and the one serialized into the cache
	 * file.
	 */
	private List<FriendListItem> mFriendListItems = new ArrayList<FriendListItem>();
	private FriendListAdapter mAdapter;
	private AlertView mAlertView;
	/**
	 * Cache file name is the user id plus "-doclist", so user "42" uses "42-doclist"; it is
	 * computed when the field initializes, so a current user must already be set.
	 */
	private String mJsonFileNameOfDocList = BaseApplication.getInstance().mCurrentUser.getUSERID() + "-" + "doclist";
	/**
	 * Holds the entries that tap and long press look up by row id; a search fills it with filtered
	 * matches, and each load rebuilds it from the application's mFriends.
	 */
	private List<FriendListItem> mTemp = new ArrayList<FriendListItem>();
	/**
	 * Set on long press and read later by the alert text and by deleteRecord's removal steps.
	 */
	private String mDeleteDocId = "";
	private String mDeleteDocName = "";
	/**
	 * Request body for the release call, shaped as {"DATA":{"DOCA":userId}}.
	 */
	private JSONObject jsonData;
	
	private String strSearch = ""; // 搜索的关键字
	/**
	 * getDataFromNet does nothing while this is true; it is set true after a successful network
	 * load, so only a pull-to-refresh or initData setting it false allows another fetch.
	 */
	private boolean isLoading = true;
	/**
	 * When true the fetch shows a progress dialog; a pull-to-refresh sets it false so only the
	 * refresh header shows, and onPostExecute restores it.
	 */
	private boolean isAuto = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myalldoctors);
		super.onCreate(savedInstanceState);
		// Keeps a reference to this instance on the application until onDestroy clears it.
		BaseApplication.getInstance().mMyAllDoctorsActivity = this;
	}
	

	@Override
	protected void initViews() {
		super.initViews();
		mPtrFrameLayout = (PtrClassicFrameLayout)findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer)findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();
		
        mSearch = (SearchBarView)findViewById(R.id.doctor_search);
        mAddLinearLayout = (LinearLayout)findViewById(R.id.doctor_invite);
        mDocListView = (ListView)findViewById(R.id.doctor_list);
		mAllDocLetter = (MyLetterListView)findViewById(R.id.doc_LetterListView);
		mAllDocLetter.setVisibility(View.GONE);
		mSearch.setHint("输入姓名的中文名称或字母");	
	}
	 
	@Override
	protected void initEvents() {
		super.initEvents();
		
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
	        @Override
	        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	            // A pull-to-refresh may start only when the library's default check says the
	            // doctor list can be pulled down.
	            return PtrDefaultHandler.checkContentCanBePulledDown(frame, mDocListView, header);
	        }

	        @Override
	        public void onRefreshBegin(PtrFrameLayout frame) {
	        	// Clearing the search keyword and resetting isLoading make the refresh always
	        	// reach the network and show the full list again.
	        	strSearch = "";
	        	mSearch.setCancel();
	        	isLoading = false;
	        	isAuto = false;
	            getDataFromNet(); 
	        }
		    });
	   
		 // The handler body is empty; every load replaces the whole list at once.
		 loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			    @Override
			    public void onLoadMores(LoadMoreContainer loadMoreContainer) {
			    }
		  });
		 
		mDocListView.setOnItemClickListener(this);
		 
		mDocListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The row id is used as an index into mTemp, so the entry must come from the same
				// list the rows were built from.
				FriendListItem mFriend = mTemp.get((int)id);
				mDeleteDocId = mFriend.getUserId();
				mDeleteDocName = mFriend.getUserName();
				JSONObject jsonObject = new JSONObject();
				jsonData = new JSONObject();
				try {
					jsonObject.put("DOCA", mFriend.getUserId());
					jsonData.put("DATA", jsonObject);
					alertShowDelete();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return true;
			}
			
		});
		mAddLinearLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// AUTHSTATE 1 opens the doctor search screen, -1 and 0 show different explanatory
				// toasts, and any other value does nothing.
				if (mApplication.mCurrentUser.getAUTHSTATE() == 1) {
					startActivity(AllDoctorActivity.class);
				}else if (mApplication.mCurrentUser.getAUTHSTATE() == -1) {
					MyToast.showCustomToast("您的账户尚未认证，故不能进行添加患者操作，请去个人中心，点击右上角进行医生认证。");
				}else if (mApplication.mCurrentUser.getAUTHSTATE() == 0) {
					MyToast.showCustomToast("您的账户正在认证中，请稍等。认证成功后，系统会自动发短信到您的手机中，请注意查收。");
				}
			}
			
		});
		
		mSearch.setOnSearchBarStateChnagedListener(new SearchBarView.SimpleSearchBarStateChangedListener() {
			@Override
			public boolean onSearchEvent(EditText searchEdit) {
				strSearch = searchEdit.getText().toString().trim();
				String mKey = strSearch;
				// The keyword and each friend's name both go through getPingYin, and a friend is
				// kept when the name's result contains the keyword's.
				String mpinyin = GetFirstLetter.getPingYin(mKey);// 拼音
				mTemp.clear();

				// 检索
				for (int i = 0; i < mApplication.mFriends.size(); i++) {
					if (GetFirstLetter.getPingYin(
							mApplication.mFriends.get(i).getUSERNAME())
							.contains(mpinyin)) {
						mTemp.add((FriendListItem) mApplication.mFriends.get(i));
					}
				}
				// The matches are ordered by FriendListItem's own comparison before they are
				// displayed.
				Collections.sort(mTemp);

				// A result size of 0 shows the empty state; 1 with no further pages shows the rows
				// without offering to load more.
				if (mTemp.size() <= 0) {
					loadMoreListViewContainer
							.setResultSize(0, 0);
				} else {
					loadMoreListViewContainer
							.setResultSize(1, 0);
				}

				mAdapter.refresh(mTemp);

				return super.onSearchEvent(searchEdit);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void onCancel(EditText searchEidt) {
				// The search is rerun with an empty keyword only if a search was active, to put
				// back the unfiltered list after cancel.
				if (strSearch.length() != 0) {
					strSearch = "";
					// 检索
					String mKey = strSearch;
					String mpinyin = GetFirstLetter.getPingYin(mKey);// 拼音
					mTemp.clear();

					// 检索
					for (int i = 0; i < mApplication.mFriends.size(); i++) {
						if (GetFirstLetter.getPingYin(
								mApplication.mFriends.get(i).getUSERNAME())
								.contains(mpinyin)) {// 有包含就添加
							mTemp.add(mApplication.mFriends.get(i));
						}
					}

					Collections.sort(mTemp);

					if (mTemp.size() <= 0) {
						loadMoreListViewContainer
								.setResultSize(0, 0);
					} else {
						loadMoreListViewContainer
								.setResultSize(1, 0);
					}

					mAdapter.refresh(mTemp);

				}
				strSearch = "";

			}

			@Override
			public void onPrepareSearch(EditText searchEidt) {
			}

			
		});
		 
	}
	 
	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("所有好友");
		mLayoutHeader.setBackArrow();
		initData();
	}

	public void alertShowDelete(){
		mAlertView = new AlertView("系统提示", "确定解除与" + mDeleteDocName + "合作关系?" , 
				"取消", new String[]{"确定"},null, mActivityContext, AlertView.Style.Alert, this).setCancelable(true);
		mAlertView.show();
	}

	private void initData() {
		// The application flag is cleared before fetching, so the next open of this screen reads
		// the cache instead.
		if (mApplication.needRefreshForFriends) {
			// 加网络去取
			isLoading = false;
			mApplication.needRefreshForFriends = false;
			getDataFromNet();
		} else {
			// 从文件中取
			getDataFromFileThenNet();
		}
	}

	private void getDataFromFileThenNet() {

		String data = FileUtils.readTxtFile(mActivityContext,
				mJsonFileNameOfDocList);
		Log.e("dataread", data);
		// readTxtFile yields null when there is no cache file, which sends the flow to the network
		// branch.
		if (data != null) {
			// 从文件中去取
			Type type = new TypeToken<List<FriendListItem>>() {
			}.getType();
			try {
				mFriendListItems = new Gson().fromJson(data, type);
				
				// Parsing twice gives the activity and the application separate list objects with
				// separate items.
				BaseApplication.getInstance().mFriends = new Gson().fromJson(data, type);
			
			} catch (Exception e) {
				// On a parse error the previous lists are kept and still sorted and shown below.
				e.printStackTrace();
			}
			Collections.sort(mFriendListItems);
			Collections.sort(BaseApplication.getInstance().mFriends);
			
		mTemp.clear();
		 
		for (int i = 0; i < BaseApplication.getInstance().mFriends.size(); i++) {
		 
		  mTemp.add((FriendListItem)BaseApplication.getInstance().mFriends.get(i));
		 
		 }
			if (mFriendListItems != null) {
				mFriendListItems.size();
			}
		} else {// 网络上面去取

			// With no cache the fetch starts, but the rest of this method still builds an adapter
			// from the current, possibly empty, list; onPostExecute replaces it when the fetch
			// succeeds.
			isLoading = false;
			getDataFromNet();
		}
		
		// The search bar is hidden when there is nothing to search.
		if (mFriendListItems.size() == 0) {
			mSearch.setVisibility(View.GONE);
		} else {
			mSearch.setVisibility(View.VISIBLE);
		}
		
		if (mFriendListItems.size() <= 0) {
			loadMoreListViewContainer.setResultSize(0, 0);
		} else {
			loadMoreListViewContainer.setResultSize(1, 0);
		}

		Collections.sort(mFriendListItems);

		mAdapter = new FriendListAdapter(mApplication, mActivityContext,
				mFriendListItems);
		mDocListView.setAdapter(mAdapter);
		Log.d("getfromfilesf", "成功");
     }

	private void getDataFromNet() {

		if (!isLoading) {
			putAsyncTask(new AsyncTask<Void, Void, Msg>() {
				@Override
				protected void onPreExecute() {

					super.onPreExecute();
					if (isAuto) {
						startProgressDialog("正在加载医生信息...");
					}
				}

				@Override
				protected Msg doInBackground(Void... params) {

					Msg msg = new Msg();
					// The list request is sent with an empty parameter map.
					Map<String, String> data = new HashMap<String, String>();
					ApiModel apiModel = new ApiModel();
					msg = apiModel.GetCooperariveDoctorInfoList(data);
					// Status 1 is the only value treated as a usable response here.
					if (1 == msg.status) {
						Type type = new TypeToken<List<FriendListItem>>() {
						}.getType();
						try {
							mFriendListItems = new Gson().fromJson(msg.msg,
									type);
							// 同时写到BaseApplication中
							BaseApplication.getInstance().mFriends = new Gson().fromJson(msg.msg,
									type);
								
							
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure becomes status 0 with a message, which onPostExecute
							// shows as an error.
							msg.status = 0;
							msg.msg = "数据解析失败";
							return msg;
						}
						
						// Both lists come from the same JSON text, so they have the same length
						// and index i refers to the same doctor in each before sorting; each item
						// gets the pinyin head character of its name.
						for(int i = 0; i < mFriendListItems.size(); i++){
							
							FriendListItem mtemp1 = mFriendListItems.get(i);
							FriendListItem mtemp2 = BaseApplication.getInstance().mFriends.get(i);
							
							mFriendListItems.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp1.getUserName()));
							
							BaseApplication.getInstance().mFriends.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp2.getUserName()));
							
						}
					}
					// These sorts and the mTemp rebuild run on the background thread and run even
					// when the request failed.
					Collections.sort(mFriendListItems);
					Collections.sort(BaseApplication.getInstance().mFriends);
					// 置为最新
					mTemp.clear();
					 
					for (int i = 0; i < BaseApplication.getInstance().mFriends.size(); i++) {
					 
					  mTemp.add((FriendListItem)BaseApplication.getInstance().mFriends.get(i));
					 
					 }
				
					if (1 == msg.status) {
						Gson gson = new Gson();
						// After a successful load the cache is rewritten from mFriendListItems,
						// off the main thread.
						String writeString = gson.toJson(mFriendListItems);
						FileUtils.writeTxtFile(mActivityContext,
								mJsonFileNameOfDocList, writeString);
					}

					return msg;
				}

				@Override
				protected void onPostExecute(Msg result) {
					super.onPostExecute(result);
					stopProgressDialog();
					// Any non-zero status takes this path, although only status 1 replaced the
					// lists in doInBackground.
					if (result.status != 0) {
				
						if (mFriendListItems.size() == 0) {
							mSearch.setVisibility(View.GONE);
						} else {
							mSearch.setVisibility(View.VISIBLE);
						}
						Collections.sort(mFriendListItems);
				       
						// 置为最新
						mTemp.clear();
						for (int i = 0; i < BaseApplication.getInstance().mFriends.size(); i++) {
							 
							  mTemp.add((FriendListItem)BaseApplication.getInstance().mFriends.get(i));
							 
							 }
						
						
						// 医生数量少于0，就让它显示没有数据，别让他尝试加载更多。
						if (mFriendListItems.size() <= 0) {
							loadMoreListViewContainer.setResultSize(0, 0);
						} else {
							loadMoreListViewContainer.setResultSize(1, 0);
						}

						// A new adapter is created for the fresh list rather than refreshing the
						// old one.
						mAdapter = new FriendListAdapter(mApplication,
								mActivityContext, mFriendListItems);
						mDocListView.setAdapter(mAdapter);
						// 数据加载成功，后面别再加载了。
						isLoading = true;
					} else {
						// On failure the current list and adapter stay in place and the message is
						// shown twice, in the load-more footer and in a toast.
						loadMoreListViewContainer.loadMoreError(result.msg);
						MyToast.showCustomErrorToast(result.msg);
					}
					// The refresh header is closed on both success and failure.
					mPtrFrameLayout.refreshComplete();
				    if (!isAuto) {
				    	isAuto = true;
					}
				}

			});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent i = new Intent(this, DoctorDetailActivity.class);
		Bundle bundle = new Bundle();
		// The tapped entry is taken from mTemp by row id and passed to the detail screen as a
		// Serializable under "docinfo".
		bundle.putSerializable("docinfo", (FriendListItem)mTemp.get((int) id));
		i.putExtras(bundle);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().mMyAllDoctorsActivity = null;
	}
	
	/**
	 * Reloads from the cache file; a network fetch follows only if the file is missing.
	 */
	public void rerfeshData() {
		getDataFromFileThenNet();
	}

	@Override
	public void onItemClick(Object o, int position) {
		// Position 0 is the first and only entry of the alert's button array, "确定"; other
		// positions, including -1, do nothing.
		if (o == mAlertView) {
			if (position != -1
					&& position == 0) {
				deleteRecord(jsonData);
			}
		}
	}
	private void deleteRecord(final JSONObject jsonObject) {
		// Runs on a newly created cached thread pool rather than through putAsyncTask.
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				ApiModel model = new ApiModel();
				msg = model.ReleaseDoctorCorpRelation(jsonObject);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				// Local cleanup happens only after the server reports status 1; otherwise only the
				// error message is shown.
				if (result.status == 1) {
					// 成功了，就本地移除这个人，然后适配器刷新一下
					for (int i = 0; i < mFriendListItems.size(); i++) {
						if (mFriendListItems.get(i).getUserId()
								.equals(mDeleteDocId)) {
							mFriendListItems.remove(i);
							break;
						}
					}
					mAdapter.refresh(mFriendListItems);
					// 点击按位置取 mTemp，缓存文件也要去掉此人
					mTemp.clear();
					mTemp.addAll(mFriendListItems);
					// The cache file is rewritten from the pruned list, so a later load from the
					// file does not bring the doctor back.
					FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfDocList, new Gson().toJson(mFriendListItems));
					// 从好友列表中移除此人

					// 方式1 BaseApplication中移除
					BaseApplication.getInstance().delFriend(mDeleteDocId);
					
							
					
					// 清空与此人的聊天记录文件
					String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID()
							+ "_" + mDeleteDocId;
					FileUtils.clearTxtFile(mActivityContext, fileName);
					
					// 方式2 从聊天列表中移除此人
					if (BaseApplication.getInstance().mCommunityMainActivity != null) {
						for (int i = 0; i < BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems
								.size(); i++) {
							if (BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems
									.get(i).getTID().equals(mDeleteDocId)) {
								// 找到这个人
								// 移除
								BaseApplication.getInstance().mCommunityMainActivity.mCommunityChatListItems
										.remove(i);
								break;
							}
						}
					} 
					
					// The sent-message list lives in a file named after the user id plus
					// "_mysendlist".
					fileName = BaseApplication.getInstance().mCurrentUser.getUSERID()
							+ "_mysendlist";
					String content = FileUtils.readTxtFile(mActivityContext,
							fileName);
					List<PushMsg> mSends = new ArrayList<PushMsg>();
					Type type = new TypeToken<List<PushMsg>>() {
					}.getType();
					if (content != null) {
						try {
							mSends = new Gson()
									.fromJson(content, type);

							// Gson returns null for empty content, so an empty list is used in
							// that case.
							if (mSends == null) {
								mSends = new ArrayList<PushMsg>();
							}

						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					} 
					
					//移除指定的记录
					for (int i = 0; i < mSends.size(); i++) {
						if (mSends.get(i).getData().getMTO().equals(mDeleteDocId)) {
							mSends.remove(i);
							break;
						}
					}
					
					//写进去
					FileUtils.writeTxtFile(mActivityContext,
							fileName, new Gson().toJson(mSends));


					MyToast.showSuccess("删除成功", mActivityContext);
				}else {
					MyToast.showError(result.msg, mActivityContext);
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

}
