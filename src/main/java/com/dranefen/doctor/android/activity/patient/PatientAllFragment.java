/*
 * Shows the doctor's follow-up patient list with pull-to-refresh and a name search, and lets a
 * long press release a follow-up relation with one patient. init loads from the network on its
 * first call and from a cached JSON file (then possibly the network) on later calls. Both loaders
 * parse the JSON list into mPatientsAll and the application's mSuiFang, set first letters, sort,
 * rebuild the adapter over mPatientsAll, copy mSuiFang into mPatientsTemp and rewrite the cache.
 * Search results go into mPatientsTemp. A long press builds jsonData, the confirmation alert calls
 * doSendMsg, and on success RefreshDropSF removes the patient and the application reloads.
 */
package com.dranefen.doctor.android.activity.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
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
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.PatientListAdapter;
import com.dranefen.doctor.android.entity.PatientChatListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ChatSettingController;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.SearchBarView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PatientAllFragment 全部患者Fragment
 */
public class PatientAllFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, OnItemClickListener {

	/** ListView 病人列表 */
	private ListView mListView;
	/** 病人列表 Adapter */
	private PatientListAdapter mAdapter;
	/** 搜索框 */
	private SearchBarView mSearch;

	public boolean SFFLAG = true;
	
	/**
	 * True until the first init call; it makes the first load network-only and later loads start
	 * from the cache file.
	 */
	private boolean ISFIRST = true;
	
	/**
	 * USERID of the patient picked for release; set on long press and read again from the request
	 * payload after a successful release.
	 */
	private String uiddel = "";
	
	private String deletePtName = "";
	
	/**
	 * Request body of the form {"DATA":{"PATIENTSID":id}}, rebuilt on each long press and sent by
	 * doSendMsg once confirmed.
	 */
	private JSONObject jsonData = new JSONObject(); 
	
	/**
	 * Per-user cache file name, e.g. USERID "42" gives "42-ptlist"; it is built during
	 * construction, so mCurrentUser must already be set when the fragment is created.
	 */
	private String mJsonFileNameOfPtList = BaseApplication.getInstance().mCurrentUser.getUSERID() + "-"
											+ "ptlist" ;
	/** 解析json时候用 */
	private Gson mGson = new Gson();

	/** 当前搜索key */
	private String strSearch = "";
	/**
	 * Copy of strSearch taken at the last search event; the filter works on its trimmed form.
	 */
	private String mKey;
	/** 当前搜索结果病人列表 */
	public List<PatientListItem> mPatientsTemp = new ArrayList<PatientListItem>();
	
	/**
	 * Full list behind the adapter; it may be the same object as the application's mSuiFang
	 * (initViews, onSearchEvent) or a separately parsed list (getPtFromNet), so edits reach
	 * mSuiFang only in the first case.
	 */
	public List<PatientListItem> mPatientsAll = new ArrayList<PatientListItem>();
	/** Fragment 是否启动 */
	protected boolean isCurrent = false;
	/** Fragment 是否加载成功(加载中不触发请求) */
	public boolean isLoading = false;
	/** 是否自动加载(手动下拉时为 false) */
	protected boolean isAuto = true;

	/**
	 * The public no-argument constructor lets Android re-create the fragment.
	 */
	public PatientAllFragment() {
		super();
	}
	
	public PatientAllFragment(BaseApplication mApplication, Activity mContext,
		Context mContext1) {
		super(mApplication, mContext, mContext1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is filled before delegating to super, and super's return value becomes the
		// fragment's view.
		mView = inflater.inflate(R.layout.fragment_patient, container, false);
		// Registering this instance lets other code reach it through
		// BaseApplication.mPatientAllFragment.
		BaseApplication.getInstance().mPatientAllFragment = this;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/** 刷新上拉加载布局 */
	private PtrClassicFrameLayout mPtrFrameLayout;
	
	@Override
	protected void initViews() {
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
		mListView = (ListView) findViewById(R.id.patient_all_list);
		mSearch = (SearchBarView) findViewById(R.id.patient_search_keyword);
		
		// onItemLongClick and doSendMsg use mChatSettingModel, so initViews must run before them.
		mChatSettingModel = BaseApplication.getInstance().getChatSettingModel();
		// mPatientsTemp receives its own copy of the mSuiFang entries, while mPatientsAll below
		// shares the mSuiFang list object itself.
		mPatientsTemp.clear();
		for(int i = 0;i < BaseApplication.getInstance().mSuiFang.size(); i++){
			mPatientsTemp.add(BaseApplication.getInstance().mSuiFang.get(i));
		}
		mPatientsAll = BaseApplication.getInstance().mSuiFang;
	}

    /** 负责更新分页的Container */
    private LoadMoreListViewContainer loadMoreListViewContainer;
	
	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		mPtrFrameLayout.setPtrHandler(new PtrHandler() { // 下拉
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// The pull-down check is made against mListView, not the frame's content view.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A manual pull clears the search, turns off the progress dialog via isAuto and
				// resets isLoading so getPtFromNet's guard can pass; isCurrent must still be true.
				strSearch = "";
                mSearch.setCancel();
				isAuto = false;
				isLoading = false;
				getPtFromNet();
			}
		});
		
		// No paging: the load-more handler does nothing.
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {  /** 上拉 */
			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {
			}
		});

