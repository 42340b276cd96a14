/*
 * Shows one doctor's profile header, built from the FriendListItem passed under "friendinfo", and
 * the discussion groups that doctor shares with the current user. Group list items and group
 * details are first read from two per-user JSON cache files through Gson. A group list item is
 * kept only when its matching group was created by the current user or by this doctor and lists
 * this doctor among its members. getGroupInfoByDocID fetches the doctor's groups from the server,
 * merges them into mApplication.mGroupsInfo and rewrites that cache, then rebuilds, sorts and
 * redisplays the list on the main thread. The activity registers itself on mApplication so
 * refreshData can be called from outside, and it writes both caches back in onDestroy.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles taps on group rows through onItemClick and taps on the new-group view through onClick.
 */
public class DoctorInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private PtrClassicFrameLayout mPtrFrameLayout;
    /**
     * Its load-more handler is empty, so the list is never paged. setResultSize is called with 1
     * or 0 depending on whether any group is shown.
     */
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private TextView mNewGroupTV;
    private DiscussGroupAdapter mAdapter;
    /**
     * Every cached group list item of the current user, parsed from the item cache file. The rows
     * shown on screen are a subset of these, and they are the same objects.
     */
    public List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
    /**
     * The filtered rows passed to the adapter. init, refreshData, onResume and onPostExecute all
     * rebuild or edit this same list object and then call mAdapter.refresh with it.
     */
    public List<DiscussGroupListItem> mDiscussGroupListItemsOfDoc = new ArrayList<DiscussGroupListItem>();
    /**
     * Groups from the latest server reply. The list is cleared before each fetch and then replaced
     * in the background task.
     */
    private List<DiscussGroup> mDiscussGroupsOfDoc = new ArrayList<DiscussGroup>();

    private RelativeLayout mDocLayout;
    private CircleImageView mPic;
    private TextView mName;
    private TextView mHos;
    private TextView mDep;
    private TextView mPTCount;
    private TextView mDISCount;
    private ListView mGroupList;
    private TextView mGroupListHint;

    private FriendListItem mFriendListItem;
    /**
     * Both cache file names start with the current user's id, so each user reads and writes their
     * own files. They are built when the activity object is created, so mCurrentUser must already
     * be set by then.
     */
    private String mJsonFileNameOfGroupListItem =
            BaseApplication.getInstance().mCurrentUser.getUSERID() + "-"
                    + "GrouplistItem";
    private String mJsonFileNameOfGroupInfo =
            BaseApplication.getInstance().mCurrentUser.getUSERID() + "-"
                    + "GroupInfo";
    /**
     * While true, a fetch shows a progress dialog. A pull-to-refresh sets it false, and
     * onPostExecute sets it back to true.
     */
    private boolean isAuto = true;
    /**
     * getGroupInfoByDocID only runs when this is false. It starts true and is cleared when the
     * group-info cache is missing or empty, or when the user pulls to refresh. Nothing sets it
     * back to true.
     */
    private boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctorinfo);
        super.onCreate(savedInstanceState);
        // Gives other code a handle on this screen, for example to call refreshData. onDestroy
        // clears it again.
        mApplication.mDoctorInfoActivity = DoctorInfoActivity.this;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(DoctorInfoActivity.this);
        loadMoreListViewContainer.useDefaultHeader();
        mDocLayout = (RelativeLayout) findViewById(R.id.doctor_info_layout);
        mGroupList = (ListView) findViewById(R.id.doctor_group);
        mGroupListHint = (TextView) findViewById(R.id.doctor_group_hint);
        mNewGroupTV = (TextView) findViewById(R.id.doc_new_group);
        mNewGroupTV.setVisibility(View.GONE);
        mPic = (CircleImageView) findViewById(R.id.doc_pic);
        mName = (TextView) findViewById(R.id.doc_name);
        mHos = (TextView) findViewById(R.id.doc_hos);
        mDep = (TextView) findViewById(R.id.doc_dep);
        mPTCount = (TextView) findViewById(R.id.doc_ptnbr);
        mDISCount = (TextView) findViewById(R.id.doc_discussnbr);
        // setPadding takes raw pixel values, so this padding does not scale with screen density.
        mGroupList.setPadding(20, 10, 20, 10);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

                // Allows a pull only when the library's default check says the group list can be
                // pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGroupList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pulling opens the isLoading gate so the fetch runs even when cached groups
                // exist. It also turns off the progress dialog, because the pull header already
                // shows progress.
                isAuto = false;
                isLoading = false;
                getGroupInfoByDocID();
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMores(LoadMoreContainer loadMoreContainer) {

            }
        });
        mGroupList.setOnItemClickListener(this);
        mNewGroupTV.setOnClickListener(this);
        mDocLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DoctorInfoActivity.this, DoctorDetailActivity.class);
                Bundle bundle = new Bundle();
                // Passes the same object received as "friendinfo" on to the detail screen under
                // the key "docinfo".
                bundle.putSerializable("docinfo", mFriendListItem);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        // The intent must carry "friendinfo". The object is used below without a null check.
        mFriendListItem = (FriendListItem) getIntent().getSerializableExtra("friendinfo");
        ImageLoader mloader = new ImageLoader(mActivityContext, 10, 1);
        mloader.DisplayImage(mFriendListItem.getPIC(), mPic, true, 100, 100);
        mName.setText(mFriendListItem.getUSERNAME());
        mHos.setText(mFriendListItem.getHOSPITAL());
        mDep.setText(mFriendListItem.getDEPARTMENT());
        mPTCount.setText(mFriendListItem.getPATIENTSCOUNT());
        mDISCount.setText(mFriendListItem.getPUBLICDISCOUNT());
        mLayoutHeader.setHeaderTitle(mFriendListItem.getUSERNAME() + "医生");
        mLayoutHeader.setBackArrow();
        // Both caches have to be loaded before the filter below, because it matches items against
        // mApplication.mGroupsInfo by TID.
        getDiscussGroupOfDocFromLocal();
        getGroupInfoFromLocal();

        // For each cached item, every group with the same TID is checked. For example, say the
        // current user is U and this doctor is D. A group created by U with doctor list [D, X] is
        // kept. A group created by X is dropped, even if it contains D.
        for (int i = 0; i < mDiscussGroupListItems.size(); i++) {
            String mTID = mDiscussGroupListItems.get(i).getTID();
            for (int j = 0; j < mApplication.mGroupsInfo.size(); j++) {
                // 如果mGroupsInfo中找到和该讨论组Tid相匹配的组
                if (mApplication.mGroupsInfo.get(j).getTID().equals(mTID)) {
                    // 创建者为当前用户或该医生，且该医生在成员中
                    if (mApplication.mGroupsInfo.get(j).getCREATOR()
                            .equals(mApplication.mCurrentUser.getUSERID())
                            || mApplication.mGroupsInfo.get(j).getCREATOR()
                                    .equals(mFriendListItem.getUSERID())) {
                        if (mApplication.mGroupsInfo.get(j).getDOCTORIDLIST()
                                .contains(mFriendListItem.getUSERID())) {
                            mDiscussGroupListItemsOfDoc.add(mDiscussGroupListItems.get(i));
                        }
                    }
                }
            }
        }
        // 有无讨论组提示
        if (mDiscussGroupListItemsOfDoc.size() == 0) {
            mGroupListHint.setVisibility(View.GONE);
        } else {
            mGroupListHint.setVisibility(View.VISIBLE);
        }

        if (mDiscussGroupListItemsOfDoc.size() <= 0) {
            loadMoreListViewContainer.setResultSize(0, 0);
        } else {
            loadMoreListViewContainer.setResultSize(1, 0);
        }

        // The adapter is given the filtered list itself, not a copy.
        mAdapter = new DiscussGroupAdapter(mApplication, mActivityContext, mDiscussGroupListItemsOfDoc);
        mGroupList.setAdapter(mAdapter);
        // This automatic fetch only goes out if getGroupInfoFromLocal found no cached groups and
        // so cleared isLoading.
        getGroupInfoByDocID();
    }

    /**
     * 从本地缓存中获取DiscussGroupListItem(讨论组列表Item)
     */
    private void getDiscussGroupOfDocFromLocal() {
        // A null result, meaning there is no readable cache file, skips parsing. Both lists then
        // fall back to empty lists below.
        String jsonStr = FileUtils.readTxtFile(mActivityContext, mJsonFileNameOfGroupListItem);
        if (jsonStr != null) {
            Type type = new TypeToken<List<DiscussGroupListItem>>() {
            }.getType();
            try {
                // The JSON is parsed twice. The activity's list and the application's list
                // therefore hold separate item objects, not shared ones.
                mDiscussGroupListItems = new Gson().fromJson(jsonStr, type);
                mApplication.mGroupListItems = new Gson().fromJson(jsonStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gson returns null for empty input, and a failed parse leaves the field unset. Either
        // way, the lists are replaced with empty ones.
        if (mDiscussGroupListItems == null) {
            mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
        }
        if (mApplication.mGroupListItems == null) {
            mApplication.mGroupListItems = new ArrayList<DiscussGroupListItem>();
        }
    }

    /**
     * Scans the displayed rows only, not the full cached list, for an item with the given TID. The
     * loop returns true on the first match.
     */
    private boolean DiscussIsExist(String ttid) {
        boolean flag = false;
        for (int i = 0; i < mDiscussGroupListItemsOfDoc.size(); i++) {
            if (mDiscussGroupListItemsOfDoc.get(i).getTID().equals(ttid)) {
                return true;
            }
        }
        return flag;
    }

    private void getGroupInfoFromLocal() {

        String jsonStr = FileUtils.readTxtFile(mActivityContext, mJsonFileNameOfGroupInfo);
        if (jsonStr != null) {
            Type type = new TypeToken<List<DiscussGroup>>() {
            }.getType();
            try {
                // If parsing fails, mApplication.mGroupsInfo keeps whatever value it had before,
                // and the exception is only printed.
                mApplication.mGroupsInfo = new Gson().fromJson(jsonStr, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mApplication.mGroupsInfo == null) {
                mApplication.mGroupsInfo = new ArrayList<DiscussGroup>();
            }
            // A cache that is present but empty counts as no cache, so the automatic fetch still
            // runs.
            if (mApplication.mGroupsInfo.size() == 0) {
                isLoading = false;
            }
        } else {
            isLoading = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row id, cast to int, is used as the index into the displayed list.
        int pos = (int) id;
        DiscussGroupListItem item = mDiscussGroupListItemsOfDoc.get(pos);
        String mTID = item.getTID();
        // Only cooperative groups open the group chat. A non-cooperative patient case (case type
        // 0) shows a toast, and other case types do nothing.
        if (item.isCor()) {
            DiscussGroup mGroupInfo = new DiscussGroup();

            // A linear search by TID, where the last match wins. If nothing matches, the new empty
            // DiscussGroup is used.
            for (int i = 0; i < mApplication.mGroupsInfo.size(); i++) {
                if (mApplication.mGroupsInfo.get(i).getTID().equals(mTID)) {
                    mGroupInfo = mApplication.mGroupsInfo.get(i);
                }
            }
            Intent intent = new Intent(mActivityContext, ChatForGroupActivity.class);
            Bundle bd = new Bundle();
            // Case type 0 is a patient discussion and sends the patient's details. Any other case
            // type sends an empty picture and "mtype" 1 instead.
            if (item.getCaseType() == 0) {
                PatientListItem mPt = mGroupInfo.getPATIENTINFO();
                // If the group has no patient user id, the tap does nothing and no chat is opened.
                if (mPt.getUSERID() == null) {
                    return;
                }
                bd.putString("tid", mGroupInfo.getTID());
                bd.putSerializable("patient", mPt);
                bd.putInt("docnbr", mGroupInfo.getCOUNT());
                // Masks the patient's name to its first character. For example, "Wang Li", female,
                // 52 becomes "W**,female,52". An empty name gives "**,female,52".
                bd.putString("ptinfo",
                        (TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt.getUSERNAME().substring(0, 1)) + "**" + "," + mPt.getGENDER() + ","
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
                MyToast.showCustomToast("未合作的患者讨论");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both branches are empty. The only view registered here, mNewGroupTV, is hidden in
        // initViews.
        switch (v.getId()) {
        case R.id.doc_new_group:
            break;
        default:
            break;
        }
    }

    /**
     * 获取医生参与的讨论组
     */
    private void getGroupInfoByDocID() {
        // While isLoading is true, the call returns without fetching and without ending any
        // refresh animation.
        if (!isLoading) {
            // Cleared before the task starts, so a failed request leaves nothing from an earlier
            // fetch to be merged in onPostExecute.
            mDiscussGroupsOfDoc.clear();
            putAsyncTask(new AsyncTask<Void, Void, Msg>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (isAuto) {
                        startProgressDialog("正在加载讨论组信息...");
                    }
                }

                @Override
                protected Msg doInBackground(Void... params) {
                    Msg msg = new Msg();
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("docID", mFriendListItem.getUSERID());
                    // Asks the server for the groups of this doctor, keyed by "docID".
                    msg = new ApiModel().GetDiscussGroupInfoByDocID(data);
                    // Only status 1 is parsed and cached. Any other status goes straight back to
                    // onPostExecute, which shows the error only for status 0.
                    if (1 == msg.status) {
                        Type type = new TypeToken<List<DiscussGroup>>() {
                        }.getType();
                        try {
                            mDiscussGroupsOfDoc = new Gson().fromJson(msg.msg, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure is reported as status 0 with a message, so
                            // onPostExecute takes its error path.
                            msg.status = 0;
                            msg.msg = "数据解析失败";
                            return msg;
                        }
                        // 用获取到的讨论组替换或添加到本地缓存GroupInfo的最前面
                        for (int i = 0; i < mDiscussGroupsOfDoc.size(); i++) {
                            String mTTID = mDiscussGroupsOfDoc.get(i).getTID();
                            for (int j = 0; j < mApplication.mGroupsInfo.size(); j++) {
                                if (mApplication.mGroupsInfo.get(j).getTID().equals(mTTID)) {
                                    mApplication.mGroupsInfo.remove(j);
                                    break;
                                }
                            }
                            mApplication.mGroupsInfo.add(0, mDiscussGroupsOfDoc.get(i));
                        }
                        // 缓存文件
                        String str = new Gson().toJson(mApplication.mGroupsInfo);
                        // The merged cache is written from the background thread, before
                        // onPostExecute edits any list.
                        FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfGroupInfo, str);
                    }
                    return msg;
                }

                @Override
                protected void onPostExecute(Msg result) {
                    super.onPostExecute(result);
                    stopProgressDialog();
                    // On failure the lists are left as they were, but they are still sorted and
                    // redisplayed below, and the refresh animation is completed.
                    if (result.status == 0) {
                        loadMoreListViewContainer.loadMoreError(result.msg);
                        MyToast.showCustomToast("获取讨论组信息失败");
                    } else {
                        // Pruning and adding only happen when the merged group cache is non-empty.
                        if (mApplication.mGroupsInfo.size() != 0) {
                            List<DiscussGroupListItem> mRemoveTemp = new ArrayList<DiscussGroupListItem>();

                            // 讨论组Item存在缓存，但讨论组信息中不存在的，移除
                            boolean isNotExit = true;
                            String tid = "";
                            for (int i = 0; i < mDiscussGroupListItemsOfDoc.size(); i++) {
                                isNotExit = true;
                                tid = mDiscussGroupListItemsOfDoc.get(i).getTID();
                                for (int j = 0; j < mApplication.mGroupsInfo.size(); j++) {
                                    DiscussGroup temp = mApplication.mGroupsInfo.get(j);
                                    if (mApplication.mGroupsInfo.get(j).getTID().equals(tid)) {
                                        isNotExit = false;
                                        break;
                                    }
                                }
                                if (isNotExit) {
                                    mRemoveTemp.add(mDiscussGroupListItemsOfDoc.get(i));
                                }
                            }
                            // removeAll compares with equals. Items in the application list were
                            // parsed separately from the displayed ones, so their removal depends
                            // on how DiscussGroupListItem defines equality.
                            mApplication.mGroupListItems.removeAll(mRemoveTemp);
                            mDiscussGroupListItems.removeAll(mRemoveTemp);
                            mDiscussGroupListItemsOfDoc.removeAll(mRemoveTemp);
                            // 添加新的讨论组Item到讨论组Item列表中
                            for (int i = 0; i < mDiscussGroupsOfDoc.size(); i++) {
                                // 列表中还没有该讨论组，新建Item添加到列表中
                                if (!DiscussIsExist(mDiscussGroupsOfDoc.get(i).getTID())) {
                                    DiscussGroup groupinfo = mDiscussGroupsOfDoc.get(i);
                                    DiscussGroupListItem item = new DiscussGroupListItem();
                                    if (groupinfo.getCASETYPE() == 0) {
                                        item.setAvatar(groupinfo.getPATIENTINFO().getPIC());
                                        // Uses the same name masking as onItemClick: the first
                                        // character of the name followed by "**", then gender and
                                        // age.
                                        item.setPatientInfo((TextUtils.isEmpty(groupinfo.getPATIENTINFO().getUSERNAME()) ? "" : groupinfo.getPATIENTINFO().getUSERNAME()
                                                .substring(0, 1)) + "**"
                                                + ","
                                                + groupinfo.getPATIENTINFO().getGENDER()
                                                + ","
                                                + groupinfo.getPATIENTINFO().getAGE());
                                        item.setGender(groupinfo.getPATIENTINFO().getGENDER());
                                    } else {
                                        item.setAvatar("");
                                        item.setTitle(groupinfo.getCASEINFO().getTitle());
                                    }
                                    // Builds text of the form "participating doctors: <creator
                                    // name> (and <count> in total)".
                                    item.setLatestMsg("参与医生："
                                            + groupinfo.getCREATORNAME()
                                            + "(等"
                                            + groupinfo.getCOUNT()
                                            + "位)");
                                    // The stored time is the group's creation time minus a fixed
                                    // 28800.
                                    item.setLatestTime(groupinfo.getCREATETIME() - 28800L);
                                    item.setTID(groupinfo.getTID());
                                    // New items start as read, marked with the value 1.
                                    item.setIsRead(1);
                                    item.setisCor(groupinfo.isISCOR());
                                    item.setCaseType(groupinfo.getCASETYPE());
                                    item.setDocnbr(groupinfo.getCOUNT());
                                    // 添加讨论组List
                                    mDiscussGroupListItemsOfDoc.add(0, item);
                                    mDiscussGroupListItems.add(0, item);
                                    mApplication.mGroupListItems.add(0, item);
                                } else {
                                    DiscussGroup groupinfo = mDiscussGroupsOfDoc.get(i);
                                    // For a group that is already displayed, only the patient's
                                    // gender is refreshed, and only for patient cases. The rows
                                    // share these objects, so the change reaches the screen.
                                    for (int j = 0; j < mDiscussGroupListItems.size(); j++) {
                                        if (mDiscussGroupListItems.get(j).getTID()
                                                .equals(groupinfo.getTID())) {
                                            if (groupinfo.getCASETYPE() == 0) {
                                                mDiscussGroupListItems.get((int) j).setGender(
                                                        groupinfo.getPATIENTINFO().getGENDER());
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                    // Both lists are re-sorted by DiscussGroupListItem's own ordering, because new
                    // items were inserted at the front regardless of order.
                    Collections.sort(mDiscussGroupListItems);
                    Collections.sort(mDiscussGroupListItemsOfDoc);
                    if (mDiscussGroupListItemsOfDoc.size() <= 0) {
                        loadMoreListViewContainer.setResultSize(0, 0);
                    } else {
                        loadMoreListViewContainer.setResultSize(1, 0);
                    }
                    mAdapter.refresh(mDiscussGroupListItemsOfDoc);
                    // 有无讨论组提示
                    if (mDiscussGroupListItemsOfDoc.size() == 0) {
                        mGroupListHint.setVisibility(View.GONE);
                    } else {
                        mGroupListHint.setVisibility(View.VISIBLE);
                    }
                    if (!isAuto) {
                        isAuto = true;
                    }
                    // Ends the pull-to-refresh animation after every completed fetch, whether it
                    // succeeded or failed.
                    mPtrFrameLayout.refreshComplete();
                }
            });
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Repeats the filter from init against the current caches, without reloading files or
        // calling the server.
        mDiscussGroupListItemsOfDoc.clear();
        for (int i = 0; i < mDiscussGroupListItems.size(); i++) {
            String mTID = mDiscussGroupListItems.get(i).getTID();
            for (int j = 0; j < mApplication.mGroupsInfo.size(); j++) {
                // 如果mGroupsInfo中找到和该讨论组Tid相匹配的组
                if (mApplication.mGroupsInfo.get(j).getTID().equals(mTID)) {
                    // 创建者为当前用户或该医生，且该医生在成员中
                    if (mApplication.mGroupsInfo.get(j).getCREATOR()
                            .equals(mApplication.mCurrentUser.getUSERID())
                            || mApplication.mGroupsInfo.get(j).getCREATOR()
                                    .equals(mFriendListItem.getUSERID())) {
                        if (mApplication.mGroupsInfo.get(j).getDOCTORIDLIST()
                                .contains(mFriendListItem.getUSERID())) {
                            mDiscussGroupListItemsOfDoc.add(mDiscussGroupListItems.get(i));
                        }
                    }
                }
            }
        }
        mAdapter.refresh(mDiscussGroupListItemsOfDoc);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this screen before writing both caches back to their files.
        mApplication.mDoctorInfoActivity = null;
        String str_groupinfo = new Gson().toJson(mApplication.mGroupsInfo);
        FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfGroupInfo, str_groupinfo);

        // Writes the full list of the user's items, not only this doctor's rows, so the items of
        // other doctors stay in the cache.
        String str_groupitem = new Gson().toJson(mDiscussGroupListItems);
        FileUtils.writeTxtFile(mActivityContext, mJsonFileNameOfGroupListItem, str_groupitem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When QuitGroup is set, the displayed list is rebuilt with the same filter as init.
        // Because the flag is then reset, this happens only once per time it is set.
        if (BaseApplication.getInstance().QuitGroup) {
            mDiscussGroupListItemsOfDoc.clear();
            for (int i = 0; i < mDiscussGroupListItems.size(); i++) {
                String mTID = mDiscussGroupListItems.get(i).getTID();
                for (int j = 0; j < mApplication.mGroupsInfo.size(); j++) {
                    // 如果mGroupsInfo中找到和该讨论组Tid相匹配的组
                    if (mApplication.mGroupsInfo.get(j).getTID().equals(mTID)) {
                        // 创建者为当前用户或该医生，且该医生在成员中
                        if (mApplication.mGroupsInfo.get(j).getCREATOR()
                                .equals(mApplication.mCurrentUser.getUSERID())
                                || mApplication.mGroupsInfo.get(j).getCREATOR()
                                        .equals(mFriendListItem.getUSERID())) {
                            if (mApplication.mGroupsInfo.get(j).getDOCTORIDLIST()
                                    .contains(mFriendListItem.getUSERID())) {
                                mDiscussGroupListItemsOfDoc.add(mDiscussGroupListItems.get(i));
                            }
                        }
                    }
                }
            }
            mAdapter.refresh(mDiscussGroupListItemsOfDoc);
            BaseApplication.getInstance().QuitGroup = false;

        }
    }
}
