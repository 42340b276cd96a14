/*
 * Shows one doctor's profile, passed in the launching intent under "docinfo", above a paged list
 * of the discussion groups that doctor created. getGroupInfoByDocID fetches one page per call at
 * mPageIndex, turns each DiscussGroup into a DiscussGroupListItem row and appends both, clearing
 * them first when the page is 0. Pull-to-refresh, load-more and the reload in onResume all drive
 * paging through mPageIndex, isAuto, isLoadMore and mReloadPages. The server's friend flag decides
 * whether the new-discussion or the invite button shows, and a sent invite is also recorded in a
 * per-user local file. Tapping a row opens a chat, patient or topic screen, chosen by the group's
 * cooperation flag and case type.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.WaterDropListView.WaterDropListView;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.activity.patient.PatientBasicInfoActivity;
import com.dranefen.doctor.android.entity.ActiveDoc;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own row-click and pull/load listener; both are registered on the group list in
 * initEvents.
 */
public class ActiveDocInfoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, WaterDropListView.IWaterDropListViewListener {
	private WaterDropListView mGroupList;
	private DiscussGroupAdapter mAdapter;

	private CircleImageView mPic;
	private TextView mName;
	private TextView mHos;
	private TextView mDep;
	private TextView mPTCount;
	private TextView mDISCount;
	private RelativeLayout mDocLayout;
	private TextView mNewDiscuss;
	private BootstrapButton mAddFriend;

	/**
	 * Rows shown by mAdapter; they grow page by page and are cleared when page 0 arrives.
	 */
	public List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
	/**
	 * Hold only the most recent page, as the rows built from it and the groups parsed from it,
	 * before they are appended to the full lists.
	 */
	public List<DiscussGroupListItem> mDiscussGroupListItemsTemp = new ArrayList<DiscussGroupListItem>();
	public List<DiscussGroup> mDiscussGroupsTemp = new ArrayList<DiscussGroup>();
	/**
	 * Every loaded group, appended together with its rows; onItemClick finds a row's group here by
	 * TID.
	 */
	public List<DiscussGroup> mDiscussGroups = new ArrayList<DiscussGroup>();
	/**
	 * Last parsed server reply; its friend flag sets which of the two action buttons is visible.
	 */
	public ActiveDoc mActiveDoc = new ActiveDoc();
	
	/**
	 * Index of the next page to request; it grows by one only after a successful load, so a failed
	 * load-more asks for the same page again.
	 */
	private int mPageIndex = 0;
	/**
	 * Matches the page size given to the list in initEvents.
	 */
	private int mPageSize = 10;
	/**
	 * Tells which list animation to stop after a user-started load: the load-more footer when
	 * true, the refresh header when false.
	 */
	private boolean isLoadMore = true;
	/**
	 * True for loads the user did not start; only these show the loading mask, and they send no
	 * stop message to the list.
	 */
	private boolean isAuto = true;
	/**
	 * Pages still to be requested, one after another, by a reload started in onResume.
	 */
	private int mReloadPages = 0;

	/**
	 * Doctor shown here, read from the intent in init; its user id is the creator filter for every
	 * page request and the target of invites and new discussions.
	 */
	private FriendListItem mFriendListItem;

