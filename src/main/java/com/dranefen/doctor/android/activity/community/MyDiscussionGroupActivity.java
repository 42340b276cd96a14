/*
 * Shows the signed-in user's discussion groups and keeps them in sync with the server. It also
 * doubles as a group picker for forwarding an article when started with type 0. On start it loads
 * two cached JSON files named after the current user id, shows that list, and calls
 * getDiscussGroupFromNet, which only reaches the network once isLoading has been cleared. The
 * network result is merged into both this activity's list and the application-wide group lists,
 * then sorted, shown and written back to the cache. Most state (mGroupsInfo, mGroupListItems,
 * mPatientDiscussedItems, mShareMap) lives on the application object and is shared with other
 * screens.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.popupwindow.GroupMenuPopupWindow;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.SearchBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements three callbacks: taps on list rows, plain view clicks, and the AlertView button
 * callback used by the forwarding confirmation.
 */
public class MyDiscussionGroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, OnItemClickListener {

	private TextView mGroupListEmpty;
	private TextView mNewGroupTV;

	/**
	 * The list the adapter shows; it is replaced wholesale by getGroupListItemFromLocal and
	 * changed in place by the network merge.
	 */
	public List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
	private DiscussGroupAdapter mAdapter;

	private ListView mGroupList;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;

	private RelativeLayout docInfoRelativeLayout;

	/**
	 * The cache file names are fixed when the activity is constructed, so each user has separate
	 * files; for user id "42" the group info is stored as "42-GroupInfo".
	 */
	private String mJsonFileNameOfGroupInfo = BaseApplication.getInstance().mCurrentUser
			.getUSERID() + "-" + "GroupInfo";
	private String mJsonFileNameOfGroupListItem = BaseApplication.getInstance().mCurrentUser
			.getUSERID() + "-" + "GrouplistItem";
	private String mJsonFileNameOfGroupMsg = BaseApplication.getInstance().mCurrentUser
			.getUSERID() + "-" + "GroupMsg";

	private GroupMenuPopupWindow mPopMenu;

    //0 转发选择群组
	private int mType = -1;
    private SearchBarView mSearch;
    /**
     * Holds the search hits; it is cleared before each search so results from earlier queries
     * don't pile up.
     */
    private List<DiscussGroupListItem> mTempForSearchGroup = new ArrayList<DiscussGroupListItem>();
    private String strSearch = "";
    private LinearLayout mSearchLayout;

