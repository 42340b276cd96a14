/*
 * Shows the members of one discussion group in a grid, and lets the user open a member's details,
 * add members or leave the group. The group id, the creator and a quoted id list arrive as intent
 * extras. init seeds the member lists shared on the application object. getSimpleGroupInfo then
 * replaces them with the server's sorted list, caches it per group and rewrites the group's stored
 * id list; it also runs on every resume and on pull-to-refresh. The grid is bound only once the
 * application's partner list is present, whether loaded from a per-user file or from the server.
 * Leaving calls the server and, on success, removes the group from memory, open screens and
 * per-user files before finishing.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.NoScrollGridView;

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
 * Listens to grid taps, the quit button and the confirmation dialog; the dialog's choice arrives
 * through the two-argument onItemClick.
 */
public class ChatSettingForGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, OnItemClickListener {
	private NoScrollGridView mGroupMembersGV;
	private BootstrapButton mExitBtn;
	private DiscussGroupMemberAdapter mAdapter;
	private AlertView mAlertViewQuit;
	/**
	 * Confirmation text chosen in onClick and shown by alertShowDelete.
	 */
	private String hint = "";
	/**
	 * Non-empty only when the current user created the group; the quit task checks this to also
	 * remove the linked patient entry.
	 */
	private String content = "";
	/**
	 * Member ids from the intent in the quoted form ["id1","id2"], parsed in init.
	 */
	private String mDoclist;
	private String mTID;
	private String mCreator;
	private List<String> mDocId = new ArrayList<String>();
	private SwipeRefreshLayout mSwipe;
	/**
	 * Per-user file name for the cached partner list, read by setActivtyAdapter and written by
	 * getFriendFromNet.
	 */
	private String mJsonFileNameOfPDocList = BaseApplication.getInstance()
			.mCurrentUser.getUSERID() + "-" + "doclist";
	/**
	 * Last member list parsed from the server; if parsing fails, the previous list stays and is
	 * reused.
	 */
	private List<FriendListItem> mFriendListItems = new ArrayList<FriendListItem>();//合作伙伴

	/**
	 * Details of the tapped member, filled on the worker thread and read in onPostExecute to start
	 * the detail screen.
	 */
	private FriendListItem mFriend = new FriendListItem();// 成员信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chatsettingforgroup);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mExitBtn = (BootstrapButton) findViewById(R.id.discuss_quit);
		mGroupMembersGV = (NoScrollGridView) findViewById(R.id.discuss_groupmember_gv);
		mSwipe = (SwipeRefreshLayout) findViewById(R.id.chatgroup_member_refresh);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mGroupMembersGV.setOnItemClickListener(this);
		mExitBtn.setOnClickListener(this);
		mSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getSimpleGroupInfo();
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("讨论组设置");
		mLayoutHeader.setBackArrow();
		// The application-wide lists are shared with other screens, so they are reset here; the
		// trailing "addmember" sentinel becomes the last grid cell, which onItemClick treats as
		// the add button.
		mApplication.mDiscussMembersDone.clear();
		mApplication.mDiscussMembers.clear();
		mApplication.mDiscussMembers_Info.clear();
		mApplication.mDiscussMembersDone.add("addmember");
		mApplication.mDiscussMembers.add("addmember");
		mDoclist = this.getIntent().getExtras().getString("doclist");
		mTID = this.getIntent().getExtras().getString("tid");
		mCreator = this.getIntent().getExtras().getString("creator");

