/*
 * Shows a paged list of doctors to invite, lets the user search it, and sends one invite message
 * for the doctors held in the application-wide selection list. init creates the adapter over
 * mDocList and calls initData; initData (no key) and searchDocList (with a key) both fetch a page
 * in the background and append it to mDocList. Both read and advance the shared mPageIndex, and
 * both read isAuto and reset it to true when they finish, so callers must set these fields before
 * starting a load. The OK button snapshots the selection into mChecked, clears it, and hands the
 * message to sendMsg, which records the invites in a per-user local file on success.
 */
package com.dranefen.doctor.android.activity.community;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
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
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.SearchBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

 public class AllDoctorActivity extends BaseActivity {
		
	  private PtrClassicFrameLayout mPtrFrameLayout;
	  private DocMultAdapter mAdapter;
	  private ListView mDocListView;
	  private TextView mEmpty;
	  private TextView mType;
	  private BootstrapButton mOKBtn;
	  private LoadMoreListViewContainer loadMoreListViewContainer;
	  private LinearLayout mSearchLayout;
	  private SearchBarView mSearch;
	 
	  /**
	   * Backing list shared with mAdapter; page 0 replaces its contents and later pages are
	   * appended.
	   */
	  private List<FriendListItem> mDocList=new ArrayList<FriendListItem>();
	  /**
	   * Holds the last page parsed by initData; it is reassigned from the JSON on each successful
	   * load.
	   */
	  private List<FriendListItem> mDocListTempLoad=new ArrayList<FriendListItem>();
	  /**
	   * Holds the last page parsed by searchDocList; the clears done before a search are followed
	   * by reassignment from the JSON.
	   */
	  private List<FriendListItem> mDocListTempSearch=new ArrayList<FriendListItem>();
	  /**
	   * Copy of the selected doctors taken before the shared selection is cleared, so sendMsg's
	   * callback still knows who was invited.
	   */
	  private List<FriendListItem> mChecked=new ArrayList<FriendListItem>();
	  
	  /**
	   * Zero-based page to request next; it increments only after a successful load, so a failed
	   * page is requested again on the next load-more.
	   */
	  private int mPageIndex=0;
	  private int mPageSize=10;
	  
	  /**
	   * Current search key; empty means loads go through initData without a key, otherwise through
	   * searchDocList.
	   */
	  private String strSearch="";
	  /**
	   * When true, a load shows the blocking progress dialog; pull-to-refresh and load-more set it
	   * false because they show their own indicator, and each load sets it back to true when it
	   * completes.
	   */
	  private boolean isAuto = true;
	 
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    // The layout is set before super.onCreate, so any view lookups made during the base
	    // class's setup find the inflated views.
	    setContentView(R.layout.activity_doctorlist);
	    super.onCreate(savedInstanceState);
	    
	    // Starts each visit with an empty application-wide selection, so doctors picked earlier
	    // are not invited again.
	    BaseApplication.getInstance().mAddDoctors.clear();
	  }

	  @Override
	  protected void initViews() {
	    super.initViews();
	    mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
	    loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

	    mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
	    loadMoreListViewContainer.useDefaultHeader();
	    
	    mType=(TextView)findViewById(R.id.doc_invite_type);
	    mType.setVisibility(View.GONE);
	    mOKBtn=(BootstrapButton)findViewById(R.id.doc_invite_ok);
	    mDocListView=(ListView)findViewById(R.id.doc_invite_list);
	    mEmpty=(TextView)findViewById(R.id.doc_invite_empty);
	    mEmpty.setVisibility(View.INVISIBLE);
	    
	    mSearchLayout = (LinearLayout) findViewById(R.id.doctor_search_layout);
	    mSearchLayout.setVisibility(View.VISIBLE);
		mSearch = (SearchBarView) findViewById(R.id.doctor_search);
		mSearch.setHint("输入姓名或医院");
	  }

	  @Override
	  protected void initEvents() {
	    super.initEvents();
	    
	    mPtrFrameLayout.setPtrHandler(new PtrHandler() {
	      @Override
	      public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
	        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mDocListView, header);
	      }

	      @Override
	      public void onRefreshBegin(PtrFrameLayout frame) {
	    	  // A refresh drops any active search and reloads the unfiltered list from page 0
	    	  // without the progress dialog.
	    	  strSearch="";
	    	  mSearch.setCancel();
	    	  mPageIndex=0;
	    	  isAuto=false;
	    	  initData();
	      }
	    });

	    loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
	      @Override
	      public void onLoadMores(LoadMoreContainer loadMoreContainer) {
	    	 isAuto=false;
	         // Load-more continues whichever mode produced the list, using the same key so page N
	         // matches the earlier pages.
	         if(strSearch.isEmpty()){
	    	    initData();
	         }else{
	        	mDocListTempSearch.clear();
	        	searchDocList();  
	         }
	      }
	    });
	    
	    mSearch.setOnSearchBarStateChnagedListener(new SearchBarView.SimpleSearchBarStateChangedListener() {
			
			@Override
			public void onPrepareSearch(EditText searchEidt) {
			}

			@Override
			public void onCancel(EditText searchEidt) {
				// Only reloads if a search was actually active; it then fetches page 0 with an
				// empty key and the progress dialog shown.
				if(strSearch.length()!=0){
					mPageIndex=0;
					strSearch="";
					isAuto=true;
					mDocListTempSearch.clear();
					searchDocList();
				}
				strSearch="";
			}

			@Override
			public boolean onSearchEvent(EditText searchEdit) {
				// A new search restarts at page 0, so onPostExecute clears mDocList before adding
				// the results.
				strSearch=searchEdit.getText().toString().trim();
				mPageIndex=0;
				isAuto=true;
				mDocListTempSearch.clear();
				searchDocList();
				return super.onSearchEvent(searchEdit);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int after,
					int before) {
			}
		});
  
	    
		mOKBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The selection lives in BaseApplication.mAddDoctors rather than in this
				 // activity; an empty selection only shows a toast.
				 if(BaseApplication.getInstance().mAddDoctors.size()==0){
	 				MyToast.showCustomToast("您未选择需要邀请的医生");
	 			}else{
	 				String string="";
	 				for(int i=0;i<BaseApplication.getInstance().mAddDoctors.size();i++){
	 					string+=BaseApplication.getInstance().mAddDoctors.get(i).getUSERNAME()+"\n";
	 				}
	 				mChecked.clear();
	 				// Copied into mChecked because mAddDoctors is cleared below, before the send
	 				// completes.
	 				for (int i = 0; i < BaseApplication.getInstance().mAddDoctors.size(); i++) {
	 					mChecked.add(BaseApplication.getInstance().mAddDoctors.get(i));
	 				}
	 				
	 				// builds a JSON-like array of user ids: ["id1","id2"]
	 				String str="[\"";
	 				for(int i=0;i<BaseApplication.getInstance().mAddDoctors.size();i++){
	 					str+=BaseApplication.getInstance().mAddDoctors.get(i).getUSERID()+"\",\"";
	 				}
	 				
	 				// Drops the trailing comma and opening quote left by the loop. For ids a and b
	 				// the loop yields ["a","b"," and this gives ["a","b"], which is then stored as
	 				// a string value under MTO.
	 				str=str.substring(0, str.length()-2)+"]";
	 				
	 				Log.e("111",str);
	 				
	 				JSONObject data=new JSONObject();
	 				JSONObject dataSend=new JSONObject();
	 				try {
	                     // MTYPE 4 and the MTO recipient string are wrapped under a Data key to
	                     // form the request body.
	                     data.put("MTYPE", 4);
	                     data.put("MTO", str);
	 					 dataSend.put("Data", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                BaseApplication.getInstance().mAddDoctors.clear();
	                // Redraws the list after the selection is cleared.
	                mAdapter.notifyDataSetChanged();
	             
	 		        sendMsg(dataSend);
				}
			}
		});
		
	  }

	  @Override
	  protected void init() {
	    super.init();
	    mLayoutHeader.setBackArrow();
	    mLayoutHeader.setHeaderTitle("邀请医生");
	    
	    mAdapter=new DocMultAdapter(mApplication,mActivityContext,mDocList);
	    mDocListView.setAdapter(mAdapter);
	   
	    initData();
	  }

	  private void initData() {
		  putAsyncTask(new AsyncTask<Void,Void,Msg>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if(isAuto){
					startProgressDialog("正在加载...");
					}
				}

				@Override
				protected Msg doInBackground(Void... params) {
					Msg msg=new Msg();
					Map<String,String> data=new HashMap<String,String>();
					// No key is sent here, unlike searchDocList, which always sends one, even an
					// empty one.
					data.put("pageIndex", String.valueOf(mPageIndex));
					data.put("pageSize",String.valueOf(mPageSize));
					
					msg=new ApiModel().searchDocList(data);
					return msg;
				}

				@Override
				protected void onPostExecute(Msg result) {
					super.onPostExecute(result);
					stopProgressDialog();
					
					if(result.status == 1){
						Gson gson = new Gson();
						Type type = new TypeToken<List<FriendListItem>>(){}.getType();
						// The response message carries the JSON array of doctors for this page.
						mDocListTempLoad=gson.fromJson(result.msg, type);
						
						for(int i=0;i<mDocListTempLoad.size();i++){
							FriendListItem mtemp1=mDocListTempLoad.get(i);
							// Stores each name's first-letter initials on the item for the adapter
							// to use.
							String str=GetFirstLetter.getPinYinHeadChar(mtemp1.getUserName());
							mDocListTempLoad.get(i).setFIRSTLETTER(str);
						}
						
						if(mPageIndex==0){
							mDocList.clear();
						}
						
						mDocList.addAll(mDocListTempLoad);
						// Reports how many items this page returned and which page it was, so the
						// load-more footer can update its state.
						loadMoreListViewContainer.setResultSize(mDocListTempLoad.size(), mPageIndex);
						mAdapter.refresh(mDocList);
						mPageIndex++;
					}else{
						// On failure the page index is left unchanged, and the footer and a toast
						// both show the server message.
						loadMoreListViewContainer.loadMoreError(result.msg);
						MyToast.showCustomErrorToast(result.msg);
					}
					// Called on every outcome so a pull-to-refresh header never stays open.
					mPtrFrameLayout.refreshComplete();
					if(!isAuto){
						isAuto=true;}
				}});
	  }
	  private void searchDocList(){
		  putAsyncTask(new AsyncTask<Void,Void,Msg>(){

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					if(isAuto){
					startProgressDialog("正在加载...");
					}
				}

				@Override
				protected Msg doInBackground(Void... params) {
					Msg msg=new Msg();
					Map<String,String> data=new HashMap<String,String>();
					data.put("pageIndex", String.valueOf(mPageIndex));
					data.put("pageSize",String.valueOf(mPageSize));
					// Both branches send a key; an empty strSearch sends an empty key, which is
					// how cancelling a search reloads the full list.
					if(!strSearch.isEmpty()){
						data.put("key",strSearch);
					}else{
						data.put("key","");
					}
					
					msg=new ApiModel().searchDocList(data);
					return msg;
				}

				@Override
				protected void onPostExecute(Msg result) {
					super.onPostExecute(result);
					stopProgressDialog();
					
					if(result.status == 1){
						Gson gson = new Gson();
						Type type = new TypeToken<List<FriendListItem>>(){}.getType();
						mDocListTempSearch=gson.fromJson(result.msg, type);
						
                        for(int i=0;i<mDocListTempSearch.size();i++){
							
							FriendListItem mtemp1=mDocListTempSearch.get(i);
							String str=GetFirstLetter.getPinYinHeadChar(mtemp1.getUserName());
							mDocListTempSearch.get(i).setFIRSTLETTER(str);
						}
						
						
						// Page 0 replaces the list, so a new search does not mix with earlier
						// results.
						if(mPageIndex==0){
							mDocList.clear();
						}
						mDocList.addAll(mDocListTempSearch);
						loadMoreListViewContainer.setResultSize(mDocListTempSearch.size(), mPageIndex);
						mAdapter.refresh(mDocList);
						mPageIndex++;
					}else{
						loadMoreListViewContainer.loadMoreError(result.msg);
						MyToast.showCustomErrorToast(result.msg);
					}
					mPtrFrameLayout.refreshComplete();
					if(!isAuto){
						isAuto=true;}
				}});
	  }
	  
	  
	  private void sendMsg(final JSONObject dataSend) {
	        	 putAsyncTask(new AsyncTask<Void, Void, Msg>(){

	 				@Override
	 				protected void onPreExecute() {
	 					super.onPreExecute();
	 				}

	 				@Override
	 				protected Msg doInBackground(Void... params) {
	 					Msg msg=new Msg();
	 					msg=new ApiModel().sendMsg(dataSend);
	 					return msg;
	 				}

	 				@Override
	 				protected void onPostExecute(Msg result) {
	 					super.onPostExecute(result);
	 					if(result.status==1){
	 						MyToast.showCustomToast("成功发送邀请");
	 						// finish() only marks the activity for closing; the rest of this
	 						// callback still runs and writes the local record.
	 						finish();
	 						
	 						// locally stored list of invitations sent by the current user
	 						String filename=BaseApplication.getInstance().mCurrentUser.getUSERID()+"_mysendlist";
	 					    
	 					    String oldstr=FileUtils.readTxtFile(mActivityContext, filename);
	 						List<PushMsg> listData=new ArrayList<PushMsg>();
	 		        		Gson gson = new Gson();
	 		        		Type type = new TypeToken<List<PushMsg>>(){}.getType();
	 		        		try {
	 		        		// A missing file or malformed JSON leaves listData as the empty list,
	 		        		// so the record is rebuilt from this send alone.
	 		        		if(oldstr!=null){
	 		        		listData=gson.fromJson(oldstr, type);
	 		        			}
	 						   }catch (JsonSyntaxException e) {
	 		 					e.printStackTrace();
	 		 				  }
	 		        		
	 		        		
	 						// Builds one PushMsg per invited doctor, with the doctor's details in
	 						// the FROM fields, the doctor as MTO and the current user as MFROM.
	 						for (int i = 0; i < mChecked.size(); i++) {
	 							
	 							FriendListItem mtemp = new FriendListItem();
	 							mtemp = mChecked.get(i);
	 							PushMsg push=new PushMsg();
	 							PushData data=new PushData();
	 							data.setFROMDEPARTMENT(mtemp.getDEPARTMENT());
	 							data.setFROMHOSPITAL(mtemp.getHOSPITAL());
	 							data.setFROMUSERNAME(mtemp.getUserName());
	 							data.setFROMPIC(mtemp.getPIC());
	 							data.setMTO(mtemp.getUSERID());
	 							data.setMFROM(mApplication.mCurrentUser.getUSERID());
	 							push.setData(data);
	 							// Merging into the stored list is left to
	 							// BaseApplication.addMySendInvite.
	 							mApplication.addMySendInvite(listData, push);
	 					      }
	 						  
	 						 String content=gson.toJson(listData);
	 						// Overwrites the file with the whole merged list.
	 						FileUtils.writeTxtFile(mActivityContext, filename, content);
	 					}else{
	 						// On failure the activity stays open, but the selection has already
	 						// been cleared, so the user must pick the doctors again.
	 						MyToast.showCustomErrorToast(result.msg);
	 					}
	 				}});
	        }
}