	/**
	 * Ends the list's pull animation after a load: message 1 stops the refresh header, message 2
	 * the load-more footer.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mGroupList.stopRefresh();
				break;

			case 2:
				mGroupList.stopLoadMore();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_activedocinfo);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mDocLayout = (RelativeLayout) findViewById(R.id.doctor_info_layout);
		mGroupList = (WaterDropListView) findViewById(R.id.doctor_group);
		mPic = (CircleImageView) findViewById(R.id.doc_pic);
		mName = (TextView) findViewById(R.id.doc_name);
		mHos = (TextView) findViewById(R.id.doc_hos);
		mDep = (TextView) findViewById(R.id.doc_dep);
		mPTCount = (TextView) findViewById(R.id.doc_ptnbr);
		mDISCount = (TextView) findViewById(R.id.doc_discussnbr);
		mGroupList.setPadding(20, 10, 20, 10);
		mNewDiscuss = (TextView) findViewById(R.id.doc_new_group);
		mAddFriend = (BootstrapButton) findViewById(R.id.doc_invite_ok);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mGroupList.setOnItemClickListener(this);
		mGroupList.setWaterDropListViewListener(this);
		mGroupList.setPullLoadEnable(true);
		mGroupList.setPageSize(10);
		mGroupList.SetNoDataHint("您还没有一起讨论的病例、快去新建吧！");
		mDocLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActiveDocInfoActivity.this,
						DoctorDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("docinfo", mFriendListItem);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		mNewDiscuss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActiveDocInfoActivity.this,
						NewDiscussionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				bundle.putString("mID", mFriendListItem
						.getUSERID());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		mAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject data = new JSONObject();
				JSONObject dataSend = new JSONObject();
				try {
					data.put("MTYPE", 4);
					// MTO holds a JSON array written out as text, not a JSON array object; for
					// user id u1 the value is the string ["u1"]. If building the JSON throws, the
					// partly filled object is still sent.
					data.put("MTO", "[\"" + mFriendListItem.getUSERID() + "\"]");
					dataSend.put("Data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendMsg(dataSend);
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		// The activity needs a FriendListItem under "docinfo"; every field shown below and every
		// request made later reads it.
		mFriendListItem = (FriendListItem) getIntent().getSerializableExtra(
				"docinfo");

		ImageLoader asyncImageLoader = new ImageLoader(mActivityContext, 10, 1);
		asyncImageLoader.DisplayImage(mFriendListItem.getPIC(), mPic, true,
				100, 100);
		mName.setText(mFriendListItem.getUSERNAME());
		mHos.setText(mFriendListItem.getHOSPITAL());
		mDep.setText(mFriendListItem.getDEPARTMENT());
		mPTCount.setText(mFriendListItem.getPATIENTSCOUNT());
		mDISCount.setText(mFriendListItem.getPUBLICDISCOUNT());
		mLayoutHeader.setHeaderTitle(mFriendListItem.getUSERNAME() + "医生");
		mLayoutHeader.setBackArrow();
		mGroupList.setResultSize(mDiscussGroupListItems.size(), 0);
		mAdapter = new DiscussGroupAdapter(mApplication, mActivityContext,
				mDiscussGroupListItems, 1);
		mGroupList.setAdapter(mAdapter);
		// The first load runs with isAuto still true, so it shows the loading mask and stops no
		// list animation.
		getGroupInfoByDocID();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row is picked from mDiscussGroupListItems by its id, not by its position.
		int pos = (int) id;
		DiscussGroupListItem item = mDiscussGroupListItems.get(pos);
		String mTID = item.getTID();
		DiscussGroup mGroupInfo = new DiscussGroup();
		// Finds the group with the row's TID; if several match, the last wins, and if none does,
		// the empty DiscussGroup created above is passed on.
		for (int i = 0; i < mDiscussGroups.size(); i++) {
			if (mDiscussGroups.get(i).getTID().equals(mTID)) {
				mGroupInfo = mDiscussGroups.get(i);
			}
		}
		// Rows marked as cooperating open the group chat. Patient cases (type 0) add the patient
		// record and a masked summary, while other cases pass an empty picture.
		if (item.isCor()) {
			Intent intent = new Intent(mActivityContext,
					ChatForGroupActivity.class);
			Bundle bd = new Bundle();
			if (item.getCaseType() == 0) {
				PatientListItem mPt = mGroupInfo.getPATIENTINFO();
				bd.putString("tid", mGroupInfo.getTID());
				bd.putSerializable("patient", mPt);
				bd.putInt("docnbr", mGroupInfo.getCOUNT());
				// The patient name is reduced to its first character plus "**", e.g. "Zhang
				// San",M,40 becomes "Z**,M,40". An empty name gives "**,M,40".
				bd.putString("ptinfo",
						(TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt.getUSERNAME().substring(0, 1)) + "**"
								+ "," + mPt.getGENDER() + ","
								+ mPt.getAGE());
				bd.putString("clinic", mPt.getCLINICALDIAGNOSIS());
				bd.putString("pic", mPt.getPIC());
				bd.putString("dname", mGroupInfo.getDNAME());
				bd.putSerializable("groupinfo", mGroupInfo);
				bd.putInt("mtype", 0);
			} else {
				bd.putString("pic", "");
				bd.putString("dname", mGroupInfo.getDNAME());
				bd.putSerializable("groupinfo", mGroupInfo);
				bd.putInt("mtype", 1);
			}
			intent.putExtras(bd);
			startActivity(intent);
		} else {
			if (item.getCaseType() == 0) {
				Intent intent = new Intent(mActivityContext,
						PatientBasicInfoActivity.class);
				Bundle bd = new Bundle();
				bd.putBoolean("isPrivate", true);
				bd.putString("uid", mGroupInfo.getPATIENTID());
				bd.putInt("mtype", 1);
				bd.putString("mtid", mTID);
				bd.putSerializable("mgroupinfo", mGroupInfo);
				intent.putExtras(bd);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						CreateOwnTopicActivity.class);
				Bundle bd = new Bundle();
				bd.putInt("mtype", 1);
				bd.putSerializable("topic", mGroupInfo.getCASEINFO());
				bd.putBoolean("isjoin", true);
				bd.putString("mtid", mTID);
				bd.putSerializable("groupinfo", mGroupInfo);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens a new discussion with this doctor, using the same extras as the new-discussion
	 * listener set in initEvents.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doc_new_group:
			Intent intent = new Intent(ActiveDocInfoActivity.this,
					NewDiscussionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 1);
			bundle.putString("mID", mFriendListItem
					.getUSERID());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Restarts from page 0 so the reply replaces the list, and marks the load as user-started so
	 * the refresh header is stopped afterwards.
	 */
	@Override
	public void onRefresh() {
		mPageIndex = 0;
		this.isAuto = false;
		this.isLoadMore = false;
		getGroupInfoByDocID();
	}