		// Splitting on double quotes puts each id at an odd index: ["a","b"] gives "[", "a", ",",
		// "b", "]" (5 parts), so the loop runs 5/2 = 2 times and takes parts 1 and 3. Inserting at
		// index 0 reverses the order, giving [b, a, addmember].
		String[] doc = mDoclist.split("\"");
		for (int i = 0; i < doc.length / 2; i++) {
			mDocId.add(doc[2 * i + 1]);
			mApplication.mDiscussMembers.add(0, doc[2 * i + 1]);
			mApplication.mDiscussMembersDone.add(0, doc[2 * i + 1]);
		}
		// When member info for this group is already cached, the grid is bound from the seeded
		// lists without a network call.
		if (mApplication.mGroupMemberInfo.containsKey(mTID)) {
			setActivtyAdapter();
		} else {
			getSimpleGroupInfo();
		}
	}

	/**
	 * Fetches the group's members by tID; on status 1 the server list becomes the source for the
	 * grid and for the group's stored id list.
	 */
	private void getSimpleGroupInfo() {
		this.putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Msg doInBackground(Void... arg0) {
				Msg msg_ = (new Msg());
				Map<String, String> mapParam = new HashMap<String, String>();
				mapParam.put("tID", mTID);
				ApiModel model = new ApiModel();
				msg_ = model.GetDiscussGroupMemberInfo(mapParam);
				return msg_;
			}

			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				// The refresh spinner is stopped whatever the status.
				mSwipe.setRefreshing(false);
				if (msg.status == 1) {
					Type type = new TypeToken<List<FriendListItem>>() {
					}.getType();
					try {
						Gson gson = new Gson();
						mFriendListItems = gson
								.fromJson(msg.msg, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Each member gets its name's pinyin initial before Collections.sort, which
					// orders by the item's own comparison.
					for (int i = 0; i < mFriendListItems.size(); i++) {
						String temp = GetFirstLetter
								.getPinYinHeadChar(mFriendListItems.get(i)
										.getUserName());
						mFriendListItems.get(i).setFIRSTLETTER(temp);
					}
					Collections.sort(mFriendListItems);
					mApplication.mGroupMemberInfo.put(mTID, mFriendListItems);
					mApplication.mDiscussMembersDone.clear();
					mApplication.mDiscussMembers.clear();
					mApplication.mDiscussMembersDone.add("addmember");
					mApplication.mDiscussMembers.add("addmember");
					// Walking backwards while inserting at index 0 keeps the sorted order: members
					// a, b give [b, addmember], then [a, b, addmember].
					for (int i = mFriendListItems.size() - 1; i >= 0; i--) {
						mApplication.mDiscussMembersDone.add(0,
								mFriendListItems.get(i).getUSERID());
						mApplication.mDiscussMembers.add(0, mFriendListItems
								.get(i).getUSERID());
					}
					// Rebuilds the quoted id list from every entry except the trailing sentinel.
					// For a, b: start ["; after a, ["a","; after b, ["a","b",". Dropping the last
					// two characters and appending ] gives ["a","b"], the same form init parses.
					String members = "[\"";
					for (int i = 0; i < mApplication.mDiscussMembers.size() - 1; i++) {
						members += mApplication.mDiscussMembers.get(i) + "\",\"";
					}
					members = members.substring(0, members.length() - 2) + "]";

					// 更新讨论组成员列表
					for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
						if (mApplication.mGroupsInfo.get(i).getTID()
								.equals(mTID)) {
							mApplication.mGroupsInfo.get(i).setDOCTORIDLIST(
									members);
						}
					}

					setActivtyAdapter();
				}
			}
		});
	}

	/**
	 * Binds the grid once the application's partner list is available. An empty list is filled
	 * from the per-user file; if there is no file, getFriendFromNet loads the list and binds the
	 * grid itself.
	 */
	private void setActivtyAdapter() {
		// 判断是否存在全部合作伙伴
		if (mApplication.mFriends.size() == 0) {
			String data = FileUtils.readTxtFile(mActivityContext,
					mJsonFileNameOfPDocList);
			Log.e("dataread", data);
			if (data != null) {// 本地已有合作伙伴数据
				Type type = new TypeToken<List<FriendListItem>>() {
				}.getType();
				try {
					Gson gson = new Gson();
					mApplication.mFriends = gson.fromJson(data, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The list read from the file is sorted here because getFriendFromNet writes it
				// before sorting.
				Collections.sort(BaseApplication.getInstance().mFriends);
				mAdapter = new DiscussGroupMemberAdapter(mActivityContext,
						mApplication.mDiscussMembersDone, mTID);
				mGroupMembersGV.setAdapter(mAdapter);

			} else {// 本地无合作伙伴数据
				getFriendFromNet();
			}
		} else {// 存在合作伙伴，直接显示讨论组成员
			mAdapter = new DiscussGroupMemberAdapter(mActivityContext,
					mApplication.mDiscussMembersDone, mTID);
			mGroupMembersGV.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The last cell holds the "addmember" sentinel, so an id equal to size - 1 opens the
		// add-member screen in mode 3 for this group; any other id is looked up as a member user
		// id. With [a, b, addmember], id 2 opens the add screen and id 1 fetches b.
		if (id + 1 == BaseApplication.getInstance().mDiscussMembersDone.size()) {
			Intent addMembers = new Intent(ChatSettingForGroupActivity.this,
					AddMembersActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 3);
			bundle.putString("tid", mTID);
			addMembers.putExtras(bundle);
			startActivity(addMembers);
		} else {// 跳转到doctor界面
			String mFriendID = BaseApplication.getInstance()
					.mDiscussMembersDone.get((int) id);
			getUserInfoFromNet(mFriendID);
		}
	}

	// 获取单个成员信息
	private void getUserInfoFromNet(final String mUserId) {
		// Loads one member's details by docId and opens DoctorDetailActivity with them; a JSON
		// parse failure is turned into status 0 on the worker thread, so no screen opens.
		this.putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... arg0) {
				Msg msg_ = (new Msg());
				Map<String, String> mapParam = new HashMap<String, String>();
				mapParam.put("docId", mUserId);
				ApiModel model = new ApiModel();
				msg_ = model.getDocInfo(mapParam);
				if (1 == msg_.status) {
					Gson gson = new Gson();
					try {
						mFriend = gson.fromJson(msg_.msg, FriendListItem.class);
					} catch (Exception e) {
						e.printStackTrace();
						msg_.status = 0;
						msg_.msg = "数据加载失败";
					}
				}
				return msg_;
			}

			@Override
			protected void onPostExecute(Msg msg) {
				hideLoadingMask();
				super.onPostExecute(msg);
				if (1 == msg.status) {
					Intent intent = new Intent(
							ChatSettingForGroupActivity.this,
							DoctorDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("docinfo", mFriend);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Copies mDiscussMembers into mDiscussMembersDone, the list the adapter was given, and
		// redraws before the server refresh rebuilds both.
		mApplication.mDiscussMembersDone.clear();
		for (int i = 0; i < mApplication.mDiscussMembers.size(); i++) {
			mApplication.mDiscussMembersDone
					.add(mApplication.mDiscussMembers.get(i));
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Runs on every resume, so the server list is reloaded even when init used cached member
		// info.
		getSimpleGroupInfo();

	}

	// 从网络取合作伙伴
	protected void getFriendFromNet() {
		// Downloads the cooperating-doctor list into the application, adds name initials, saves it
		// to the per-user file and binds the grid. A parse failure returns status 0; a server
		// status other than 1 is returned unchanged.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... arg0) {
				Msg msg_ = (new Msg());
				Map<String, String> mapParam = new HashMap<String, String>();
				ApiModel model = new ApiModel();
				msg_ = model.GetCooperariveDoctorInfoList(mapParam);
				if (1 == msg_.status) {
					Type type = new TypeToken<List<FriendListItem>>() {
					}.getType();
					Gson gson = new Gson();
					try {
						mApplication.mFriends = gson.fromJson(msg_.msg, type);
					} catch (Exception e) {
						e.printStackTrace();
						msg_.status = 0;
						msg_.msg = "数据解析失败";
						return msg_;
					}
				} else {
					return msg_;
				}

				for (int i = 0; i < mApplication.mFriends.size(); i++) {
					FriendListItem mtemp = mApplication.mFriends.get(i);
					mApplication.mFriends.get(i).setFIRSTLETTER(
							GetFirstLetter.getPinYinHeadChar(mtemp.getUserName()));
				}
				Gson gson = new Gson();
				// The JSON is built before sorting, so the file keeps server order and readers
				// sort after loading.
				String data = gson.toJson(mApplication.mFriends);
				Collections.sort(BaseApplication.getInstance().mFriends);

				FileUtils
						.writeTxtFile(mActivityContext,
								mJsonFileNameOfPDocList, data);
				return msg_;
			}

			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				// Binds on any status except 0, so a non-1 server status passed through above also
				// binds the grid.
				if (msg.status != 0) {
					mAdapter = new DiscussGroupMemberAdapter(mActivityContext,
							mApplication.mDiscussMembersDone, mTID);
					mGroupMembersGV.setAdapter(mAdapter);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discuss_quit:
			// The creator leaving dissolves the group, so the prompt differs and content becomes
			// non-empty; the quit task reads content to also remove the linked patient entry.
			if (mApplication.mCurrentUser.getUSERID().equals(mCreator)) {
				hint = "您是创建者，退出将会解散该讨论组！是否删除该讨论组?";
				content = "创建";
			} else {
				hint = "是否退出讨论组?";
				content = "";
			}
			alertShowDelete();
			break;

		default:
			break;
		}
	}

	public void alertShowDelete() {
		// A cancel button plus one confirm entry; this activity is the listener, so the choice
		// arrives in onItemClick(Object, int).
		mAlertViewQuit = new AlertView("系统提示", hint, "取消", new String[] { "确定" },
				null, mActivityContext, AlertView.Style.Alert, this).setCancelable(true);
		mAlertViewQuit.show();
	}

	@Override
	public void onItemClick(Object o, int position) {
		// Acts only for this dialog and only at position 0, the single confirm entry; -1 and other
		// sources are ignored.
		if (o == mAlertViewQuit && position != -1) {
			if (position == 0) {
				// Executed on its own cached thread pool, not through putAsyncTask.
				new AsyncTask<Void, Void, Msg>() {
					protected void onPreExecute() {
						super.onPreExecute();
					};

					@Override
					protected Msg doInBackground(Void... params) {
						Msg msg = new Msg();
						// The request body is {"Data":{"TID":tid}}.
						JSONObject Data = new JSONObject();
						JSONObject DataSend = new JSONObject();
						try {
							Data.put("TID", mTID);
							DataSend.put("Data", Data);

						} catch (JSONException e) {
							msg.status = 0;
							msg.msg = "数据读取错误";
							return msg;
						}
						ApiModel model = new ApiModel();
						msg = model.QuitDiscussGroup(DataSend);
						return msg;
					}

					protected void onPostExecute(Msg result) {
						super.onPostExecute(result);
						if (result.status == 1) {
							// For the creator, the patient id comes from the first group with this
							// tID and case type 0, and that patient's discussed items are removed.
							if (content.length() != 0) {
								String mPtID = "";
								for (int i = 0; i < mApplication.mGroupsInfo
										.size(); i++) {
									if (mApplication.mGroupsInfo.get(i)
											.getTID().equals(mTID)
											&& mApplication.mGroupsInfo.get(i)
													.getCASETYPE() == 0) {
										mPtID = mApplication.mGroupsInfo
												.get(i).getPATIENTID();
										break;
									}
								}
								if (mPtID.length() != 0) {

									for (int i = 0; i < mApplication.mPatientDiscussedItems
											.size(); i++) {
										if (mApplication.mPatientDiscussedItems
												.get(i).getUSERID()
												.equals(mPtID)) {
											BaseApplication.getInstance().mPatientDiscussedItems
													.remove(i);
										}
									}
								}
							}

							// 退出该群修改本地群信息群列表
							String mJsonFileNameOfGroupInfo = BaseApplication
									.getInstance().mCurrentUser.getUSERID()
									+ "-" + "GroupInfo";
							// Removes the first group with this tID and rewrites the per-user
							// GroupInfo file from the rest.
							for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
								if (mApplication.mGroupsInfo.get(i).getTID()
										.equals(mTID)) {
									mApplication.mGroupsInfo.remove(i);
									break;
								}
							}
							Gson gson = new Gson();
							String str_groupinfo = gson.toJson(mApplication.mGroupsInfo);
							FileUtils.writeTxtFile(mActivityContext,
									mJsonFileNameOfGroupInfo, str_groupinfo);
							// Sets the application's QuitGroup flag, then clears the message file
							// named user_tID_GroupMsg and drops both the message record keyed
							// user-tID and the cached members of this group.
							BaseApplication.getInstance().QuitGroup = true;
							String fileName = BaseApplication.getInstance()
									.mCurrentUser.getUSERID()
									+ "_"
									+ mTID
									+ "_GroupMsg";

							FileUtils.clearTxtFile(mActivityContext, fileName);
							BaseApplication.getInstance().mDiscussMsgRecord
									.remove(BaseApplication.getInstance()
											.mCurrentUser.getUSERID()
											+ "-" + mTID);
							BaseApplication.getInstance().mGroupMemberInfo.remove(mTID);
							// Each open list screen loses its first entry with this tID and is
							// refreshed.
							if (mApplication.mMyDiscussionGroupActivity != null) {
								for (int i = 0; i < mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
										.size(); i++) {
									if (mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
											.get(i).getTID().equals(mTID)) {

										mApplication.mMyDiscussionGroupActivity.mDiscussGroupListItems
												.remove(i);
										break;
									}
								}
								mApplication.mMyDiscussionGroupActivity
										.refreshData();
							}
							if (mApplication.mDoctorInfoActivity != null) {
								for (int i = 0; i < mApplication.mDoctorInfoActivity.mDiscussGroupListItems
										.size(); i++) {
									if (mApplication.mDoctorInfoActivity.mDiscussGroupListItems
											.get(i).getTID().equals(mTID)) {

										mApplication.mDoctorInfoActivity.mDiscussGroupListItems
												.remove(i);
										break;
									}
								}
								mApplication.mDoctorInfoActivity.refreshData();
							}
							if (mApplication.mCommunityMainActivity != null) {
								for (int i = 0; i < mApplication.mCommunityMainActivity.mCommunityChatListItems
										.size(); i++) {
									if (mApplication.mCommunityMainActivity.mCommunityChatListItems
											.get(i).getTID().equals(mTID)) {
										mApplication.mCommunityMainActivity.mCommunityChatListItems
												.remove(i);
										break;
									}
								}
								mApplication.mCommunityMainActivity
										.refreshData();
							}
							// With no live community screen, its stored chat list is edited
							// instead: read, drop the first entry with this tID, write back. A
							// missing file, or one that fails to parse, leaves the list empty, and
							// that empty list is written back.
							if (mApplication.mCommunityMainActivity == null) {
								// 如果不存在群聊页面
								String mJsonFileNameOfCommunityChatList = mApplication
										.mCurrentUser.getUSERID()
										+ "-"
										+ "CommunityChatList";
								String jsonStr1 = FileUtils.readTxtFile(
										mActivityContext,
										mJsonFileNameOfCommunityChatList);
								List<DiscussGroupListItem> mCommunityChatListItems = new ArrayList<DiscussGroupListItem>();
								if (jsonStr1 != null) {// 读取本地数据
									Type type = new TypeToken<List<DiscussGroupListItem>>() {
									}.getType();
									try {
										Gson gson1 = new Gson();
										mCommunityChatListItems = gson1
												.fromJson(jsonStr1, type);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								for (int i1 = 0; i1 < mCommunityChatListItems.size(); i1++) {
									if (mCommunityChatListItems.get(i1)
											.getTID().equals(mTID)) {
										mCommunityChatListItems.remove(i1);
										break;
									}
								}
								Gson gson1 = new Gson();
								jsonStr1 = gson1
										.toJson(mCommunityChatListItems);
								FileUtils
										.writeTxtFile(
												mActivityContext,
												mJsonFileNameOfCommunityChatList,
												jsonStr1);

							}
							// The stored group list is edited the same way only when both group
							// list screens are absent; if just one of them is open, the file is
							// left as it was.
							if (mApplication.mMyDiscussionGroupActivity == null
									&& mApplication.mDoctorInfoActivity == null) {
								// 如果不存在群信息群列表页面
								String mJsonFileNameOfGroupListItem = mApplication.mCurrentUser
										.getUSERID()
										+ "-"
										+ "GrouplistItem";
								String jsonStr = FileUtils.readTxtFile(
										mActivityContext,
										mJsonFileNameOfGroupListItem);
								List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
								if (jsonStr != null) {// 读取本地数据
									Type type = new TypeToken<List<DiscussGroupListItem>>() {
									}.getType();
									try {
										Gson gson1 = new Gson();
										mDiscussGroupListItems = gson1
												.fromJson(jsonStr, type);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								for (int i1 = 0; i1 < mDiscussGroupListItems
										.size(); i1++) {
									if (mDiscussGroupListItems.get(i1).getTID()
											.equals(mTID)) {
										mDiscussGroupListItems.remove(i1);
										break;
									}
								}
								Gson gson1 = new Gson();
								jsonStr = gson1.toJson(mDiscussGroupListItems);
								FileUtils
										.writeTxtFile(
												mActivityContext,
												mJsonFileNameOfGroupListItem,
												jsonStr);
							}
							// The screen closes only after a successful quit; on failure it stays
							// open.
							finish();
						}

					};
				}.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}
}
