/*
 * Lists a patient's drug records from mApplication.drugUseList, a list held on the application
 * object and shared with other screens. Pulling down fetches the list again from the server and
 * replaces the shared list, and onResume redraws from it whenever this screen comes back. In
 * editable mode, a long press picks a record and opens a confirm dialog; confirming calls
 * deleteRecord, which asks the server to delete the record and then removes it from the shared
 * list. Each change to the list ends with setResultSize being told whether the list is empty and
 * the adapter being refreshed.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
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
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.DrugListAdapter;
import com.dranefen.doctor.android.entity.DrugListItem;
import com.dranefen.doctor.android.labcheck_new.DrugAddActivity;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientHisDrugActivity extends BaseActivity  implements AdapterView.OnItemClickListener , OnItemClickListener{


    private ListView mListView;
    private DrugListAdapter mAdapter ;
    private DeletePopWin mPopMenu;
    /**
     * Set by the long-press handler and read again when the delete is confirmed and after it
     * succeeds, so it must keep naming the same record throughout.
     */
    private DrugListItem selectedDrugListItem;
    
    /**
     * Kept so that onItemClick can tell callbacks from this delete dialog apart from any other.
     */
    private AlertView mAlertViewDelete;
    
    
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    
    /**
     * 用户ID
     * */
    private String mUserID ;
    /**
	 * 用户姓名
	 * */
    private String mUserName ;// 病人姓名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_patient_his_drug);
		super.onCreate(savedInstanceState);
	}

	@Override
    protected void initViews() {
    	super.initViews();
    	
    	mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();
    	
    	mListView = (ListView) findViewById(R.id.list);


    }

    @Override
    protected void initEvents() {
    	super.initEvents();
    	
    	mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // refreshComplete in getDataFromNet's onPostExecute ends this refresh, on success
                // and on failure alike.
                getDataFromNet();
            }
        });
    	loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMores(LoadMoreContainer loadMoreContainer) {
            }
    	});
    	
    	mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// In read-only mode a long press does nothing, but it still returns true, which
				// consumes the event.
				if (BaseApplication.getInstance().isEditable) {
					// The row id is used directly as the index into the shared list, so it must
					// match the row's position in drugUseList.
					selectedDrugListItem = mApplication.drugUseList
							.get((int) arg3);
					alertShowDelete();
				}
				return true;
			}

		});
		
		// Opens DrugAddActivity; when this screen returns, onResume redraws from the shared list.
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(DrugAddActivity.class);
			}
			
		});

    }
    
    public void alertShowDelete() {
		// Cancel is 取消 and the single other button is 确定; this activity is the listener, so the
		// choice arrives in onItemClick(Object, int).
		mAlertViewDelete=new AlertView("系统提示", "是否删除该条记录", "取消", new String[]{"确定"}, null, mActivityContext, AlertView.Style.Alert, this)
    			.setCancelable(true); 
		mAlertViewDelete.show();
	}

    @Override
    protected void init() {
    	super.init();
    	
    	Intent intent = getIntent();
    	if(intent != null) {
    		mUserID = getIntent().getStringExtra("uid") ;
    		mUserName = getIntent().getStringExtra("uname") ;
    	}
    	// A missing uname extra leaves mUserName null, and string concatenation then shows "null"
    	// in the title.
    	mLayoutHeader.setHeaderTitle(mUserName + "用药信息");
    	mLayoutHeader.setBackArrow();
		// The right header button gets its text only in editable mode.
		if(BaseApplication.getInstance().isEditable){
			mLayoutHeader.setRightBtnText("新增");
		}
		// setResultSize gets 0 for an empty list and 1 otherwise; the same test is repeated after
		// each change to the list.
		if(mApplication.drugUseList.size()<=0){
			loadMoreListViewContainer.setResultSize(0, 0);
		}else{
			loadMoreListViewContainer.setResultSize(1, 0);
		}
		// The adapter is built over the shared application list, not over a copy made here.
		mAdapter = new DrugListAdapter(mApplication,mActivityContext,mApplication.drugUseList) ;
		mListView.setAdapter(mAdapter) ;
		mAdapter.refresh(mApplication.drugUseList);
 
    	
    }
    

    
    

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}
	
	private void showCustormPopwindow(View view){
		if(mPopMenu == null){
			mPopMenu = new DeletePopWin(this, dp2px(130), ViewGroup.LayoutParams.WRAP_CONTENT) ;
	        mPopMenu.setOnDeletePopWinItemClickListner(new DeletePopWin.OnDeletePopWinItemClickListner() {
	        	// 删除
				@Override
				public void onDelete(View v) {
					JSONObject data = new JSONObject();
					try {
						data.put("RECORDNAME","TREATMENT");
						data.put("TID",selectedDrugListItem.getTID());
						deleteRecord(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
	        });
		}
	    int[] location = new int[2];
	    view.getLocationOnScreen(location);
	    mPopMenu.showAtLocation(view,Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0],
				location[1] - view.getHeight() / 2);	    
	}
	
	/**
	 * 列表数据加载显示
	 */
	private void getDataFromNet() {
		
		
    	// Runs the fetch through putAsyncTask; the parsed list is written to the shared
    	// application field on the background thread, before onPostExecute redraws.
    	putAsyncTask(new AsyncTask<Void, Void, Msg>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				// This request sends the patient as patientID from the Intent extra, while
				// deleteRecord sends PATIENTID from mApplication.mPatientIdForCheck.
				data.put("patientID", mUserID);
				msg = new ApiModel().getDrugList(data);
				// Only status 1 is parsed; a parse failure becomes status 0 with a message, so
				// onPostExecute reports it like a network error.
				if(1 == msg.status){
					Gson gson = new Gson();
					Type type = new TypeToken<List<DrugListItem>>() {}.getType(); // 写对应的json的类型
					try {
						mApplication.drugUseList = gson.fromJson(msg.msg, type) ;
					} catch(Exception e) {
						e.printStackTrace() ;
						msg.status = 0 ;
						msg.msg = "数据解析失败" ;
					}
				}
				return msg ;
			}
			
			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Any status other than 0 takes the update branch, which redraws from the shared
				// list whether or not it was replaced.
				if(result.status == 0) {
					loadMoreListViewContainer.loadMoreError(result.msg);
					MyToast.showCustomErrorToast(result.msg);
				}
				else{
					// 更新UI
					if(mApplication.drugUseList.size()<=0){
						loadMoreListViewContainer.setResultSize(0, 0);
					}else{
						loadMoreListViewContainer.setResultSize(1, 0);
					}
					mAdapter = new DrugListAdapter(mApplication,mActivityContext,mApplication.drugUseList) ;
					mListView.setAdapter(mAdapter) ;
					mAdapter.refresh(mApplication.drugUseList);
				}
				// Ends the pull-to-refresh animation on every outcome.
				mPtrFrameLayout.refreshComplete();
				
			}
			
			
    	});

	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Refreshes the existing adapter, or builds one if none exists yet, so the list shows any
		// change made to the shared list while this screen was hidden.
		if(mAdapter != null){
			if(mApplication.drugUseList.size()<=0){
				loadMoreListViewContainer.setResultSize(0, 0);
			}else{
				loadMoreListViewContainer.setResultSize(1, 0);
			}
			mAdapter.refresh(mApplication.drugUseList) ;
		}else{
			if(mApplication.drugUseList.size()<=0){
				loadMoreListViewContainer.setResultSize(0, 0);
			}else{
				loadMoreListViewContainer.setResultSize(1, 0);
			}
			mAdapter = new DrugListAdapter(mApplication,mActivityContext,mApplication.drugUseList) ;
			mListView.setAdapter(mAdapter) ;
			mAdapter.refresh(mApplication.drugUseList) ;
		}
	}
	
	private void deleteRecord(final JSONObject data){
		// Runs on a new cached thread pool rather than through putAsyncTask, with a progress
		// dialog shown from start to finish.
		new AsyncTask<Void, Void, Msg>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				try {
					// PATIENTID is added in the background step; if the put fails, the exception
					// is only printed and the request is still sent.
					data.put("PATIENTID", mApplication.mPatientIdForCheck);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = new ApiModel().DeleteMedicalRecordByTID(data);
				return msg;
			}
			
			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (result.status == 1) {
					// Entries whose TID equals the selected record's TID are removed only after
					// the server reports status 1, so a failed delete leaves the list untouched.
					for (int i = 0; i < mApplication.drugUseList.size(); i++) {
						DrugListItem temp = mApplication.drugUseList.get(i);
						if (temp.getTID().equals(selectedDrugListItem.getTID())) {
							mApplication.drugUseList.remove(i);
						}
					}
					if(mApplication.drugUseList.size()<=0){
						loadMoreListViewContainer.setResultSize(0, 0);
					}else{
						loadMoreListViewContainer.setResultSize(1, 0);
					}
					mAdapter.refresh(mApplication.drugUseList);
					MyToast.showSuccess("删除成功",mActivityContext);
				} else {
					// On failure, the server's message is shown as it is.
					MyToast.showError(result.msg,mActivityContext);
				}
				
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public void onItemClick(Object o, int position) {
		// Callbacks from other dialogs are ignored and position -1 is skipped; position 0, the
		// only other button in this dialog, confirms the delete.
		if (o == mAlertViewDelete) {
			if (position != -1) {
				switch (position) {
				case 0: // 删除
					JSONObject data = new JSONObject();
					try {
						// RECORDNAME TREATMENT and the record's TID name what to delete;
						// deleteRecord adds the patient ID.
						data.put("RECORDNAME","TREATMENT");
						data.put("TID",selectedDrugListItem.getTID());
						deleteRecord(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
	}


}
