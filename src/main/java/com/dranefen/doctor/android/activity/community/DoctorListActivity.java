/*
 * Shows a paged list of doctors, chosen either by the clinic extra (sent as a diagnosis query) or
 * by the hospital extra of the intent, and sends invitations to the doctors held in the
 * application-wide mAddDoctors list. init reads the intent and starts the first load through
 * initData, which appends each parsed page to mDocList and hands it to the adapter.
 * Pull-to-refresh restarts at page 0, while load-more asks for the next page. The OK button copies
 * the selection into mChecked, clears the shared list and calls sendMsg, which on success records
 * the invites in a per-user local file and on failure puts the selection back. init writes to
 * views looked up in initViews, so it relies on initViews having run first.
 */
package com.dranefen.doctor.android.activity.community;

import android.os.Bundle;
import android.view.View;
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
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请医生
 */
public class DoctorListActivity extends BaseActivity {
	/**
	 * 上下拉刷新
	 */
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private TextView mHeader;
	private BootstrapButton mOKBtn;
	
	private ListView mDocListView;
	private TextView mEmpty;

	private DocMultAdapter mAdapter;

	/**
	 * 医生列表
	 */
	private List<FriendListItem> mDocList = new ArrayList<FriendListItem>();
	/**
	 * Holds only the page most recently parsed in initData, before it is appended to mDocList.
	 */
	private List<FriendListItem> mDocListTemp = new ArrayList<FriendListItem>();
	/**
	 * Copy of the shared selection taken when OK is pressed; it outlives the clearing of
	 * mAddDoctors, so sendMsg can record the invites on success or restore the selection on
	 * failure.
	 */
	private List<FriendListItem> mChecked = new ArrayList<FriendListItem>();
	/**
	 * Zero-based index of the next page to request; it advances only after a successful load, so a
	 * failed load-more asks for the same page again.
	 */
	private int mPageIndex = 0;
	private int mPageSize = 10;
	/**
	 * Hospital or clinic name from the intent, used both in the header text and as the query
	 * value.
	 */
	private String mString;
	/**
	 * 1 queries by diagnosis with the clinic extra and 0 by hospital; init reads it from the mtype
	 * extra with a default of -1, which matches neither branch.
	 */
	private int mType = 0;
	
