/*
 * Shows a paged list of recommended discussion groups and sends a tapped group to the screen that
 * fits it. getDataFromNet fetches one page in the background, and on success each DiscussGroup is
 * converted into a DiscussGroupListItem for display. The raw groups and the display items are kept
 * in two lists that are cleared together on page 0 and extended together otherwise. onItemClick
 * takes the display item at the clicked row, finds its raw group by TID, and opens chat, patient
 * info or a topic screen depending on isCor and the case type.
 */
package com.dranefen.doctor.android.activity.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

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
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.activity.patient.PatientBasicInfoActivity;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddGroupFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mGroupList;
    private EditText mSearchEditText;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private DiscussGroupAdapter mAdapter;

    /**
     * These are the display rows. The adapter is given this same list, and it is refreshed after
     * each successful page.
     */
    public List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<DiscussGroupListItem>();
    /**
     * Scratch list for the page being converted, cleared before each build. addAll copies its
     * element references into mDiscussGroupListItems, so clearing it later leaves the shown rows
     * intact.
     */
    public List<DiscussGroupListItem> mDiscussGroupListItemsTemp = new ArrayList<DiscussGroupListItem>();

    public List<DiscussGroup> mDiscussGroupsTemp = new ArrayList<DiscussGroup>();
    /**
     * Raw groups for every loaded page, kept so onItemClick can find the full DiscussGroup, with
     * its patient and case info, by TID.
     */
    public List<DiscussGroup> mDiscussGroups = new ArrayList<DiscussGroup>();

    /**
     * 这一次加载的页码，每次加载成功后递增1，刷新时重置为0
     */
    private int mPageIndex = 0;
    /**
     * 页大小
     */
    private int mPageSize = 10;
    /**
     * The refresh and load-more handlers set this to false, and it is reset to true at the end of
     * every response.
     */
    private boolean isAuto = true;

    public AddGroupFragment() {
        super();
    }

    public AddGroupFragment(BaseApplication mApplication, Activity mActivity, Context mContext) {
        super(mApplication, mActivity, mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_addgroup, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();
        mGroupList = (ListView) findViewById(R.id.group_intrested_list);
        mSearchEditText = (EditText) findViewById(R.id.fragment_addgroup_search);
    }

    @Override
    protected void initEvents() {
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Page 0 makes the next successful response clear both lists before adding. A
                // failed refresh keeps the old rows.
                mPageIndex = 0;
                isAuto = false;
                getDataFromNet();

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // The check uses the group list rather than the content argument, so pulling
                // depends on the list's own scroll position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mGroupList, header);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMores(LoadMoreContainer loadMoreContainer) {
                // mPageIndex already points one past the last loaded page, so this requests the
                // next page; for example, after pages 0 and 1 it asks for 2.
                isAuto = false;
                getDataFromNet();
            }
        });
        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DiscussSquareActivity.class);
            }
        });
        mGroupList.setOnItemClickListener(this);
    }

    @Override
    protected void init() {
        // Passes the current row count, which is empty before the first fetch, together with page
        // 0 to the load-more container before the adapter is attached.
        loadMoreListViewContainer.setResultSize(mDiscussGroupListItems.size(), 0);
        mAdapter = new DiscussGroupAdapter(mApplication, mContext, mDiscussGroupListItems, 1);
        mGroupList.setAdapter(mAdapter);
        getDataFromNet();
    }

    public void getDataFromNet() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> map = new HashMap<String, String>();
                // Paging values are sent as strings, for example pageIndex "0" and pageSize "10"
                // on the first fetch.
                map.put("pageIndex", String.valueOf(mPageIndex));
                map.put("pageSize", String.valueOf(mPageSize));
                ApiModel apiModel = new ApiModel();
                msg = apiModel.GetRecommendGroupList(map);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // Status 1 counts as success, and result.msg then holds the JSON group array.
                // Otherwise it is the error text shown in the toast and the load-more error.
                if (result.status == 1) {
                    Gson mGson = new Gson();
                    Type type = new TypeToken<List<DiscussGroup>>() {
                    }.getType();
                    mDiscussGroupsTemp = mGson.fromJson(result.msg, type);
                    // Without this clear, rows from the previous page would be appended to the
                    // shown list a second time.
                    mDiscussGroupListItemsTemp.clear();
                    // One display item is built per group, in the same order, so 3 groups in the
                    // response give 3 new rows.
                    for (int i = 0; i < mDiscussGroupsTemp.size(); i++) {
                        DiscussGroup mGroup = mDiscussGroupsTemp.get(i);
                        DiscussGroupListItem mIm = new DiscussGroupListItem();
                        // Case type 0 is a patient case: the avatar and a masked patient line come
                        // from the patient info. For example, a name "Wang", gender "M" and age 40
                        // give "W**,M,40". A null or empty user name gives "**,M,40".
                        if (mGroup.getCASETYPE() == 0) {
                            mIm.setAvatar(mGroup.getPATIENTINFO().getPIC());
                            String mName = mGroup.getPATIENTINFO().getUSERNAME();
                            mIm.setPatientInfo((mName == null || mName.isEmpty() ? "" : mName.substring(0, 1)) + "**" + "," + mGroup.getPATIENTINFO().getGENDER() + "," +
                                    mGroup.getPATIENTINFO().getAGE());
                            mIm.setGender(mGroup.getPATIENTINFO().getGENDER());
                        } else {
                            // Non-patient cases get an empty avatar and use the case title instead
                            // of a patient line.
                            mIm.setAvatar("");
                            mIm.setTitle(mGroup.getCASEINFO().getTitle());
                        }
                        // The summary names the creator and the COUNT field. For example, creator
                        // "X" with count 5 gives 参与医生：X(等5位).
                        mIm.setLatestMsg("参与医生：" + mGroup.getCREATORNAME() + "(等" + mGroup.getCOUNT() + "位)");
                        // CREATETIME is stored less 28800; for example, 100000 becomes 71200.
                        mIm.setLatestTime(mGroup.getCREATETIME() - 28800);
                        mIm.setTID(mGroup.getTID());
                        // Every recommended row is marked as read. isCor and the case type are
                        // stored so that onItemClick can choose the screen later.
                        mIm.setIsRead(1);
                        mIm.setisCor(mGroup.isISCOR());
                        mIm.setCaseType(mGroup.getCASETYPE());
                        mIm.setDocnbr(mGroup.getCOUNT());
                        mDiscussGroupListItemsTemp.add(mIm);
                    }

                    // Both lists are cleared together so the raw groups and the display rows
                    // always cover the same pages.
                    if (mPageIndex == 0) {
                        mDiscussGroupListItems.clear();
                        mDiscussGroups.clear();
                    }
                    mDiscussGroups.addAll(mDiscussGroupsTemp);
                    mDiscussGroupListItems.addAll(mDiscussGroupListItemsTemp);
                    // Reports this page's row count and index to the load-more container before
                    // the index advances.
                    loadMoreListViewContainer.setResultSize(mDiscussGroupListItemsTemp.size(), mPageIndex);
                    mAdapter.refresh(mDiscussGroupListItems);
                    // The page counter advances only on success, so after a failure the next
                    // load-more asks for the same page again.
                    mPageIndex++;
                } else {
                    //异常，显示加载出错 & 点击重试
                    loadMoreListViewContainer.loadMoreError(result.msg);
                    MyToast.showCustomErrorToast(result.msg);
                }
                // Runs on both branches, so the pull-to-refresh header is released whether or not
                // the request succeeded.
                mPtrFrameLayout.refreshComplete();
                if (!isAuto) {
                    isAuto = true;
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("MyReceiveInviteFragment", "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, cast to int, is used as the index into mDiscussGroupListItems.
        int pos = (int) id;
        DiscussGroupListItem mDiscussGroupListItemTemp = mDiscussGroupListItems.get(pos);
        String mTID = mDiscussGroupListItemTemp.getTID();
        DiscussGroup mGroupInfo = new DiscussGroup();
        // Scans all loaded groups for the item's TID. The last match wins, and with no match
        // mGroupInfo stays the empty DiscussGroup created above.
        for (int i = 0; i < mDiscussGroups.size(); i++) {
            if (mDiscussGroups.get(i).getTID().equals(mTID)) {
                mGroupInfo = mDiscussGroups.get(i);
            }
        }
        // Rows with isCor set open the group chat directly. Other rows open the patient or topic
        // screen for that group.
        if (mDiscussGroupListItemTemp.isCor()) {
            Intent mIntent = new Intent(mContext, ChatForGroupActivity.class);
            Bundle mBundle = new Bundle();
            // For a patient case the chat receives the patient, the doctor count, a masked patient
            // line, the diagnosis and the avatar, with mtype 0. The mask uses TextUtils.isEmpty,
            // matching the null-or-empty check used when building the list.
            if (mDiscussGroupListItemTemp.getCaseType() == 0) {
                PatientListItem mPt = mGroupInfo.getPATIENTINFO();
                mBundle.putString("tid", mGroupInfo.getTID());
                mBundle.putSerializable("patient", mPt);
                mBundle.putInt("docnbr", mGroupInfo.getCOUNT());
                mBundle.putString("ptinfo", (TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt.getUSERNAME().substring(0, 1)) + "**" + "," + mPt.getGENDER() + "," + mPt.getAGE());
                mBundle.putString("clinic", mPt.getCLINICALDIAGNOSIS());
                mBundle.putString("pic", mPt.getPIC());
                mBundle.putString("dname", mGroupInfo.getDNAME());
                mBundle.putSerializable("groupinfo", mGroupInfo);
                mBundle.putInt("mtype", 0);
            } else {
                // Non-patient chats receive an empty picture and mtype 1.
                mBundle.putString("pic", "");
                mBundle.putString("dname", mGroupInfo.getDNAME());
                mBundle.putSerializable("groupinfo", mGroupInfo);
                mBundle.putInt("mtype", 1);
            }
            mIntent.putExtras(mBundle);
            startActivity(mIntent);
        } else {
            // Patient-case groups go to the patient's basic info screen, with the patient ID as
            // uid and the group TID as mtid.
            if (mDiscussGroupListItemTemp.getCaseType() == 0) {
                Intent intent = new Intent(mContext,
                        PatientBasicInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isPrivate", true);
                bundle.putString("uid", mGroupInfo.getPATIENTID());
                bundle.putInt("mtype", 1);
                bundle.putString("mtid", mTID);
                bundle.putSerializable("mgroupinfo", mGroupInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // Case groups go to the topic screen with the case info and isjoin set to true.
                Intent mIntent1 = new Intent(mContext, CreateOwnTopicActivity.class);
                Bundle mBundle1 = new Bundle();
                mBundle1.putInt("mtype", 1);
                mBundle1.putSerializable("topic", mGroupInfo.getCASEINFO());
                mBundle1.putBoolean("isjoin", true);
                mBundle1.putString("mtid", mTID);
                mBundle1.putSerializable("groupinfo", mGroupInfo);
                mIntent1.putExtras(mBundle1);
                startActivity(mIntent1);
            }
        }
    }
}