    /**
     * Count of groups picked in forwarding mode. setRightCount turns it into the button label and
     * the right-button handler checks it before confirming.
     */
    public int count = 0;
	/**
	 * Gate for getDiscussGroupFromNet: while true the request is skipped and the cached list is
	 * used as is. init, getGroupInfoFromLocal and pull-to-refresh clear it.
	 */
	private boolean isLoading = true;
    /**
     * When true the network load shows a progress dialog; pull-to-refresh sets it false because
     * the refresh header already shows progress, and the post-load step sets it back.
     */
    private boolean isAuto = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctorinfo);
		super.onCreate(savedInstanceState);
		// Publishes this instance on the application so other code can reach it; onDestroy clears
		// it again.
		mApplication.mMyDiscussionGroupActivity = this;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		loadMoreListViewContainer.useDefaultHeader();

		docInfoRelativeLayout = ((RelativeLayout) findViewById(R.id.doctor_info_layout));
		mGroupList = ((ListView) findViewById(R.id.doctor_group));
		mGroupListEmpty = ((TextView) findViewById(R.id.doctor_group_empty));
		mNewGroupTV = ((TextView) findViewById(R.id.doc_new_group));

		// This screen shares the doctor-info layout, so the doctor header and the "new group" text
		// are hidden.
		docInfoRelativeLayout.setVisibility(View.GONE);
		mNewGroupTV.setVisibility(View.GONE);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		// 下拉刷新
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
											 View header) {
				// A pull only starts a refresh when the group list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mGroupList, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
                // Clearing isLoading makes the request run even if the cache was fresh, and
                // clearing isAuto avoids a second progress indicator on top of the pull header.
                isAuto = false;
                isLoading = false;
				getDiscussGroupFromNet();// 刷新信息
			}
		});
		// load more container
		loadMoreListViewContainer
				.setLoadMoreHandler(new LoadMoreHandler() {
                    // Left empty: the whole group list comes from a single request, so there is
                    // nothing more to page in.
                    @Override
                    public void onLoadMores(LoadMoreContainer loadMoreContainer) {
                    }
                });
		// 组群列表点击监听
		mGroupList.setOnItemClickListener(this);
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mType == 0) {
                    if (count > 0) {
                        String mTransmitToName = "";
						// The selected groups are kept in the application's shared map under key
						// "0", not in this activity.
						List<DiscussGroupListItem> tempList = (List<DiscussGroupListItem>) BaseApplication
								.getInstance().mShareMap.get("0");
                        for (int i = 0; i < tempList.size(); i++) {
							DiscussGroupListItem temp = tempList
                                    .get(i);
                            // Patient groups show their patient summary in brackets, case groups
                            // show their title in brackets, and any other type shows the doctor
                            // name bare.
                            if (temp.getCaseType() == 0) {
                                mTransmitToName += "["
                                        + temp.getPatientInfo()
                                        + "]";
                            } else if(temp.getCaseType() == 1){
                                mTransmitToName += "["
                                        + temp.getTitle() + "]";
                            }else {
                                mTransmitToName += temp.getDocName();
                            }
                            mTransmitToName += ",";
                        }
                        // Drops the trailing comma, so two picks give "[W**,M,40],[Title]" rather
                        // than "[W**,M,40],[Title],".
                        mTransmitToName = mTransmitToName.substring(0,mTransmitToName.length()-1);
						alertShowSend(mTransmitToName);
                    }else {
                        MyToast.showCustomToast("请选择转发的联系人");
                    }
                }else {

                    // The popup menu is built once on first tap and reused after that.
                    if(mPopMenu == null) {
                        mPopMenu = new GroupMenuPopupWindow(
                                mActivityContext, dp2px(130), ViewGroup.LayoutParams.WRAP_CONTENT);
                        mPopMenu.setOnGroupMenuPopupItemClickListner(
                                new GroupMenuPopupWindow.OnGroupMenuPopupItemClickListner() {
                                    @Override
                                    public void onSearchGroup(View v) {
                                        startActivity(DiscussSquareActivity.class);
                                    }

                                    @Override
                                    public void onCreateGroup(View v) {
                                        Intent intent = new Intent(MyDiscussionGroupActivity.this,NewDiscussionActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 0);
                                        bundle.putString("mID", "");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                    }
                    mPopMenu.showAsDropDown(mLayoutHeader.getRightBtn(),10,25);
                }
            }
        });
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("我的讨论组");
		mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("操作");

        // Only 0 changes behaviour; with no extra the default -1 gives the normal group-browsing
        // screen.
        mType = getIntent().getIntExtra("type", -1);
        if (mType == 0) {
            // Sets the label to plain "确定" and disables the button while nothing is picked yet
            // (count starts at 0).
            setRightCount();
            mLayoutHeader.setHeaderTitle("选择群组");
            mSearch = (SearchBarView) findViewById(R.id.search_group);
            mSearchLayout = (LinearLayout) findViewById(R.id.search_group_layout);
            mSearchLayout.setVisibility(View.VISIBLE);
            setSearchEvents();
        }

		// The cached lists are loaded before the adapter is built so the screen has rows at once;
		// if either file is missing the list starts empty.
		getGroupInfoFromLocal(); // 从本地获取组群信息
		getGroupListItemFromLocal(); // 从本地获取组群列表

		if (mDiscussGroupListItems.size() != 0)
			mGroupListEmpty.setVisibility(View.GONE);

		// 设置适配器
		if (mDiscussGroupListItems.size() <= 0) {
			// setResultSize is told 0 for an empty list and 1 otherwise; the same choice is
			// repeated after each load and refresh.
			loadMoreListViewContainer.setResultSize(0, 0);
		} else {
			loadMoreListViewContainer.setResultSize(1, 0);
		}

		mAdapter = new DiscussGroupAdapter(mApplication, mActivityContext,
				mDiscussGroupListItems);
        if(mType == 0)mAdapter.setSelectLayoutVisible(true);
		mGroupList.setAdapter(mAdapter);

		// The application flag is consumed here, so a forced refresh happens on one creation only.
		if (mApplication.needRefreshForGroups) {
			isLoading = false;
			mApplication.needRefreshForGroups = false;
		}

		// If the cached group count differs from the count recorded at the last successful fetch,
		// the cache is treated as stale and a network load is forced.
		if (mApplication.mDiscussGroupNbr != mApplication.mGroupsInfo.size()) {
			isLoading = false;
		}
		// This does nothing when none of the checks above cleared isLoading.
		getDiscussGroupFromNet();
	}

    private void setSearchEvents() {
        mSearch.setOnSearchBarStateChnagedListener(new SearchBarView.SimpleSearchBarStateChangedListener() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void onPrepareSearch(EditText searchEidt) {
            }

            @Override
            public void onCancel(EditText searchEidt) {
                // Restores the full application list only when a search was actually run;
                // cancelling an untouched search bar leaves the adapter alone.
                if (strSearch.length() != 0) {
                    strSearch = "";
                    isAuto = true;
                    mAdapter.refresh(mApplication.mGroupListItems);
                }
                strSearch = "";
            }

            @Override
            public boolean onSearchEvent(EditText searchEdit) {
                // The query is trimmed, and each search rescans the whole application list rather
                // than narrowing the previous hits.
                strSearch = searchEdit.getText().toString().trim();
                isAuto = true;
                // 重新查找
                mTempForSearchGroup.clear();
                // A group matches when its title or its patient summary contains the query;
                // matching is case-sensitive substring search.
                for (int i = 0; i < mApplication.mGroupListItems.size(); i++) {
                    if (mApplication.mGroupListItems.get(i).getTitle()
                            .contains(strSearch)
                            || mApplication.mGroupListItems.get(i)
                            .getPatientInfo().contains(strSearch)) {
                        mTempForSearchGroup
                                .add((DiscussGroupListItem) mApplication.mGroupListItems.get(i));
                    }
                }
                mAdapter.refresh(mTempForSearchGroup);
                return super.onSearchEvent(searchEdit);
            }
        });
    }

	private void getDiscussGroupFromNet() {
		if (!isLoading) {
			// Patient-discussion entries are rebuilt from scratch after the fetch, so they are
			// cleared before the task is queued.
			mApplication.mPatientDiscussedItems.clear();
			putAsyncTask(new AsyncTask<Void, Void, Msg>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
                    if(isAuto)startProgressDialog("正在加载讨论组信息...");
				}

				@Override
				protected Msg doInBackground(Void... params) {
					Msg msg = new Msg();
					Map<String, String> data = new HashMap<String, String>();
					// The request carries an empty parameter map.
					msg = new ApiModel().GetDiscussGroup(data);
					if (1 == msg.status) {
						Type type = new TypeToken<List<DiscussGroup>>() {
						}.getType();
						try {
							mApplication.mGroupsInfo = new Gson().fromJson(
									msg.msg, type);
							// Recording the count here is what init compares against on the next
							// start to decide whether the cache is stale.
							mApplication.mDiscussGroupNbr = mApplication.mGroupsInfo
									.size();
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure is turned into status 0 and returns before the cache
							// write, so the old cache file stays in place.
							msg.status = 0;
							msg.msg = "数据解析失败";
							return msg;
						}
					}
					// Runs for every status except a parse failure, so a failed request still
					// rewrites the cache with whatever mGroupsInfo already held.
					String str = new Gson().toJson(mApplication.mGroupsInfo);
					FileUtils.writeTxtFile(mActivityContext,
							mJsonFileNameOfGroupInfo, str);
					return msg;
				}

				@Override
				protected void onPostExecute(Msg result) {
					super.onPostExecute(result);
					stopProgressDialog();
					// On failure, cached rows stay on screen; the code after this branch still
					// sorts, rebinds, saves and ends the refresh.
					if (result.status == 0) {
						loadMoreListViewContainer.loadMoreError(result.msg);
						MyToast.showCustomToast("获取讨论组信息失败");
					} else {

						// An empty server list skips the whole merge, so no cached rows are
						// removed in that case.
						if (mApplication.mGroupsInfo.size() != 0) {
							mGroupListEmpty.setVisibility(View.GONE);
						   // 移除已经不存在的讨论组
							List<DiscussGroupListItem> mRemoveTemp = new ArrayList<DiscussGroupListItem>();
							// First pass: collects every shown row whose TID is absent from the
							// server list. They are removed afterwards so the list isn't changed
							// while it is being indexed.
							for (int i = 0; i < mDiscussGroupListItems.size(); i++) {
								boolean isNotExit = true;
								String tid = mDiscussGroupListItems.get(i)
										.getTID();
								for (int j = 0; j < mApplication.mGroupsInfo
										.size(); j++) {
									DiscussGroup temp = mApplication.mGroupsInfo
											.get(j);
									if (mApplication.mGroupsInfo.get(j)
											.getTID().equals(tid)) {
										isNotExit = false;
										break;
									}
								}
								if (isNotExit) {
									mRemoveTemp.add(mDiscussGroupListItems
											.get(i));
								}
							}
							// The stale rows are removed from both the screen list and the
							// application list so the two stay in step.
							mDiscussGroupListItems.removeAll(mRemoveTemp);
							mApplication.mGroupListItems
									.removeAll(mRemoveTemp);

							// Second pass over the server groups: records patient groups the
							// current user created, then adds unseen groups and updates known
							// ones.
							for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
								if (mApplication.mGroupsInfo.get(i).getCREATOR()
										.equals(mApplication.mCurrentUser.getUSERID())
										&&mApplication.mGroupsInfo.get(i).getCASETYPE()==0) {
									mApplication.mPatientDiscussedItems
											.add(mApplication.mGroupsInfo.get(i).getPATIENTINFO());
								}
                                final DiscussGroup groupinfo = mApplication.mGroupsInfo
                                        .get(i);
								// DiscussIsExist scans the whole list, so this merge costs rows ×
								// server groups comparisons.
								if (!DiscussIsExist(mApplication.mGroupsInfo
										.get(i).getTID())) {
									DiscussGroupListItem item = new DiscussGroupListItem();
									if (groupinfo.getCASETYPE() == 0) {
										item.setAvatar(groupinfo.getPATIENTINFO()
												.getPIC());
										// The patient summary is the first character of the name
										// followed by "**", then gender and age, comma separated.
										// For a name "Wang", gender "M" and age 40, it reads
										// "W**,M,40". An empty user name gives "**,M,40".
										item.setPatientInfo((TextUtils.isEmpty(groupinfo.getPATIENTINFO().getUSERNAME()) ? "" : groupinfo.getPATIENTINFO()
                                                .getUSERNAME().substring(0, 1))
                                                + "**"
                                                + ","
                                                + groupinfo.getPATIENTINFO()
                                                .getGENDER()
                                                + ","
                                                + groupinfo.getPATIENTINFO()
                                                .getAGE());
										item.setGender(groupinfo.getPATIENTINFO().getGENDER());
									}else {
										item.setAvatar("");
										item.setTitle(groupinfo.getCASEINFO().getTitle());
									}
									// A new row's summary lists the creator and member count, e.g.
									// creator "Li" with COUNT 5 gives "参与医生：Li(等5位)".
									item.setLatestMsg("参与医生："
											+ groupinfo.getCREATORNAME()
											+ "(等" + groupinfo.getCOUNT()
											+ "位)");
									// The stored time is 28800 less than the server's CREATETIME,
									// so 1000000 is stored as 971200.
									item.setLatestTime(groupinfo.getCREATETIME() - 28800);
									item.setTID(groupinfo.getTID());
									item.setIsRead(1);
									item.setisCor(groupinfo.isISCOR());
									item.setCaseType(groupinfo.getCASETYPE());
                                    item.setDocnbr(groupinfo.getCOUNT());
									// New groups go to the front of both lists; the final sort
									// decides their real position.
									mDiscussGroupListItems.add(0, item);
									mApplication.mGroupListItems.add(0, item);
								} else {
									for (int i1 = 0; i1 < mDiscussGroupListItems
											.size(); i1++) {
										String tid = mDiscussGroupListItems
												.get(i1).getTID();

										if (tid.equals(mApplication.mGroupsInfo
												.get(i).getTID())) {
											// Only rows whose latest message still begins with
											// "参", the first character of the member summary, get
											// a refreshed summary and doctor count, so real
											// message text is not overwritten.
											if (mDiscussGroupListItems.get(i1)
													.getLatestMsg()
													.substring(0, 1)
													.equals("参")) {
												mDiscussGroupListItems
														.get(i1)
														.setLatestMsg(
																"参与医生："
																		+ groupinfo
																		.getCREATORNAME()
																		+ "(等"
																		+ (groupinfo
                                                                        .getCOUNT())
																		+ "位)");
                                                mDiscussGroupListItems
                                                        .get(i1)
                                                        .setDocnbr(groupinfo.getCOUNT());
											}
										}
									}

								}
							}
						}
					}
					if (mDiscussGroupListItems.size() != 0)
						mGroupListEmpty.setVisibility(View.GONE);

					// 设置列表排序
					Collections.sort(mDiscussGroupListItems);

					if (mDiscussGroupListItems.size() <= 0) {
						loadMoreListViewContainer.setResultSize(0, 0);
					} else {
						loadMoreListViewContainer.setResultSize(1, 0);
					}

					// A fresh adapter is bound on every load, so the selection mode flag has to be
					// set again as well.
					mAdapter = new DiscussGroupAdapter(mApplication,
							mActivityContext, mDiscussGroupListItems);
                    if(mType == 0) mAdapter.setSelectLayoutVisible(true);
					mGroupList.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
                    if (!isAuto) isAuto = true;
					// The merged and sorted list is cached so the next start can show it before
					// the network answers.
					String str_groupitem = new Gson()
							.toJson(mDiscussGroupListItems);
					FileUtils.writeTxtFile(mActivityContext,
							mJsonFileNameOfGroupListItem, str_groupitem);
					// Ends the pull-to-refresh animation; it runs after both success and failure.
					mPtrFrameLayout.refreshComplete();
				}
			});// end putAsyncTask
		}
	}

	/**
	 * 判断讨论是否存在
	 * 
	 * @param ttid
	 */
	private boolean DiscussIsExist(String ttid) {
		// Linear search by TID over the displayed list; returns true on the first match.
		for (int i = 0; i < mDiscussGroupListItems.size(); i++) {
			if (mDiscussGroupListItems.get(i).getTID().equals(ttid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 从本地获取讨论组列表信息
	 */
	private void getGroupListItemFromLocal() {
		String jsonStr = FileUtils.readTxtFile(mActivityContext,
				mJsonFileNameOfGroupListItem);
		if (jsonStr != null) {
			Type type = new TypeToken<List<DiscussGroupListItem>>() {
			}.getType();
			try {
				// The JSON is parsed twice so the activity list and the application list hold
				// separate item objects; a parse failure leaves both lists as they were.
				mDiscussGroupListItems = new Gson().fromJson(jsonStr, type);
				mApplication.mGroupListItems = new Gson().fromJson(jsonStr,
						type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从本地获取讨论组
	 */
	private void getGroupInfoFromLocal() {

		String jsonStr = FileUtils.readTxtFile(mActivityContext,
				mJsonFileNameOfGroupInfo);
		if (jsonStr != null) {
			Type type = new TypeToken<List<DiscussGroup>>() {
			}.getType();
			try {
				// On a parse failure mGroupsInfo keeps its previous value and the loop below still
				// runs over it.
				mApplication.mGroupsInfo = new Gson().fromJson(jsonStr, type);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Rebuilds the patient entries from patient-type groups (CASETYPE 0) created by the
			// current user, the same rule the network merge uses.
			for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
				 if
				 (mApplication.mGroupsInfo.get(i).getCREATOR().equals(mApplication.mCurrentUser
				 .getUSERID())&&mApplication.mGroupsInfo.get(i).getCASETYPE()==0) {
				 mApplication.mPatientDiscussedItems
				 .add(mApplication.mGroupsInfo.get(i).getPATIENTINFO());
				 }
			}
		} else {
			// No cached group info means nothing reliable to show, so the network load is forced.
			isLoading = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        mApplication.mMyDiscussionGroupActivity = null;
		// Both caches are written on exit so changes made since the last load are kept for the
		// next start.
		String str_groupinfo = new Gson().toJson(mApplication.mGroupsInfo);
		FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfGroupInfo,
				str_groupinfo);
		String str_groupitem = new Gson().toJson(mDiscussGroupListItems);
		FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfGroupListItem,
				str_groupitem);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In forwarding mode row taps do nothing here.
        if(mType == 0)
        return;
        // The row id, not the position, indexes the list.
        final int pos = (int) id;
        final DiscussGroupListItem item = (DiscussGroupListItem) mDiscussGroupListItems
                .get(pos);
        String mTID = item.getTID(); // 获取tid
        // Only cooperating groups open the chat; the matching group record is found by TID, and if
        // none matches an empty DiscussGroup is passed.
        if (item.isCor()) {
            DiscussGroup mGroupInfo = new DiscussGroup();
            for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
                if (mApplication.mGroupsInfo.get(i).getTID().equals(mTID)) {
                    mGroupInfo = mApplication.mGroupsInfo.get(i);
                }
            }
            Intent intent = new Intent(mActivityContext,
                    ChatForGroupActivity.class);
            Bundle bd = new Bundle();
            // Patient groups (case type 0) send patient details and "mtype" 0; all others send
            // only picture, name and group with "mtype" 1.
            if (item.getCaseType() == 0) {
                PatientListItem mPt = mGroupInfo
                        .getPATIENTINFO();
                bd.putString("tid", mGroupInfo.getTID());
                bd.putSerializable("patient", mPt);
                bd.putInt("docnbr", mGroupInfo.getCOUNT());
                // Same patient summary format as the list rows.
                bd.putString("ptinfo", (TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt
                        .getUSERNAME().substring(0, 1))
                        + "**"
                        + ","
                        + mPt.getGENDER() + ","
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
            // A non-cooperating patient group shows a toast; a non-cooperating group of any other
            // type gives no feedback.
            if (item.getCaseType() == 0)
                MyToast.showCustomToast("未合作的患者讨论");
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.doc_new_group:
             // Opens group creation with the same extras as the popup's create option: type 0 and
             // an empty mID.
             Intent intent = new Intent(this,NewDiscussionActivity.class);
             Bundle bundle = new Bundle();
             bundle.putInt("type", 0);
             bundle.putString("mID", "");
             intent.putExtras(bundle);
             startActivity(intent);
		 break;
		default:
			break;
		}

	}

	/**
	 * 页面刷新
	 */
	public void refreshData() {
		// Public so other code can redraw the list after changing mDiscussGroupListItems; it only
		// rebinds the data and does not fetch.
		if (mDiscussGroupListItems.size() <= 0) {
			loadMoreListViewContainer.setResultSize(0, 0);
		} else {
			loadMoreListViewContainer.setResultSize(1, 0);
		}
		mAdapter.refresh(mDiscussGroupListItems);
		// 隐藏loading mask
		hideLoadingErrorMask();
		mAdapter.getCount();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The QuitGroup flag is consumed once: the list is redrawn from the current items and the
		// flag is reset.
		if (BaseApplication.getInstance().QuitGroup) {
			if (mDiscussGroupListItems.size() <= 0) {
				loadMoreListViewContainer.setResultSize(0, 0);
			} else {
				loadMoreListViewContainer.setResultSize(1, 0);
			}
			mAdapter.refresh(mDiscussGroupListItems);
			BaseApplication.getInstance().QuitGroup = false;
		}

		// If the application has no group info yet, it is asked to fetch it; this does not redraw
		// this list.
		if (BaseApplication.getInstance().mGroupsInfo.size() == 0) {
			BaseApplication.getInstance().getGroupInfo();
		}
	}

    /**
     * 设置右上角显示选择的数量
     */
    public void setRightCount(){
        // For count 3 the button reads "确定(3)"; this method only disables the button, never
        // enables it again.
        if (count > 0) {
            mLayoutHeader.setRightBtnText("确定(" + count + ")");
        } else {
            mLayoutHeader.setRightBtnText("确定");
            mLayoutHeader.getRightBtn().setEnabled(false);
            mLayoutHeader.getRightBtn().setTextColor(getResources().getColor(R.color.whiteGray));
        }
    }

    private AlertView mAlertViewSend;

    /**
     * 转发提示框
     *
     */
    protected void alertShowSend(String mTransmitToName) {
        // Passing this as listener sends the confirm button to onItemClick(Object, int); the title
        // is "发送给" and the body is the joined recipient names.
        mAlertViewSend = new AlertView("发送给",mTransmitToName,"取消",new String[]{"确定"},null, mActivityContext, AlertView.Style.Alert,this)
                .setCancelable(true);
        mAlertViewSend.show();
    }
    @Override
    public void onItemClick(Object o, int position) {
        if (o == mAlertViewSend) {
            // -1 is ignored; position 0 is the single "确定" button.
            if (position == -1)return;
            switch (position){
                case 0:
                    //转发给好友和讨论组
                    final PushMsg mPushMsg = new PushMsg();
                    // The payload wraps the current user's picture and the article being
                    // forwarded, taken from the application.
                    PushData mPushData = new PushData(mApplication.mCurrentUser.getPIC(),mApplication.mArticalCurrent);
                    mPushMsg.setData(mPushData);

                    // Articles of TYPE 3 go as rich-text links labelled "[链接]", any other type as
                    // files labelled "[文件]". The timestamp is in whole seconds.
                    final com.dranefen.doctor.android.entity.Message msg =
                            new com.dranefen.doctor.android.entity.Message(BaseApplication.getInstance().mCurrentUser.getUSERID(),
                                    BaseApplication.getInstance().mCurrentUser.getPIC(),
                                    System.currentTimeMillis()/1000, ((mApplication.mArticalCurrent.getTYPE()==3)?"[链接]":"[文件]")
                                    +mApplication.mArticalCurrent.getTITLE(),
                                    (mApplication.mArticalCurrent.getTYPE()==3)?
                                            com.dranefen.doctor.android.entity.Message.CONTENT_TYPE.URL_RICH_TEXT
                                            :com.dranefen.doctor.android.entity.Message.CONTENT_TYPE.FILE,
                                    com.dranefen.doctor.android.entity.Message.MESSAGE_TYPE.SEND,
                                    com.dranefen.doctor.android.entity.Message.SEND_STATUS.TOSEND,mPushMsg,0,null,"m");

                    // The last picked group is the one whose chat is opened; its record is found
                    // by TID, with the last match winning.
                    List<DiscussGroupListItem> temp = (List<DiscussGroupListItem>) BaseApplication
                            .getInstance().mShareMap.get("0");
                    DiscussGroup mGroupInfo = new DiscussGroup();
                    for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
                        if (mApplication.mGroupsInfo.get(i).getTID().equals(temp.get(temp.size()-1).getTID())) {
                            mGroupInfo = mApplication.mGroupsInfo.get(i);
                        }
                    }
                    // Any open group chat is closed first so the forward opens a fresh chat
                    // screen.
                    mApplication.finishActivity(mApplication.mChatForGroupActivity);
                    Intent intent =
                            new Intent(mActivityContext,ChatForGroupActivity.class);
                    Bundle bd = new Bundle();
                    // Extras follow the same layout as onItemClick, plus the message and
                    // "type_transmit" 0. A case type other than 0 or 1 starts the chat with an
                    // empty bundle.
                    if (temp.get(temp.size()-1).getCaseType() == 0) {
                        PatientListItem mPt = mGroupInfo
                                .getPATIENTINFO();
                        bd.putString("tid", mGroupInfo.getTID());
                        bd.putSerializable("patient", mPt);
                        bd.putInt("docnbr", mGroupInfo.getCOUNT());
                        bd.putString("ptinfo", (TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt
                                .getUSERNAME().substring(0, 1))
                                + "**"
                                + ","
                                + mPt.getGENDER() + ","
                                + mPt.getAGE());
                        bd.putString("clinic", mPt.getCLINICALDIAGNOSIS());
                        bd.putString("pic", mPt.getPIC());
                        bd.putString("dname", mGroupInfo.getDNAME());
                        bd.putSerializable("groupinfo", mGroupInfo);
                        bd.putInt("mtype", 0);
                        bd.putSerializable("msg_transmit",msg);
                        bd.putInt("type_transmit", 0);
                    } else if (temp.get(temp.size()-1).getCaseType() == 1) {
                        bd.putString("pic", "");
                        bd.putString("dname", mGroupInfo.getDNAME());
                        bd.putSerializable("groupinfo", mGroupInfo);
                        bd.putInt("mtype", 1);
                        bd.putSerializable("msg_transmit", msg);
                        bd.putInt("type_transmit", 0);
                    }
                    intent.putExtras(bd);
                    startActivity(intent);
                    // The application sends the message to every picked group, not only the one
                    // whose chat is shown.
                    mApplication.transmitArticalForDis(msg,temp);
                    // Closes the picker so going back from the chat skips it.
                    finish();
                    break;
            }
        }
    }
}