	/**
	 * True only for the automatic first load, so only that load shows a progress dialog; refresh
	 * and load-more clear it so no dialog covers their own indicators, and onPostExecute sets it
	 * back.
	 */
	private boolean isAuto = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctorlist);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		loadMoreListViewContainer.useDefaultHeader();

		mHeader = (TextView) findViewById(R.id.doc_invite_type);
		mOKBtn = (BootstrapButton) findViewById(R.id.doc_invite_ok);
		
		mDocListView = (ListView) findViewById(R.id.doc_invite_list);
		mEmpty = (TextView) findViewById(R.id.doc_invite_empty);
		mEmpty.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the list is scrolled to its top, checked against
				// mDocListView rather than the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mDocListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Resetting to page 0 makes the next successful result clear mDocList before
				// appending, so the list is replaced instead of extended.
				mPageIndex = 0;
				isAuto = false;
				initData();
			}
		});

		// load more container
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMores(LoadMoreContainer loadMoreContainer) {
				// mPageIndex is left as it is, so the request asks for the page after the last one
				// loaded.
				isAuto = false;
				initData();
			}
		});
		
		mOKBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseApplication.getInstance().mAddDoctors.size() != 0) {
					String names = "";
					for (int i = 0; i < BaseApplication.getInstance().mAddDoctors.size(); i++) {
						names+=BaseApplication.getInstance().mAddDoctors.get(i).getUSERNAME()+"\n";
					}
					// Take the copy now, because mAddDoctors is cleared further down before the
					// request is sent.
					mChecked.clear();
					for (int i = 0; i < BaseApplication.getInstance().mAddDoctors.size(); i++) {
						mChecked.add(BaseApplication.getInstance().mAddDoctors.get(i));
					}
					/*
					 * 需要构建推送json对象
					 */
					String mto = "[\"";
					for (int i = 0; i < BaseApplication.getInstance().mAddDoctors.size(); i++) {
						mto=mto+BaseApplication.getInstance().mAddDoctors.get(i).getUSERID()+"\",\"";
					}
					// For user ids A and B the loop builds ["A","B"," ; dropping the last two
					// characters and appending ] gives ["A","B"].
					mto = mto.substring(0, mto.length()-2)+"]";
					Log.e("111", mto);
					JSONObject data = new JSONObject();
					JSONObject dataSend = new JSONObject();
					try {
						data.put("MTYPE", 4);
						// MTO gets the array as text, so the JSON carries it as a quoted string,
						// not as a JSON array.
						data.put("MTO", mto);
						dataSend.put("Data", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The shared selection is emptied before the request finishes and the list is
					// redrawn; sendMsg refills it from mChecked if sending fails.
					BaseApplication.getInstance().mAddDoctors.clear();
					mAdapter.notifyDataSetChanged();
					sendMsg(dataSend);
				} else {
					MyToast.showCustomToast("您未选择需要邀请的医生");
				}
			}
		});

	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("邀请医生");
		mType = getIntent().getIntExtra("mtype", -1);
		if (mType==1) {
			mString = getIntent().getStringExtra("clinic");
			mHeader.setText("拥有"+mString+"的医生");
		}
		if (mType==0) {
			mString = getIntent().getStringExtra("hospital");
			mHeader.setText(mString+"的医生");
		}

		// The adapter wraps mDocList itself, and initData later passes that same list to refresh.
		mAdapter = new DocMultAdapter(mApplication, mActivityContext, mDocList);
		mDocListView.setAdapter(mAdapter);
		this.initData();
	}

	/**
	 * 拿网络数据
	 */
	private void initData() {
		this.putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isAuto) {
					startProgressDialog();
				}
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				// Both branches send the same paging values; with any other mType no request is
				// made and the new Msg is returned untouched.
				if (mType==1) {
					data.put("dignosis", mString);
					data.put("pageIndex", String.valueOf(mPageIndex));
					data.put("pageSize", String.valueOf(mPageSize));
					msg = new ApiModel().GetDoctorInfoByCDignosis(data);
				}
				if (mType==0) {
					data.put("hospital", mString);
					data.put("pageIndex", String.valueOf(mPageIndex));
					data.put("pageSize", String.valueOf(mPageSize));
					msg = new ApiModel().GetDoctorInfoByHospital(data);
				}
				
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// The dialog is stopped on every result, including refresh and load-more, where it
				// was never started.
				stopProgressDialog();
				if (result.status == 1) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<FriendListItem>>() {
					}.getType();
					mDocListTemp = gson.fromJson(result.msg, type);
					// Page 0 means a first load or a refresh, so old rows are dropped; later pages
					// are appended. Two successful loads of 10 leave 20 rows and mPageIndex at 2.
					if (mPageIndex == 0) {
						mDocList.clear();
					}
					mDocList.addAll((List<FriendListItem>) mDocListTemp);
					// Tells the load-more footer how many rows came back for this page index.
					loadMoreListViewContainer.setResultSize(mDocListTemp.size(), mPageIndex);
					mAdapter.refresh(mDocList);
					mPageIndex++;
				} else {
					// A failure leaves mPageIndex unchanged and shows the server message both in
					// the footer and as a toast.
					loadMoreListViewContainer.loadMoreError(result.msg);
					MyToast.showCustomErrorToast(result.msg);
				}
				// Called on every outcome, so the pull-to-refresh header always collapses.
				mPtrFrameLayout.refreshComplete();
				if (!isAuto) {
					isAuto = true;
				}
			}
		});
	}
	
	private void sendMsg(final JSONObject dataSend) {
		this.putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				msg = new ApiModel().sendMsg(dataSend);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 1) {
					MyToast.showCustomToast("成功发送邀请");
					// finish only schedules the activity to close; the rest of this method still
					// runs and writes the invite record.
					finish();
					/*写入本地已发送邀请*/
					String fileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_mysendlist";
					String content = FileUtils.readTxtFile(mActivityContext,fileName);
					List<PushMsg> listData = new ArrayList<PushMsg>();
					Type type = new TypeToken<List<PushMsg>>() {}.getType();
					// With no file content, or with JSON that fails to parse, listData stays the
					// new empty list, and the write below then replaces the file with only the new
					// entries.
					if (content!=null) {
						try {
							listData = new Gson().fromJson(content, type);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
					for (int i = 0; i < mChecked.size(); i++) {
						FriendListItem mtemp = new FriendListItem();
						mtemp = mChecked.get(i);
						PushMsg newMsg = new PushMsg();
						PushData temp = new PushData();
						// The FROM fields describe the invited doctor and MTO is that doctor's id,
						// while MFROM is the current user's id.
						temp.setFROMDEPARTMENT(mtemp.getDEPARTMENT());
						temp.setFROMHOSPITAL(mtemp.getHOSPITAL());
						temp.setFROMUSERNAME(mtemp.getUserName());
						temp.setFROMPIC(mtemp.getPIC());
						temp.setMTO(mtemp.getUSERID());
						temp.setMFROM(mApplication.mCurrentUser.getUSERID());
						newMsg.setData(temp);
						mApplication.addMySendInvite(listData, newMsg);
					}
					// The whole list is serialized again, overwriting the file.
					content = new Gson().toJson(listData);
					FileUtils.writeTxtFile(mActivityContext,fileName,content);
				} else {
					// On failure the copy goes back into the shared selection and the list is
					// redrawn, so the same doctors stay chosen.
					BaseApplication.getInstance().mAddDoctors.addAll(mChecked);
					mAdapter.notifyDataSetChanged();
					MyToast.showCustomErrorToast(result.msg);
				}
			}
		});
	}
}
