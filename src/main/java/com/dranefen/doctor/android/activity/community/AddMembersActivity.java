/*
 * Shows a selectable list of the user's doctor friends in one of several modes, chosen by the
 * intent's "type" extra. Modes 0 and 3 are multi-select, and mode 3 saves new members to an
 * existing discussion group named by "tid". Mode 1 shows only the doctors listed in a "doctorlist"
 * extra, with a single-select adapter, and mode 4 picks contacts to forward the current article
 * to, with a pinyin search bar. init loads the list from a per-user JSON cache file or, when there
 * is none, calls getFriendFromNet, which fetches, caches and binds the list. An empty list starts
 * getKnownFriend, which pages in recommended doctors, and the isNoFriend flag then sends refresh
 * and load-more to that paging; the confirm button reads each mode's selection from shared
 * BaseApplication state.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.entity.PushData;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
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
 * 好友列表
 */
public class AddMembersActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, OnItemClickListener {

    /**
     * Empty handler required by AdapterView.OnItemClickListener; the same-named AlertView callback
     * further down is the one that does work.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    private TextView mNoFriendHint;
    private TextView mNoFriendHint1;
    private ListView mFriendListView;
    private DocSingleAdapter mDocSingleAdapter;
    private DocMultAdapter mDocMultAdapter;
    /**
     * Friend list the screen is built from; in modes 0, 3 and 4 mDataList is set to this same list
     * object, so sorting or clearing one changes the other.
     */
    private List<FriendListItem> mFriends = new ArrayList<FriendListItem>();
    /**
     * Holds the latest page parsed in getKnownFriend's background step until onPostExecute appends
     * it to mFriends.
     */
    private List<FriendListItem> mFriendsTemp = new ArrayList<FriendListItem>();
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * List currently bound to the adapter: a freshly filtered list in mode 1, otherwise an alias
     * of mFriends.
     */
    public List<FriendListItem> mDataList = new ArrayList<FriendListItem>();
    private Gson mGson = new Gson();
    /**
     * Modes 0 and 3 multi-select, 1 single-select over given doctors, 4 forward-to-contacts; any
     * other value leaves no adapter bound, since every binding branch checks one of these four.
     */
    private int mType;
    private AlertView mAlertViewSend;
    /**
     * Raw "doctorlist" extra in mode 1, a bracketed list of quoted ids that init parses by
     * splitting on the quote character.
     */
    private String mDoclistString;
    /**
     * Doctor ids from mDoclistString minus the current user's own id; mode 1 shows only friends
     * whose USERID appears here.
     */
    private List<String> mDocId = new ArrayList<String>();
    /**
     * Snapshot of mApplication.mDiscussMembers taken in init for mode 3; confirm compares against
     * its size and back restores the shared list from it.
     */
    private List<String> mOldMembers = new ArrayList<String>();
    /**
     * Per-user cache file name "<USERID>-doclist", read in init and rewritten after each
     * successful network load. It is built at construction, so the application must already have a
     * current user when this activity is created.
     */
    private String mJsonFileNameOfPDocList = BaseApplication.getInstance().mCurrentUser
            .getUSERID()
            + "-"
            + "doclist";
    /**
     * Public so code outside this class can set it; here it is only read, by setRightCount and the
     * mode 4 confirm check.
     */
    public int count = 0;