		/* 默认无数据 */
		loadMoreListViewContainer.SetNoDataHint("您还没有随访患者，快去邀请吧！");

		mSearch.setOnSearchBarStateChnagedListener(new SearchBarView.SimpleSearchBarStateChangedListener(){
			@Override
			public void onPrepareSearch(EditText searchEidt) {
			}

            @Override
            public void onCancel(EditText searchEidt) {
                // The list is rebuilt only when a search was active; strSearch is cleared either
                // way.
                if (strSearch.length() != 0) {
                    strSearch = "";
                    mPatientsTemp.clear();
                    for(int i = 0; i < mPatientsAll.size(); i++){
                        mPatientsTemp.add(mPatientsAll.get(i));
                    }
                    // Sorting uses PatientListItem's natural ordering, as everywhere else in this
                    // class.
                    Collections.sort(mPatientsTemp);
                    loadMoreListViewContainer.SetNoDataHint("没有符合您搜索条件的随访患者，快去邀请吧！");
                    if (mPatientsTemp.size() <= 0) {
                        loadMoreListViewContainer.setResultSize(0,0);
                    } else {
                        loadMoreListViewContainer.setResultSize(1,0);
                    }
                    mAdapter.refresh(mPatientsTemp);
                }
                strSearch = "";
            }

			@Override
			public boolean onSearchEvent(EditText searchEdit) {
				strSearch = searchEdit.getText().toString().trim();
				mKey = strSearch;
				mPatientsTemp.clear();
				// mSuiFang is read again so the search covers the latest application-wide list.
				mPatientsAll = BaseApplication.getInstance().mSuiFang;

		        String mKey1 = mKey.trim();
		        char[] t1 = mKey1.toCharArray();
		        // An empty key copies every patient into the result.
		        if (mKey1.length() == 0){
		        	for (int i = 0; i < mPatientsAll.size(); i++){
	        			mPatientsTemp.add(mPatientsAll.get(i));
		        	}
		        } else if (Character.toString(t1[0]).matches("[\\u4E00-\\u9FA5]+")){
		        	mKey1 = mKey.trim();
	        		for (int i = 0; i < mPatientsAll.size(); i++){
	        			if (mPatientsAll.get(i).getUSERNAME().indexOf(mKey1) == 0 
	        				|| mPatientsAll.get(i).getNICKNAMEFORDOC().indexOf(mKey1) == 0){
	        				mPatientsTemp.add(mPatientsAll.get(i));
	        			}
		        	}
		        } else {
		        	// Otherwise the key goes through GetFirstLetter.getPingYin and must prefix the
		        	// same conversion of either name, or, uppercased, prefix getPYSX of USERNAME;
		        	// a match on any of the three adds the patient once.
		        	mKey1 = GetFirstLetter.getPingYin(mKey.trim());
	        		for (int i = 0; i < mPatientsAll.size(); i++){
	        			if (GetFirstLetter.getPingYin(
	        					mPatientsAll.get(i).getUSERNAME()).indexOf(mKey1) == 0 
	        				|| GetFirstLetter.getPingYin(
		        					mPatientsAll.get(i).getNICKNAMEFORDOC()).indexOf(mKey1) == 0
	        				|| GetFirstLetter.getPYSX(
		        					mPatientsAll.get(i).getUSERNAME()).indexOf(mKey1.toUpperCase()) == 0){
	        				mPatientsTemp.add(mPatientsAll.get(i));
	        			}
		        	}
		        }
		        Collections.sort(mPatientsTemp);
                loadMoreListViewContainer.SetNoDataHint("没有符合您搜索条件的随访患者，快去邀请吧！");
                if (mPatientsTemp.size() <= 0) {
                    loadMoreListViewContainer.setResultSize(0,0);
                } else {
                    loadMoreListViewContainer.setResultSize(1,0);
                }
		        // The adapter is switched to the filtered list; the no-data hint shows when it is
		        // empty.
		        mAdapter.refresh(mPatientsTemp);
				return super.onSearchEvent(searchEdit);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				/* 输入清空时恢复全部患者 */
				if (s.toString().trim().length() == 0){
					mPatientsTemp.clear();
					for(int i = 0; i < mPatientsAll.size(); i++){
						mPatientsTemp.add(mPatientsAll.get(i));
					}
					Collections.sort(mPatientsTemp);
                    loadMoreListViewContainer.SetNoDataHint("没有符合您搜索条件的随访患者，快去邀请吧！");
                    if (mPatientsTemp.size() <= 0) {
                        loadMoreListViewContainer.setResultSize(0,0);
                    } else {
                        loadMoreListViewContainer.setResultSize(1,0);
                    }
					mAdapter.refresh(mPatientsTemp);
					return;
				}
			}
		});
	}
	
	/**
	 * 删除sf重新组合现有数据
	 */
	private void doSendMsg(final JSONObject data) {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				ApiModel model = new ApiModel();
				// The release request runs in the background; data is the jsonData built by
				// onItemLongClick.
				msg = model.sendRELEASESFRELATIONMsg(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// The mask is hidden once the request returns, whether it succeeded or failed.
				hideLoadingMask();
				if (result.status == 1) {
					MyToast.showCustomToast("操作成功");
					// The chat record file is USERID + "_" + the patient id that onItemLongClick
					// stored in the chat setting model, e.g. "42_7".
					String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_"
							+ (String) mChatSettingModel.getCurrentChatSettingModel().getUserID().GetValue();
					FileUtils.clearTxtFile(mContext, fileName); //清除聊天记录
					mChatSettingModel.setClearChatRecordState();
					mChatSettingModel.setDropSFState();
					// RefreshDropSF removes the patients named in the drop list from mPatientsAll,
					// mPatientsTemp and the chat list.
					RefreshDropSF(mChatSettingModel.getDropSFModelList());
					
					try {
						// The patient id is read back from the sent payload; on a JSONException
						// uiddel keeps the long-press value.
						uiddel = (String) ((JSONObject) data.get("DATA")).get("PATIENTSID");
						Log.e("删除ID", uiddel);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Only the first matching row is removed; if RefreshDropSF already removed it,
					// the loop finds nothing.
					for(int i = 0; i < mPatientsTemp.size(); i++){
						if(mPatientsTemp.get(i).getUSERID().equals(uiddel)){
							mPatientsTemp.remove(i);
							break;
						}
					}
					Collections.sort(mPatientsTemp);
					// The application drops the patient from its own data and then reloads the
					// list from the network.
					BaseApplication.getInstance().delSF(uiddel);
					mChatSettingModel.clearDataChangedState();
					BaseApplication.getInstance().getSFFromNet();
				} else {
					MyToast.showCustomErrorToast("操作失败");
				}
			}
		});
	}
	
	@Override
	protected void init() {
		// Later calls try the cache first; the first call goes straight to the network.
		if (!ISFIRST) {
			getPtFromFileThenNet();
		} else {
			getPtFromNet();
			ISFIRST = false;
		}

		loadMoreListViewContainer.SetNoDataHint("您还没有随访患者，快去邀请吧！");
		if (mPatientsAll.size() <= 0) {
			loadMoreListViewContainer.setResultSize(0,0);
		} else {
			loadMoreListViewContainer.setResultSize(1,0);
		}
		// Both loaders finish asynchronously, so this adapter shows the current mPatientsAll until
		// a loader's onPostExecute replaces it.
		mAdapter = new PatientListAdapter(mApplication, mContext, mPatientsAll);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onResume() {
		Log.e("PatientAllFragment", "onResume");
		super.onResume();
		MobclickAgent.onPageStart("PatientAllFragment"); // 统计页面
		BaseApplication.getInstance().setISDOWNLOAD(false);
	}

	@Override
	public void onPause() {
		Log.i("PatientAllFragment", "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("PatientAllFragment");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// The row id, cast to int, is the index into mPatientsTemp.
		int position = (int) id;
		mSearch.clearFocus();
		
		Intent intent = new Intent(mContext, PatientDetailActivity.class);
		Bundle bd = new Bundle();
			if (mPatientsTemp != null) {
				bd.putString("uid",  mPatientsTemp.get(position).getUSERID());
				bd.putString("nickname", mPatientsTemp.get(position).getNICKNAMEFORDOC());
				bd.putString("permission", mPatientsTemp.get(position).getPERMISSIONFORDOC() + "");
				intent.putExtras(bd);
				// The patient's id, nickname and permission (as a string) go to
				// PatientDetailActivity through the extras.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
	}
	
	/** 获得病人列表 */
	protected void getPtFromNet() {
		// A load runs only when isLoading is false and isCurrent is true; a successful load sets
		// isLoading, which blocks further loads until a pull-to-refresh resets it.
		if (!isLoading && isCurrent) {
			putAsyncTask(new AsyncTask<Void, Void, Msg>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Automatic loads show a progress dialog; manual pulls rely on the pull
					// header.
					if (isAuto) { // 手动下拉自己加载
						startProgressDialog("患者列表加载中...");
					}
				}

				@Override
				protected Msg doInBackground(Void... params) {
					Msg msg = new Msg();
					Map<String, String> data = new HashMap<String, String>();
					ApiModel model = new ApiModel();
					msg = model.getPatients(data);
					int status = msg.status;
					return msg;
				}

				@Override
				protected void onPostExecute(Msg result) {
					super.onPostExecute(result);
					stopProgressDialog();
					// The pull animation ends on both success and failure.
					mPtrFrameLayout.refreshComplete();
					// A nonzero status means success, and result.msg then holds the JSON patient
					// array.
					if (result.status != 0) {
						// 成功
						Type type = new TypeToken<List<PatientListItem>>() {}.getType();
						try {
							// The same JSON is parsed twice, so mSuiFang and mPatientsAll become
							// separate lists of separate item objects.
							BaseApplication.getInstance().mSuiFang = new Gson().fromJson(result.msg, type);
							mPatientsAll = new Gson().fromJson(result.msg, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Index i is valid in both lists because both were parsed from the same
						// string.
						for(int i = 0; i < mPatientsAll.size(); i++){
							PatientListItem mtemp1 = mPatientsAll.get(i);
							PatientListItem mtemp2 = BaseApplication.getInstance().mSuiFang.get(i);
							mPatientsAll.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp1.getUSERNAME()));
							BaseApplication.getInstance().mSuiFang.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp2.getUSERNAME()));
						}
						
						Collections.sort(mPatientsAll);
						Collections.sort(BaseApplication.getInstance().mSuiFang);
						loadMoreListViewContainer.SetNoDataHint("您还没有随访患者，快去邀请吧！");
						if (mPatientsAll.size() <= 0) {
							loadMoreListViewContainer.setResultSize(0,0);
						} else {
							loadMoreListViewContainer.setResultSize(1,0);
						}
						mAdapter = new PatientListAdapter(mApplication, mContext, mPatientsAll);
						mListView.setAdapter(mAdapter);

						// Marking the load as done makes later getPtFromNet calls no-ops until
						// isLoading is reset.
						isLoading = true;
						mPatientsTemp.clear();
						for(int i = 0; i < BaseApplication.getInstance().mSuiFang.size(); i++){
							mPatientsTemp.add(BaseApplication.getInstance().mSuiFang.get(i));
						}
						// The sorted list is cached for getPtFromFileThenNet to read on later init
						// calls.
						String str = new Gson().toJson(mPatientsAll);
						FileUtils.writeTxtFile(mContext, mJsonFileNameOfPtList, str);
					} else {
						// On failure the existing mPatientsAll is kept and shown, with an error
						// hint and toast.
						loadMoreListViewContainer.SetNoDataHint("网络连接失败，无法获取您的患者信息");
						loadMoreListViewContainer.loadMoreError(result.msg);

						if (mPatientsAll.size() <= 0) {
							loadMoreListViewContainer.setResultSize(0,0);
						} else {
							loadMoreListViewContainer.setResultSize(1,0);
						}

						mAdapter = new PatientListAdapter(mApplication, mContext, mPatientsAll);
						mListView.setAdapter(mAdapter);
						MyToast.showCustomErrorToast(result.msg);
					}
					// isAuto is restored so the next automatic load shows its dialog again.
					if(!isAuto) 
						isAuto = true;
				}
			});
		}
	}
	
	/** 获得病人列表; 先从文件获取, 然后从网络上获取 */
	private void getPtFromFileThenNet() {
		if (!isLoading) {
			putAsyncTask(new AsyncTask<Void, Void, Msg>() {  //先从本地找一下
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// isLoading stays true after a non-empty cache read, so the getPtFromNet call
					// at the end then does nothing; it is reset only when the cache is missing or
					// empty.
					isLoading = true;
				}

				@Override
				protected Msg doInBackground(Void... params) {
					Msg msg = new Msg();
					msg.status = 0;
					msg.msg = "";

					String data = FileUtils.readTxtFile(mContext,mJsonFileNameOfPtList);
					Log.e("dataread", data);
					if (data != null) {
						Type type = new TypeToken<List<PatientListItem>>() {
						}.getType();
						List<PatientListItem> parsed = null;
						try {
							// status becomes 1 only for a non-empty parsed list; an empty list or
							// a parse error leaves 0 and falls through to the network.
							parsed = (List<PatientListItem>) mGson.fromJson(data,type);
							if (parsed != null) {
								mPatientsAll = parsed;
								// mSuiFang gets a second parse so it does not share item objects
								// with mPatientsAll.
								mApplication.mSuiFang = (List<PatientListItem>) mGson.fromJson(data,type);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (parsed != null && parsed.size() != 0) {
							msg.status = 1;
						}
					} else {
						isLoading = false;
					}
					return msg;
				}

				@Override
				protected void onPostExecute(Msg result) {
					super.onPostExecute(result);
					// On a cache hit the list is prepared just like a network result.
					if (result.status != 0) {
						// 成功
						for(int i = 0; i < mPatientsAll.size(); i++){
							PatientListItem mtemp1 = mPatientsAll.get(i);
							PatientListItem mtemp2 = BaseApplication.getInstance().mSuiFang.get(i);
							mPatientsAll.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp1.getUSERNAME()));
							BaseApplication.getInstance().mSuiFang.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp2.getUSERNAME()));
						}
						
						Collections.sort(mPatientsAll);
						Collections.sort(BaseApplication.getInstance().mSuiFang);
						mPatientsTemp.clear();
						for(int i = 0; i < BaseApplication.getInstance().mSuiFang.size(); i++){
							mPatientsTemp.add(BaseApplication.getInstance().mSuiFang.get(i));
						}
						loadMoreListViewContainer.SetNoDataHint("您还没有随访患者，快去邀请吧！");
						if (mPatientsAll.size() <= 0) {
							loadMoreListViewContainer.setResultSize(0,0);
						} else {
							loadMoreListViewContainer.setResultSize(1,0);
						}
						mAdapter = new PatientListAdapter(mApplication, mContext, mPatientsAll);
						mListView.setAdapter(mAdapter);
						String str = new Gson().toJson(mPatientsAll);
						// The sorted list is written back to the same cache file.
						FileUtils.writeTxtFile(mContext, mJsonFileNameOfPtList, str);
					} else {
						isLoading = false;
					}
					// getPtFromNet is always called; its own guard decides whether a request is
					// made.
					getPtFromNet();
				}
			});
		}
	}
	
	/**
	 * Writes the current mPatientsAll as JSON to the per-user cache file.
	 */
	public void saveData() {
		FileUtils.writeTxtFile(mContext,mJsonFileNameOfPtList, mGson.toJson(mPatientsAll));
	}
	
	/**
	 * For each changed setting, the first patient whose USERID equals the setting's user id takes
	 * the new nickname; ids with no match are ignored.
	 */
	public void RefreshPatientNickName(List<ChatSettingController.ChatSettingModel> taskList){
		for (ChatSettingController.ChatSettingModel item : taskList) {
			for (int i = 0; i < mPatientsAll.size(); i++) {
				if (mPatientsAll.get(i).getUSERID().equals(item.getUserID().GetValue())) {
					mPatientsAll.get(i).setNICKNAMEFORDOC((String) item.getNickName().GetValue());
					break;
				}
			}
		}
		if (mPatientsAll != null){
			Collections.sort(mPatientsAll);
			mAdapter.refresh(mPatientsAll);
		}
	}
	
	public void RefreshPatientPermission(List<ChatSettingController.ChatSettingModel> taskList){
		for (ChatSettingController.ChatSettingModel item : taskList) {
			for (int i = 0; i < mPatientsAll.size(); i++) {
				if (mPatientsAll.get(i).getUSERID().equals(item.getUserID().GetValue())) {
					// Permission arrives as a string and is parsed with Integer.parseInt, which
					// throws NumberFormatException on non-numeric text.
					mPatientsAll.get(i).setPERMISSIONFORDOC(Integer.parseInt((String) item.getPermission().GetValue()));
					break;
				}
			}
		}
		Collections.sort(mPatientsAll);
		mAdapter.refresh(mPatientsAll);
	}
	
	/**
	 * Each dropped user id removes at most one row from mPatientsAll, mPatientsTemp and the chat
	 * fragment's list; the main tab is then refreshed. mPatientChatListFragment and
	 * mMainTabActivity must already be set in BaseApplication.
	 */
	public void RefreshDropSF(List<ChatSettingController.ChatSettingModel> taskList){
		for (ChatSettingController.ChatSettingModel item : taskList) {
			for(int i = 0; i < mPatientsAll.size(); i++){
				if(mPatientsAll.get(i).getUSERID().equals(item.getUserID().GetValue())){
					// Removing inside an index loop is allowed here because the loop breaks right
					// after.
					mPatientsAll.remove(i);
					break;
				}
			}
			// clicks index mPatientsTemp, so it must lose the same rows
			for(int i = 0; i < mPatientsTemp.size(); i++){
				if(mPatientsTemp.get(i).getUSERID().equals(item.getUserID().GetValue())){
					mPatientsTemp.remove(i);
					break;
				}
			}
		}
		Collections.sort(mPatientsAll);
		mAdapter.refresh(mPatientsAll);
		
		List<PatientChatListItem> mPatientChats = BaseApplication.getInstance().mPatientChatListFragment.mPatientChats;
		for (ChatSettingController.ChatSettingModel element : taskList) {
			for(int i = 0; i < mPatientChats.size(); i++){
				if(mPatientChats.get(i).getUserId().equals(element.getUserID().GetValue())){
					mPatientChats.remove(i);
				break;}
			}
		}
		BaseApplication.getInstance().mMainTabActivity.refresh();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// mPatientsTemp is sorted before the row id is used as an index into it.
		Collections.sort(mPatientsTemp);
		PatientListItem patient = mPatientsTemp.get((int) id);
		uiddel = patient.getUSERID();
		deletePtName = patient.getUSERNAME();
		JSONObject data1 = new JSONObject();
		// A fresh jsonData on each long press means confirming always sends the most recently
		// pressed patient.
		jsonData = new JSONObject();
		try {
			data1.put("PATIENTSID", patient.getUSERID());
			jsonData.put("DATA", data1);
			// doSendMsg later reads this id to name the chat record file to clear.
			mChatSettingModel.setUserIDValue(uiddel);
			alertShowDelete();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returning true consumes the long press so no ordinary click follows.
		return true;
	}
	
	private AlertView mAlertView;
	private ChatSettingController mChatSettingModel;

	 public void alertShowDelete() {
	     // The alert has a cancel button and a single "确定" button, and this fragment receives its
	     // clicks.
	     mAlertView = new AlertView("系统提示", "确定解除与" + deletePtName + "随访关系?", "取消",
	         new String[]{"确定"},
	         null,
	         mContext,
	         AlertView.Style.Alert, this)
	         .setCancelable(true);
	     mAlertView.show();
	     
	 }
	
	public void onItemClick(Object o, int position) {
	     //判断是否是删除确认窗口，而且点击的不是取消按钮时
	     if (o == mAlertView) {
	    	 // Only position 0, the single "确定" button, sends the release request.
	    	 if (position != -1) {
	    		 switch(position){
	    		 case 0:
	    			 doSendMsg(jsonData);
	    			 break;
	    		 }	    		 
	    	 }
	     }
	 }
	 
	 /**
	 * dip转为PX
	 */
	private int dp2px(int dp) {
		// Converts dp to pixels with the screen density, e.g. 10dp at density 2.0 gives 20px; the
		// cast truncates fractions.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