	/**
	 * Keeps mPageIndex, so the next page is appended, and stops the footer when done.
	 */
	@Override
	public void onLoadMore() {
		this.isAuto = false;
		this.isLoadMore = true;
		getGroupInfoByDocID();
	}
	
	/**
	 * Sends the invite built in initEvents in the background; only a reply with status 1 has any
	 * effect.
	 */
	private void sendMsg(final JSONObject dataSend) {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				ApiModel apiModel = new ApiModel();
				msg = apiModel.sendMsg(dataSend);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 1) {
					MyToast.showCustomToast("成功发送邀请");
					// finish only schedules the close, so the record below is still written.
					finish();
					String fileName = BaseApplication.getInstance().mCurrentUser
							.getUSERID() + "_mysendlist";
					// The list of sent invites is read, extended and written back whole; a missing
					// file, malformed JSON or a null parse all start from an empty list.
					String content = FileUtils.readTxtFile(mActivityContext, fileName);
					List<PushMsg> listData = new ArrayList<PushMsg>();
					Type type = new TypeToken<List<PushMsg>>() {
					}.getType();
					if (content != null) {
						try {
							listData = new Gson().fromJson(content, type);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
					if (listData == null) {
						listData = new ArrayList<PushMsg>();
					}
					FriendListItem item = mFriendListItem;
					// The record stores the invited doctor's department, hospital, name and
					// picture in the FROM fields, with MTO as that doctor and MFROM as the current
					// user.
					PushMsg msg = new PushMsg();
					PushData data = new PushData();
					data.setFROMDEPARTMENT(item.getDEPARTMENT());
					data.setFROMHOSPITAL(item.getHOSPITAL());
					data.setFROMUSERNAME(item.getUserName());
					data.setFROMPIC(item.getPIC());
					data.setMTO(item.getUSERID());
					data.setMFROM(mApplication.mCurrentUser.getUSERID());
					msg.setData(data);
					// addMySendInvite gets the list read from the file and the new record; the
					// list is then serialized and overwrites the file.
					mApplication.addMySendInvite(listData, msg);
					content = new Gson().toJson(listData);
					FileUtils.writeTxtFile(mActivityContext, fileName, content);
				}
			}
		});
	}
	/**
	 * 按创建者分页获取讨论组列表
	 */
	private void getGroupInfoByDocID() {
		// Requests page mPageIndex of the groups created by the shown doctor, mPageSize per page,
		// and merges the reply into the lists on the UI thread.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (isAuto) {
					showLoadingMask("正在加载...", true);
				}
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				data.put("pageIndex", String.valueOf(mPageIndex));
				data.put("pageSize", String.valueOf(mPageSize));
				data.put("creator", mFriendListItem.getUSERID());
				ApiModel apiModel = new ApiModel();
				msg = apiModel.GetDiscussGroupPageListByCreator(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				if (result.status == 1) {
					Gson gson = new Gson();
					Type type = new TypeToken<ActiveDoc>() {
					}.getType();
					mActiveDoc = gson.fromJson(result.msg, type);
					if (mActiveDoc.isISFRIEND()) {
						mNewDiscuss.setVisibility(View.VISIBLE);
						mAddFriend.setVisibility(View.GONE);
					} else {
						mNewDiscuss.setVisibility(View.GONE);
						mAddFriend.setVisibility(View.VISIBLE);
					}
					mDiscussGroupsTemp = mActiveDoc
							.getDATA();
					// Only the temp rows are cleared here; the full lists are cleared below when
					// this is page 0, so a refresh replaces them and a load-more appends.
					mDiscussGroupListItemsTemp.clear();
					DiscussGroup mTemp;
					for (int i = 0; i < mDiscussGroupsTemp.size(); i++) {
						mTemp = mDiscussGroupsTemp.get(i);
						DiscussGroupListItem item = new DiscussGroupListItem();
						// Patient cases (type 0) show the patient's picture and the masked name,
						// gender and age, in the same form as in onItemClick; other cases show the
						// case title with no picture.
						if (mTemp.getCASETYPE() == 0) {
							item.setAvatar(mTemp.getPATIENTINFO().getPIC());
							item.setPatientInfo((TextUtils.isEmpty(mTemp.getPATIENTINFO().getUSERNAME()) ? "" : mTemp.getPATIENTINFO()
									.getUSERNAME().substring(0, 1))
									+ "**"
									+ ","
									+ mTemp.getPATIENTINFO().getGENDER()
									+ ","
									+ mTemp.getPATIENTINFO().getAGE());
							item.setGender(mTemp.getPATIENTINFO().getGENDER());
						} else {
							item.setAvatar("");
							item.setTitle(mTemp.getCASEINFO().getTitle());
						}

						// E.g. creator X with a count of 3 gives 参与医生：X(等3位).
						item.setLatestMsg("参与医生："
								+ mTemp.getCREATORNAME()
								+ "(等"
								+ mTemp.getCOUNT()
								+ "位)");
						item.setLatestTime(mTemp.getCREATETIME() - 28800);
						item.setTID(mTemp.getTID());
						// Every row is marked read.
						item.setIsRead(1);
						item.setisCor(mTemp.isISCOR());
						item.setCaseType(mTemp.getCASETYPE());
						item.setDocnbr(mTemp.getCOUNT());
						mDiscussGroupListItemsTemp.add(item);
					}
					if (mPageIndex == 0) {
						mDiscussGroupListItems.clear();
						mDiscussGroups.clear();
					}
					mDiscussGroups.addAll(mDiscussGroupsTemp);
					mDiscussGroupListItems.addAll(mDiscussGroupListItemsTemp);
					mGroupList.setResultSize(
							mDiscussGroupListItemsTemp.size(), mPageIndex);
					mAdapter.refresh(mDiscussGroupListItems);
					mPageIndex++;
				} else {
					MyToast.showCustomErrorToast("操作失败");
				}
				// After a user-started load, whether it succeeded or not, the matching pull
				// animation is stopped and isAuto goes back to true, so later automatic loads show
				// the mask again.
				if (!isAuto) {
					if (isLoadMore) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}
					isAuto = true;
				}
				// Continues a reload chain from onResume: each successful page requests the next
				// as another load-more. A failed page, or the end of the chain, leaves
				// mReloadPages at 0.
				if (mReloadPages > 0 && result.status == 1) {
					mReloadPages--;
					isAuto = false;
					isLoadMore = true;
					getGroupInfoByDocID();
				} else {
					mReloadPages = 0;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The community screen is told to refresh first, while the flags are still set; each flag
		// is cleared in its block below.
		if ((BaseApplication.getInstance().QuitGroup || mApplication.isNewJoin || mApplication.isNewDiscuss)
				&& BaseApplication.getInstance().mCommunityActivity != null) {
			BaseApplication.getInstance().mCommunityActivity.refresh();
		}
		if (BaseApplication.getInstance().QuitGroup) {
			// Reloads as many pages as were already loaded, starting from page 0. The pages are
			// requested one after another, each starting when the previous one has succeeded.
			int a = mPageIndex;
			mPageIndex = 0;
			// E.g. with 3 pages loaded, mReloadPages becomes 2: page 0 is requested now, pages 1
			// and 2 follow, and the list again holds 3 pages. With nothing loaded, no request is
			// made.
			if (a > 0) {
				isAuto = false;
				isLoadMore = true;
				mReloadPages = a - 1;
				getGroupInfoByDocID();
			}
			BaseApplication.getInstance().QuitGroup = false;
		}
		// The first flag block that runs resets mPageIndex to 0, so when several flags are set
		// only that block starts a reload and the later ones just clear their flag.
		if (mApplication.isNewJoin) {
			int a = mPageIndex;
			mPageIndex = 0;
			if (a > 0) {
				isAuto = false;
				isLoadMore = true;
				mReloadPages = a - 1;
				getGroupInfoByDocID();
			}
			BaseApplication.getInstance().isNewJoin = false;
		}
		if (mApplication.isNewDiscuss) {
			int a = mPageIndex;
			mPageIndex = 0;
			if (a > 0) {
				isAuto = false;
				isLoadMore = true;
				mReloadPages = a - 1;
				getGroupInfoByDocID();
			}
			BaseApplication.getInstance().isNewDiscuss = false;
		}
	}
}