    private SearchBarView mSearch;
    /**
     * Current search text in mode 4; a non-empty value means a filter is applied, which onCancel
     * checks before rebuilding the list.
     */
    private String strSearch = "";
    /**
     * Gate for getFriendFromNet: a network load starts only while this is false, and a successful
     * load sets it true, so later calls do nothing until pull-to-refresh clears it. A failed load
     * leaves it false.
     */
    private boolean isLoading = true;
    /**
     * Cleared when a refresh or load-more starts and set back to true when either task finishes.
     */
    private boolean isAuto = true;
    /**
     * Zero-based page of recommended doctors; reset to 0 on refresh in that mode and advanced
     * after each successful page.
     */
    private int mPageIndex = 0;
    private int mPageSize = 10;
    /**
     * True once getKnownFriend has started, meaning recommended doctors are shown instead of
     * friends; getFriendFromNet clears it. Load-more pages only while this is true.
     */
    private boolean isNoFriend = false;
    private LinearLayout mSearchLayout;
    /**
     * Discussion group id from the "tid" extra in mode 3; it is sent with the new member list and
     * used to find the group in mGroupsInfo.
     */
    private String mTID;
    /**
     * Search results in mode 4; cleared and refilled on every search or cancel, then bound to a
     * new adapter.
     */
    private List<FriendListItem> mTempForSearch = new ArrayList<FriendListItem>();
    /**
     * Per-user group info cache file "<USERID>-GroupInfo", rewritten after members are added in
     * mode 3.
     */
    private String mJsonFileNameOfGroupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the findViewById calls in initViews find
        // their views whenever the base class runs that hook.
        setContentView(R.layout.activity_list);
        super.onCreate(savedInstanceState);
        // Publishes this instance on the application so other code can reach the open screen.
        BaseApplication.getInstance().mAddMembersActivity = this;
        mJsonFileNameOfGroupInfo = mApplication.mCurrentUser.getUSERID() + "-" + "GroupInfo";
    }

    @Override
    protected void initViews() {
        super.initViews();

        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();
        mFriendListView = (ListView) findViewById(R.id.member_list);
        mNoFriendHint = (TextView) findViewById(R.id.hint);
        mNoFriendHint1 = (TextView) findViewById(R.id.hint1);
        mSearch = (SearchBarView) findViewById(R.id.search);
        mSearchLayout = (LinearLayout) findViewById(R.id.search_layout);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        // Pull-to-refresh always goes through getFriendFromNet, even when recommended doctors are
        // showing.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Refresh is allowed only when the library's default check finds the list view
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mFriendListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing isLoading opens the gate in getFriendFromNet; without it, a refresh
                // after a successful load would start no task, and refreshComplete would never be
                // called to close the header.
                isAuto = false;
                isLoading = false;
                // In mode 4 a refresh drops the search text, because the reloaded full list
                // replaces any filtered one.
                if (mType == 4) {
                    strSearch = "";
                    mSearch.setCancel();
                }
                // In recommended mode the page counter restarts at 0; the friend list is still
                // fetched first, and getKnownFriend runs again only if that result is empty.
                if (isNoFriend) {
                    mPageIndex = 0;
                    isAuto = false;
                }
                getFriendFromNet();

            }
        });

        loadMoreListViewContainer
                .setLoadMoreHandler(new LoadMoreHandler() {
                    @Override
                    public void onLoadMores(LoadMoreContainer loadMoreContainer) {
                        // Load-more pages only recommended doctors; the friend list arrives in one
                        // request, so outside that state nothing is loaded.
                        if (isNoFriend) {
                            isAuto = false;
                            getKnownFriend();
                        }
                    }
                });
        // Confirm: each mode checks its own selection. Modes 0 and 1 close at once, mode 3 closes
        // after the server accepts the new members, and mode 4 closes after the send dialog is
        // confirmed.
        mLayoutHeader.getRightBtn().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mType == 0) {
                            // A size of 1 counts as nothing chosen, so mDiscussMembers must hold
                            // more than one entry to proceed.
                            if (BaseApplication.getInstance().mDiscussMembers.size() <= 1) {
                                MyToast.showCustomToast("你未选择好友");
                                return;
                            }
                        } else if (mType == 1) {
                            if (BaseApplication.getInstance().mAddDocForHZ
                                    .size() == 0) {
                                MyToast.showCustomToast("你未选择好友");
                                return;
                            }
                        } else if (mType == 3) {
                            // Only a change in member count sends an update; with an unchanged
                            // count the button does nothing and the screen stays open.
                            if (mApplication.mDiscussMembers.size() != mOldMembers.size()) {
                                // Builds a quoted id array from every member except the last. For
                                // [a, b, c] the loop gives ["a","b"," and cutting the final two
                                // characters before appending ] yields ["a","b"].
                                String str = "[\"";
                                for (int i = 0; i < mApplication.mDiscussMembers.size() - 1; i++) {
                                    str += mApplication.mDiscussMembers.get(i) + "\",\"";
                                }
                                str = str.substring(0, str.length() - 2);
                                final String doclist = str + "]";

                                // Runs on a newly created cached thread pool rather than through
                                // putAsyncTask; the result is handled on the UI thread in
                                // onPostExecute.
                                new AsyncTask<Void, Void, Msg>() {

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();

                                    }

                                    @Override
                                    protected Msg doInBackground(Void... params) {

                                        Msg msg = new Msg();
                                        JSONObject data = new JSONObject();
                                        JSONObject dataSend = new JSONObject();
                                        try {
                                            // The member list is sent as a string value, not as a
                                            // nested JSON array.
                                            data.put("TID", mTID);
                                            data.put("DOCTORIDLIST", doclist);
                                            dataSend.put("Data", data);
                                        } catch (JSONException e) {
                                            msg.status = 0;
                                            msg.msg = "数据读取错误";
                                            return msg;
                                        }
                                        msg = new ApiModel().addOrUpdateDiscussGroup(dataSend);
                                        return msg;
                                    }

                                    @Override
                                    protected void onPostExecute(Msg result) {
                                        super.onPostExecute(result);

                                        // Only status 1 counts as success. The new list is copied
                                        // into every cached group with this TID, and the whole
                                        // group list is saved, so the local cache matches what was
                                        // sent before the screen closes.
                                        if (result.status == 1) {
                                            for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
                                                if (mApplication.mGroupsInfo.get(i).getTID().equals(mTID)) {
                                                    mApplication.mGroupsInfo.get(i).setDOCTORIDLIST(doclist);
                                                }
                                            }
                                            String str_groupinfo = new Gson().toJson(mApplication.mGroupsInfo);
                                            FileUtils.writeTxtFile(
                                                    mActivityContext,
                                                    mJsonFileNameOfGroupInfo,
                                                    str_groupinfo);
                                            MyToast.showCustomToast("添加新成员成功");
                                            finish();
                                        } else {
                                            MyToast.showCustomErrorToast("添加新成员失败");
                                        }


                                    }
                                }.executeOnExecutor(Executors
                                        .newCachedThreadPool());
                            }
                        } else if (mType == 4) {
                            // count must be positive. The names in the dialog come from the list
                            // stored under key "1" of mShareMap, which must hold a
                            // List<FriendListItem>.
                            if (count > 0) {
                                String mTransmitToName = "";
                                List<FriendListItem> tempList = (List<FriendListItem>) BaseApplication.getInstance().mShareMap.get("1");
                                for (int i = 0; i < tempList.size(); i++) {
                                    FriendListItem temp = tempList.get(i);
                                    mTransmitToName += temp.getUserName();
                                    mTransmitToName += ",";
                                }
                                // Drops the trailing comma, so "A,B," becomes "A,B".
                                mTransmitToName = mTransmitToName.substring(0, mTransmitToName.length() - 1);

                                alertShowSend(mTransmitToName);
                            } else {
                                MyToast.showCustomToast("请选择转发的联系人");
                                return;
                            }
                        }
                        if (mType == 0 || mType == 1)
                            finish();
                    }
                });
    }

    /**
     * Cancelable confirm dialog with the recipient names as its message and one confirm entry at
     * index 0; this activity receives the choice in onItemClick(Object, int).
     */
    protected void alertShowSend(String mTransmitToName) {
        mAlertViewSend = new AlertView("发送给", mTransmitToName, "取消",
                new String[]{"确定"}, null, mActivityContext,
                AlertView.Style.Alert, this).setCancelable(true);
        mAlertViewSend.show();
    }

    @Override
    protected void onbackClick() {
        // Mode 3 edits the shared mDiscussMembers in place, so leaving by back restores the
        // snapshot taken in init and discards unsaved choices.
        if (mType == 3) {
            mApplication.mDiscussMembers.clear();
            for (int i = 0; i < mOldMembers.size(); i++) {
                mApplication.mDiscussMembers.add(mOldMembers.get(i));
            }
        }
        super.onbackClick();
    }

    /**
     * With a positive count the header shows the count in brackets. At zero it shows the plain
     * label and the button is disabled and greyed; this method never re-enables it.
     */
    public void setRightCount() {
        if (count > 0) {
            mLayoutHeader.setRightBtnText("确定(" + count + ")");
        } else {
            mLayoutHeader.setRightBtnText("确定");
            mLayoutHeader.getRightBtn().setEnabled(false);
            mLayoutHeader.getRightBtn().setTextColor(getResources().getColor(R.color.whiteGray));
        }
    }

    @Override
    protected void init() {
        super.init();

        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle("好友列表");
        mLayoutHeader.setRightBtnText("确定");
        // The launching intent must carry extras; Bundle.getInt returns 0 when "type" is missing.
        mType = getIntent().getExtras().getInt("type");
        if (mType == 4) {
            setRightCount();
            mLayoutHeader.setHeaderTitle("选择联系人");
            mSearchLayout.setVisibility(View.VISIBLE);
            setSearchEvent();
        }

        if (mType == 1) {
            mDoclistString = getIntent().getExtras().getString("doctorlist");
            // Splitting ["a","b"] on the quote character gives [, a, ,, b and ]; the ids sit at
            // odd indices, so a length of 5 gives 5 / 2 = 2 passes reading indices 1 and 3.
            String[] array = mDoclistString.split("\"");
            for (int i = 0; i < (array.length / 2); i++) {
                if (!mApplication.mCurrentUser.getUSERID().equals(array[i * 2 + 1])) {
                    mDocId.add(array[i * 2 + 1]);
                }
            }
        }

        if (mType == 3) {
            // The members are copied into a separate list, so later edits to the shared list leave
            // the snapshot unchanged.
            mTID = getIntent().getExtras().getString("tid");
            for (int i = 0; i < mApplication.mDiscussMembers.size(); i++) {
                mOldMembers.add(mApplication.mDiscussMembers.get(i));
            }
        }
        // A null result skips the cache and takes the network path below.
        String data = FileUtils.readTxtFile(mActivityContext,
                mJsonFileNameOfPDocList);
        Log.e("dataread", data);
        if (data != null) {
            Type type = new TypeToken<List<FriendListItem>>() {
            }.getType();
            try {
                // Parsed twice so the screen and the application hold separate lists of separate
                // objects; sorting one does not reorder the other.
                mFriends = mGson.fromJson(data, type);
                mApplication.mFriends = mGson.fromJson(data, type);
                // Sorting relies on FriendListItem being Comparable; getFriendFromNet writes the
                // cache before sorting, so order is restored here.
                Collections.sort(BaseApplication.getInstance().mFriends);
                Collections.sort(mFriends);
                // Each mode branch binds its adapter and passes the load-more footer 0 for an
                // empty list and 1 otherwise.
                if (mType == 0 || mType == 3) {
                    mDataList = mFriends;
                    // Adapter flag 1 is used for modes 0 and 3, and flag 2 for forwarding in mode
                    // 4.
                    mDocMultAdapter = new DocMultAdapter(mApplication,
                            mActivityContext, mDataList, 1);
                    Collections.sort(mDataList);
                    if (mDataList.size() <= 0) {
                        loadMoreListViewContainer
                                .setResultSize(0, 0);
                    } else {
                        loadMoreListViewContainer
                                .setResultSize(1, 0);
                    }
                    mFriendListView.setAdapter(mDocMultAdapter);
                    mDocMultAdapter.refresh(mDataList);
                } else if (mType == 1) {
                    /**
                     * 从本地所有医生信息中获取当前医生组中所包含的医生信息
                     */
                    mDataList = new ArrayList<FriendListItem>();
                    // Keeps only friends named in mDocId; an id with no matching friend is
                    // dropped, and a repeated id adds the friend twice.
                    for (int i = 0; i < mDocId.size(); i++) {
                        for (int j = 0; j < mFriends.size(); j++) {
                            if (mFriends.get(j).getUSERID().equals(mDocId.get(i))) {
                                mDataList.add(mFriends.get(j));
                            }
                        }
                    }
                    // The adapter receives the list before it is sorted, then refresh is called
                    // with the same list once it is sorted.
                    mDocSingleAdapter = new DocSingleAdapter(mApplication, mActivityContext, mDataList);
                    Collections.sort(mDataList);
                    if (mDataList.size() <= 0) {
                        loadMoreListViewContainer
                                .setResultSize(0, 0);
                    } else {
                        loadMoreListViewContainer
                                .setResultSize(1, 0);
                    }
                    mFriendListView.setAdapter(mDocSingleAdapter);
                    mDocSingleAdapter.refresh(mDataList);
                } else if (mType == 4) {
                    mDataList = mFriends;
                    mDocMultAdapter = new DocMultAdapter(mApplication,
                            mActivityContext, mDataList, 2);
                    Collections.sort(mDataList);
                    if (mDataList.size() <= 0) {
                        loadMoreListViewContainer
                                .setResultSize(0, 0);
                    } else {
                        loadMoreListViewContainer
                                .setResultSize(1, 0);
                    }
                    mFriendListView.setAdapter(mDocMultAdapter);
                    mDocMultAdapter.refresh(mDataList);

                }

                // On the cache path, mode 4 never falls back to recommended doctors; the other
                // modes show both empty hints and start paging recommendations.
                if (mType != 4) {
                    if (mDataList.size() == 0) {
                        mNoFriendHint.setVisibility(View.VISIBLE);
                        mNoFriendHint1.setVisibility(View.VISIBLE);
                        getKnownFriend();
                    } else {
                        mNoFriendHint.setVisibility(View.GONE);
                        mNoFriendHint1.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // No cache: open the load gate so that getFriendFromNet actually starts a task.
            isLoading = false;
            getFriendFromNet();
        }
    }

    private void setSearchEvent() {
        // Both search callbacks filter the application's friend list, not mFriends, keeping names
        // whose pinyin contains the pinyin of the key.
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
                // The list is rebuilt only when a filter was applied; it reruns the search filter
                // with the cleared key.
                if (strSearch.length() != 0) {
                    strSearch = "";
                    String mKey = strSearch;
                    String mpinyin = GetFirstLetter.getPingYin(mKey);
                    mTempForSearch.clear();

                    for (int i = 0; i < mApplication.mFriends.size(); i++) {
                        if (GetFirstLetter.getPingYin(mApplication.mFriends.get(i).getUSERNAME()).contains(mpinyin)) {
                            mTempForSearch.add(mApplication.mFriends.get(i));
                        }
                    }


                    Collections.sort(mTempForSearch);
                    mDocMultAdapter = new DocMultAdapter(mApplication,
                            mActivityContext, mTempForSearch, 2);
                    if (mTempForSearch.size() <= 0) {
                        loadMoreListViewContainer
                                .setResultSize(0, 0);
                    } else {
                        loadMoreListViewContainer
                                .setResultSize(1, 0);
                    }
                    mFriendListView.setAdapter(mDocMultAdapter);
                    mDocMultAdapter.refresh(mTempForSearch);
                }
                strSearch = "";
            }

            @Override
            public boolean onSearchEvent(EditText searchEdit) {
                // The key is trimmed before conversion, so leading or trailing spaces do not
                // affect matching.
                strSearch = searchEdit.getText().toString().trim();
                String mKey = strSearch;
                String mpinyin = GetFirstLetter.getPingYin(mKey);
                mTempForSearch.clear();

                for (int i = 0; i < mApplication.mFriends.size(); i++) {
                    if (GetFirstLetter.getPingYin(mApplication.mFriends.get(i).getUSERNAME()).contains(mpinyin)) {
                        mTempForSearch.add(mApplication.mFriends.get(i));
                    }
                }


                Collections.sort(mTempForSearch);
                // A new forwarding-mode adapter over the results replaces whatever adapter was
                // bound, including the full friend list.
                mDocMultAdapter = new DocMultAdapter(mApplication,
                        mActivityContext, mTempForSearch, 2);
                if (mTempForSearch.size() <= 0) {
                    loadMoreListViewContainer
                            .setResultSize(0, 0);
                } else {
                    loadMoreListViewContainer
                            .setResultSize(1, 0);
                }
                mFriendListView.setAdapter(mDocMultAdapter);
                mDocMultAdapter.refresh(mTempForSearch);
                return super.onSearchEvent(searchEdit);
            }
        });
    }

    /**
     * Fetches the friend list from the server, caches it and binds it for the current mode; it
     * does nothing while isLoading is true.
     */
    protected void getFriendFromNet() {
        if (isLoading == false) {

            putAsyncTask(new AsyncTask<Void, Void, Msg>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Starting this load leaves recommended mode, so load-more stops paging until
                    // the list is found empty again.
                    isNoFriend = false;
                }

                @Override
                protected Msg doInBackground(Void... params) {
                    Msg msg = new Msg();
                    Map<String, String> data = new HashMap<>();
                    // Sends an empty parameter map; with status 1, msg.msg holds the JSON array of
                    // friends.
                    msg = new ApiModel().GetCooperariveDoctorInfoList(data);
                    if (1 == msg.status) {
                        Type type = new TypeToken<List<FriendListItem>>() {
                        }.getType();
                        try {
                            // Both fields are assigned on the background thread and read in
                            // onPostExecute after the task completes; parsing twice again yields
                            // separate lists.
                            mFriends = mGson.fromJson(msg.msg, type);
                            BaseApplication.getInstance().mFriends = mGson
                                    .fromJson(msg.msg, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.status = 0;
                            msg.msg = "数据解析失败";
                            return msg;
                        }
                    }
                    if (1 != msg.status) {
                        return msg;
                    }
                    // This step runs only when the status is 1, on the lists parsed above, and
                    // then rewrites the cache file with them.
                    for (int i = 0; i < mFriends.size(); i++) {
                        // Both lists were parsed from the same JSON, so index i is the same friend
                        // in each; FIRSTLETTER comes from the pinyin head of the user name.
                        FriendListItem mtemp1 = mFriends.get(i);
                        FriendListItem mtemp2 = mApplication.mFriends.get(i);
                        mFriends.get(i).setFIRSTLETTER(
                                GetFirstLetter.getPinYinHeadChar(mtemp1
                                        .getUserName()));
                        mApplication.mFriends.get(i).setFIRSTLETTER(
                                GetFirstLetter.getPinYinHeadChar(mtemp2
                                        .getUserName()));
                    }
                    // Serialized before sorting, so the cache keeps server order plus the new
                    // first letters; init sorts after reading.
                    String str = mGson
                            .toJson(mFriends);
                    Collections.sort(BaseApplication.getInstance().mFriends);
                    Collections.sort(mFriends);
                    FileUtils
                            .writeTxtFile(
                                    mActivityContext,
                                    mJsonFileNameOfPDocList, str);
                    return msg;
                }

                @Override
                protected void onPostExecute(Msg result) {
                    super.onPostExecute(result);

                    // Only status 0 counts as an error here; the footer shows the message and a
                    // toast repeats it.
                    if (result.status == 0) {
                        loadMoreListViewContainer
                                .loadMoreError(result.msg);
                        MyToast.showCustomErrorToast(result.msg);
                    } else {
                        // Closes the load gate so further calls do not reload until the next
                        // refresh clears it.
                        isLoading = true;
                        if (mType == 0 || mType == 3) {
                            mDataList = mFriends;
                            Collections.sort(mDataList);
                            if (mDataList.size() <= 0) {
                                loadMoreListViewContainer
                                        .setResultSize(0, 0);
                            } else {
                                loadMoreListViewContainer
                                        .setResultSize(1, 0);
                            }
                            mDocMultAdapter = new DocMultAdapter(mApplication,
                                    mActivityContext, mDataList, 1);
                            mFriendListView.setAdapter(mDocMultAdapter);
                            mDocMultAdapter.refresh(mDataList);
                        } else if (mType == 1) {
                            mDataList = new ArrayList<FriendListItem>();
                            for (int i = 0; i < mDocId.size(); i++) {
                                for (int j = 0; j < mFriends.size(); j++) {
                                    if (mFriends.get(j).getUSERID().equals(mDocId.get(i))) {
                                        mDataList.add(mFriends.get(j));
                                    }
                                }
                            }
                            mDocSingleAdapter = new DocSingleAdapter(mApplication, mActivityContext, mDataList);
                            Collections.sort(mDataList);
                            if (mDataList.size() <= 0) {
                                loadMoreListViewContainer
                                        .setResultSize(0, 0);
                            } else {
                                loadMoreListViewContainer
                                        .setResultSize(1, 0);
                            }
                            mFriendListView.setAdapter(mDocSingleAdapter);
                            mDocSingleAdapter.refresh(mDataList);
                        } else if (mType == 4) {
                            mDataList = mFriends;
                            Collections.sort(mDataList);

                            if (mDataList.size() <= 0) {
                                loadMoreListViewContainer
                                        .setResultSize(0, 0);
                            } else {
                                loadMoreListViewContainer
                                        .setResultSize(1, 0);
                            }

                            mDocMultAdapter = new DocMultAdapter(mApplication,
                                    mActivityContext, mDataList, 2);
                            mFriendListView.setAdapter(mDocMultAdapter);
                            mDocMultAdapter.refresh(mDataList);

                        }

                        // Unlike the cache path in init, this empty check also covers mode 4, so
                        // an empty result there also starts recommended paging.
                        if (mDataList.size() == 0) {
                            mNoFriendHint.setVisibility(View.VISIBLE);
                            mNoFriendHint1.setVisibility(View.VISIBLE);
                            getKnownFriend();
                        } else {
                            mNoFriendHint.setVisibility(View.GONE);
                            mNoFriendHint1.setVisibility(View.GONE);
                        }
                    }
                    // The pull header is completed on success and on failure.
                    mPtrFrameLayout.refreshComplete();
                    if (isAuto == false) {
                        isAuto = true;
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches one page of recommended doctors, mPageSize (10) at a time from page mPageIndex, and
     * merges it into mFriends.
     */
    protected void getKnownFriend() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Marks recommended mode before the request, so load-more keeps paging through
                // this method.
                isNoFriend = true;
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<>();
                data.put("pageIndex", String.valueOf(mPageIndex));
                data.put("pageSize", String.valueOf(mPageSize));
                msg = new ApiModel().GetRecommendDoctorList(data);
                if (1 == msg.status) {
                    Type type = new TypeToken<List<FriendListItem>>() {
                    }.getType();
                    try {
                        // A parse failure returns status 0 before the first-letter step runs.
                        mFriendsTemp = mGson.fromJson(msg.msg, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.status = 0;
                        msg.msg = "数据解析失败";
                        return msg;
                    }
                }
                // Gives recommended items a FIRSTLETTER, as getFriendFromNet does for friends.
                for (int i = 0; i < mFriendsTemp.size(); i++) {
                    FriendListItem mtemp1 = mFriendsTemp.get(i);
                    mFriendsTemp.get(i).setFIRSTLETTER(
                            GetFirstLetter.getPinYinHeadChar(mtemp1
                                    .getUserName()));
                }

                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);

                if (result.status == 0) {
                    loadMoreListViewContainer.loadMoreError(result.msg);
                    MyToast.showCustomErrorToast(result.msg);
                } else {
                    // Page 0 replaces whatever was shown and later pages append. Because mDataList
                    // aliases mFriends in modes 0, 3 and 4, clearing here empties that list too.
                    if (mPageIndex == 0)
                        mFriends.clear();
                    mFriends.addAll(mFriendsTemp);

                    // Tells the load-more footer how many items this page held and which page it
                    // was, before mPageIndex advances.
                    loadMoreListViewContainer
                            .setResultSize(mFriendsTemp.size(),
                                    mPageIndex);
                    // Only modes 0 and 3 rebind the list, and the alphabet index is hidden for it.
                    if (mType == 0 || mType == 3) {
                        mDataList = mFriends;
                        mDocMultAdapter = new DocMultAdapter(mApplication,
                                mActivityContext, mDataList, 1);
                        mDocMultAdapter.setAlphaVisible(false);
                        mFriendListView.setAdapter(mDocMultAdapter);
                        mDocMultAdapter.refresh(mDataList);
                    }

                    // Advanced only on success, so a failed page is requested again on the next
                    // load-more.
                    mPageIndex++;

                }
                mPtrFrameLayout.refreshComplete();
                if (isAuto == false) {
                    isAuto = true;
                }
            }
        });
    }

    /**
     * Handles the send dialog: only position 0, its single confirm entry, sends; any other
     * position, including -1, does nothing.
     */
    @Override
    public void onItemClick(Object o, int position) {
        if (o == mAlertViewSend) {
            if (position != -1) {
                if (position == 0) {

                    PushMsg mPushMsg = new PushMsg();
                    // Wraps the application's current article: TYPE 3 is sent as a link with
                    // rich-text content and anything else as a file. The text is that tag plus the
                    // title, and the timestamp is in seconds.
                    PushData mPushData = new PushData(mApplication.mCurrentUser.getPIC(), mApplication.mArticalCurrent);
                    mPushMsg.setData(mPushData);
                    Message msg = new Message(BaseApplication.getInstance().mCurrentUser.getUSERID(),
                            BaseApplication.getInstance().mCurrentUser.getPIC(),
                            (System.currentTimeMillis() / 1000),
                            (mApplication.mArticalCurrent.getTYPE() == 3 ? "[链接]" : "[文件]") + mApplication.mArticalCurrent.getTITLE(),
                            (mApplication.mArticalCurrent.getTYPE() == 3 ? Message.CONTENT_TYPE.URL_RICH_TEXT : Message.CONTENT_TYPE.FILE),
                            Message.MESSAGE_TYPE.SEND, Message.SEND_STATUS.TOSEND,
                            mPushMsg, 0, null, "m");

                    // Closes any open chat screen before a new one is opened for the recipient.
                    mApplication.finishActivity(mApplication.mChatForDocActivity);

                    // The chat opens for the last selected contact, while transmitArticalForDoc
                    // receives the whole selection; the list under key "1" must not be empty.
                    List<FriendListItem> temp = (List<FriendListItem>) BaseApplication.getInstance().mShareMap.get("1");
                    Intent intent = new Intent(this, ChatForDocActivity.class);
                    intent.putExtra("docinfo", temp.get(temp.size() - 1));
                    intent.putExtra("msg_transmit", msg);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    mApplication.transmitArticalForDoc(msg, temp);

                    finish();

                }
            }
        }
    }
}
