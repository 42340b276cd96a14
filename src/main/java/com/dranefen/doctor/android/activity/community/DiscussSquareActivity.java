/*
 * Shows a paged, searchable list of discussion groups loaded from the server, and opens a matching
 * screen when a row is tapped. getDiscussGroupFromNet and searchGroup both call the same paged API
 * with mPageIndex and mPageSize and parse the JSON reply into DiscussGroup objects. Each group
 * becomes a DiscussGroupListItem, and the page either replaces (page 0) or extends the shared
 * lists mDiscussGroups and mDiscussGroupListItems before mPageIndex advances. Pull-to-refresh,
 * load-more and the search bar set mPageIndex and strSearch to pick which loader runs, and isAuto
 * decides whether a load shows a progress dialog. onResume rebuilds every loaded page from page 0
 * when application-wide flags report group changes.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.dranefen.doctor.android.activity.patient.PatientBasicInfoActivity;
import com.dranefen.doctor.android.entity.DiscussGroup;
import com.dranefen.doctor.android.entity.DiscussGroupListItem;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.SearchBarView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscussSquareActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener
{
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private RelativeLayout docInfoRelativeLayout;
    private ListView mGroupList;
    private TextView mGroupListEmpty;
    private TextView mNewGroupTV;
    /**
     * Built over the same list object as mDiscussGroupListItems, and handed that list again
     * through refresh after each successful page.
     */
    private DiscussGroupAdapter mAdapter;

    /**
     * Rows shown in the list, kept in step with mDiscussGroups; onItemClick reads a row here and
     * finds its DiscussGroup there by TID.
     */
    public List<DiscussGroupListItem> mDiscussGroupListItems = new ArrayList<>();
    /**
     * Rows built from the latest unfiltered page only; cleared and refilled on each success, then
     * appended to mDiscussGroupListItems.
     */
    public List<DiscussGroupListItem> mDiscussGroupListItemsTemp = new ArrayList<>();
    /**
     * Rows built from the latest search page only, used the same way as
     * mDiscussGroupListItemsTemp.
     */
    public List<DiscussGroupListItem> mDiscussGroupListItemsTempSearch = new ArrayList<>();
    /**
     * Raw groups from all loaded pages; onItemClick takes the extras it passes to the next screen
     * from these.
     */
    public List<DiscussGroup> mDiscussGroups = new ArrayList<>();
    /**
     * Replaced by a new list from Gson on every successful unfiltered response.
     */
    public List<DiscussGroup> mDiscussGroupsTemp = new ArrayList<>();
    /**
     * Replaced by a new list from Gson on every successful search response.
     */
    public List<DiscussGroup> mDiscussGroupsTempSearch = new ArrayList<>();

    private SearchBarView mSearch;
    private LinearLayout mSearchLayout;
    /**
     * Current search keyword; when it is empty, load-more uses the unfiltered loader instead of
     * searchGroup.
     */
    private String strSearch = "";
    /**
     * Index of the next page to request; a successful response at index 0 clears both lists before
     * appending.
     */
    private int mPageIndex = 0; // 页码基值为：0
    private int mPageSize = 10;
    /**
     * True makes the next load open a progress dialog; pull, load-more and reload chains set it
     * false, and each response sets it back to true.
     */
    private boolean isAuto = true;//上拉加载ProgressDialog设置
    /**
     * How many more pages getDiscussGroupFromNet should request in a chain after its current page
     * succeeds; set to 0 on failure.
     */
    private int mReloadPages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_doctorinfo);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        mPtrFrameLayout = findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();

        docInfoRelativeLayout = findViewById(R.id.doctor_info_layout);
        mGroupList = findViewById(R.id.doctor_group);
        mGroupListEmpty = findViewById(R.id.doctor_group_empty);
        mNewGroupTV = findViewById(R.id.doc_new_group);

        mSearch = findViewById(R.id.search_group);
        mSearchLayout = findViewById(R.id.search_group_layout);
        // The search bar is shown, while the doctor-info section and the in-list new-group view
        // are hidden, so new groups are created through the header button.
        mSearchLayout.setVisibility(View.VISIBLE);

        docInfoRelativeLayout.setVisibility(View.GONE);
        mNewGroupTV.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents()
    {
        super.initEvents();
        //下拉刷新
        mPtrFrameLayout.setPtrHandler(new PtrHandler()
        {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                // Refresh may start only when the library's default check on mGroupList, not on
                // the passed content view, says it can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mGroupList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                // A refresh drops any search: the keyword is cleared, the search bar is cancelled
                // and paging restarts at 0, so the next success replaces the list with unfiltered
                // results.
                strSearch = "";
                mSearch.setCancel();
                mPageIndex = 0;
                isAuto = false;

                getDiscussGroupFromNet();
            }
        });

        //上拉加载更多
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler()
        {
            @Override
            public void onLoadMores(LoadMoreContainer loadMoreContainer)
            {
                isAuto = false;

                // Load-more continues whichever mode is active at the current mPageIndex, so the
                // next page of either all groups or matches is appended.
                if (strSearch.isEmpty())
                {
                    getDiscussGroupFromNet();
                }
                else
                {
                    mDiscussGroupListItemsTempSearch.clear();
                    mDiscussGroupsTempSearch.clear();
                    searchGroup();
                }
            }
        });

        mGroupList.setOnItemClickListener(this);

        // Opens NewDiscussionActivity with type 0 and an empty mID, the same extras that onClick
        // sends for the doc_new_group view.
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(DiscussSquareActivity.this, NewDiscussionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("mID", "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mSearch.setOnSearchBarStateChnagedListener(new SearchBarView.SimpleSearchBarStateChangedListener()
        {

            @Override
            public void onPrepareSearch(EditText searchEidt)
            {
            }

            @Override
            public void onCancel(EditText searchEidt)
            {
                // With no keyword the list already shows unfiltered results, so there is nothing
                // to reload.
                if (strSearch.length() == 0)//无搜索结果则无需手动刷新界面
                {

                } 
                else
                {
                    // searchGroup is run with an empty keyword from page 0, which sends key "" and
                    // replaces the matches with the unfiltered list behind a progress dialog.
                    strSearch = "";
                    mPageIndex = 0;
                    isAuto = true;

                    mDiscussGroupsTempSearch.clear();
                    mDiscussGroupListItemsTempSearch.clear();

                    searchGroup();
                }
                strSearch = "";
            }

            @Override
            public boolean onSearchEvent(EditText searchEdit)
            {
                // The keyword is trimmed, and paging restarts at 0 so the first successful
                // response replaces the current rows with matches.
                strSearch = searchEdit.getText().toString().trim();
                mPageIndex = 0;
                isAuto = true;

                mDiscussGroupsTempSearch.clear();
                mDiscussGroupListItemsTempSearch.clear();

                searchGroup();
                // The parent listener's return value is passed back unchanged.
                return super.onSearchEvent(searchEdit);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
    }

    @Override
    protected void init()
    {
        super.init();

        mLayoutHeader.setHeaderTitle("搜索讨论组");
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("新建");

        // The empty-state view is hidden only when rows already exist; otherwise it stays as the
        // layout sets it.
        if (mDiscussGroupListItems.size() != 0)
        {
            mGroupListEmpty.setVisibility(View.GONE);
        }
        loadMoreListViewContainer.setResultSize(mDiscussGroupListItems.size(), 0);

        // The adapter gets the same list that both loaders clear and fill; the last argument is
        // passed as it stands.
        mAdapter = new DiscussGroupAdapter(mApplication, mActivityContext, mDiscussGroupListItems, 1);
        mGroupList.setAdapter(mAdapter);

        // First load of page 0; isAuto starts true, so it shows the progress dialog.
        getDiscussGroupFromNet();
    }

    /**
     * Loads page mPageIndex of groups matching strSearch and merges it into the shared lists like
     * getDiscussGroupFromNet. Unlike that method, a failure only shows a toast: it does not report
     * to the load-more container, does not end a pull refresh and never chains further pages.
     */
    private void searchGroup()
    {
        putAsyncTask(new AsyncTask<Void, Void, Msg>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                if (isAuto)
                {
                    startProgressDialog("正在加载...");
                }
            }

            @Override
            protected Msg doInBackground(Void... params)
            {
                Msg mMsg = new Msg();
                Map<String, String> data = new HashMap<>();
                data.put("pageIndex", String.valueOf(mPageIndex));
                data.put("pageSize", String.valueOf(mPageSize));
                // A key is always sent, as an empty string when there is no keyword.
                if (!strSearch.isEmpty())
                {
                    data.put("key", strSearch);
                }
                else
                {
                    data.put("key", "");
                }

                mMsg = new ApiModel().GetDiscussGroupListByPage(data);

                return mMsg;
            }

            @Override
            protected void onPostExecute(Msg result)
            {
                super.onPostExecute(result);
                // The dialog is stopped on every response, even when isAuto kept it from opening.
                stopProgressDialog();

                // Status 1 means result.msg holds a JSON array of groups; any other status leaves
                // the lists and mPageIndex as they were.
                if (result.status == 1)
                {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DiscussGroup>>()
                    {
                    }.getType();
                    mDiscussGroupsTempSearch = gson.fromJson(result.msg, type);

                    mDiscussGroupListItemsTempSearch.clear();

                    for (int i = 0; i < mDiscussGroupsTempSearch.size(); i++)
                    {
                        DiscussGroup groupinfo = mDiscussGroupsTempSearch.get(i);
                        DiscussGroupListItem item = new DiscussGroupListItem();

                        // Case type 0 rows show the patient's avatar, masked info and gender; any
                        // other type gets an empty avatar and the case title.
                        if (groupinfo.getCASETYPE() == 0)
                        {
                            item.setAvatar(groupinfo.getPATIENTINFO().getPIC());
                            // Only the first character of USERNAME is shown, followed by "**"; an
                            // empty name shows "**" alone. For
                            // example, a name starting with "A", gender "F" and age 40 give
                            // "A**,F,40".
                            item.setPatientInfo((TextUtils.isEmpty(groupinfo.getPATIENTINFO().getUSERNAME()) ? "" : groupinfo.getPATIENTINFO().getUSERNAME().substring(0, 1)) + "**" + "," + groupinfo.getPATIENTINFO().getGENDER() + "," + groupinfo.getPATIENTINFO().getAGE());
                            item.setGender(groupinfo.getPATIENTINFO().getGENDER());
                        }
                        else
                        {
                            item.setAvatar("");
                            item.setTitle(groupinfo.getCASEINFO().getTitle());
                        }
                        // The second line names the creator and the participant count, e.g.
                        // creator X with COUNT 3 reads "参与医生：X(等3位)".
                        item.setLatestMsg("参与医生：" + groupinfo.getCREATORNAME() + "(等" + groupinfo.getCOUNT() + "位)");
                        // The stored time is CREATETIME with 28800 subtracted.
                        item.setLatestTime(groupinfo.getCREATETIME() - 28800);
                        item.setTID(groupinfo.getTID());
                        // Every row is marked read regardless of server data.
                        item.setIsRead(1);
                        item.setisCor(groupinfo.isISCOR());
                        item.setCaseType(groupinfo.getCASETYPE());
                        item.setDocnbr(groupinfo.getCOUNT());

                        mDiscussGroupListItemsTempSearch.add(item);
                    }

                    // Page 0 replaces the lists; later pages append. For example, page 0 with 10
                    // groups leaves 10 rows and mPageIndex 1, then page 1 with 4 groups leaves 14
                    // rows and mPageIndex 2.
                    if (mPageIndex == 0)
                    {
                        mDiscussGroupListItems.clear();
                        mDiscussGroups.clear();
                    }

                    mDiscussGroups.addAll(mDiscussGroupsTempSearch);
                    mDiscussGroupListItems.addAll(mDiscussGroupListItemsTempSearch);
                    // The load-more container is given this page's row count and its index, not
                    // the total.
                    loadMoreListViewContainer.setResultSize(mDiscussGroupListItemsTempSearch.size(), mPageIndex);
                    mAdapter.refresh(mDiscussGroupListItems);

                    // The index advances only on success, so after a failure the same page is
                    // requested next time.
                    mPageIndex++;
                }
                else
                {
                    MyToast.showCustomErrorToast("操作失败");
                }

                // Restores the default so the next load started by the user shows a dialog again.
                if (!isAuto)
                {
                    isAuto = true;
                }
            }
        });
    }

    /**
     * 分页获取讨论组信息
     */
    private void getDiscussGroupFromNet()
    {
        putAsyncTask(new AsyncTask<Void, Void, Msg>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                if (isAuto)
                {
                    startProgressDialog("正在加载...");
                }
            }

            @Override
            protected Msg doInBackground(Void... params)
            {
                Msg mMsg = new Msg();
                Map<String, String> data = new HashMap<>();
                data.put("pageIndex", String.valueOf(mPageIndex));
                data.put("pageSize", String.valueOf(mPageSize));

                mMsg = new ApiModel().GetDiscussGroupListByPage(data);

                return mMsg;
            }

            @Override
            protected void onPostExecute(Msg result)
            {
                super.onPostExecute(result);
                stopProgressDialog();


                if (result.status == 1)
                {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<DiscussGroup>>()
                    {
                    }.getType();
                    // Gson builds a new list each time, so mDiscussGroupsTemp never keeps rows
                    // from an earlier page.
                    mDiscussGroupsTemp = gson.fromJson(result.msg, type);

                    mDiscussGroupListItemsTemp.clear();

                    for (int i = 0; i < mDiscussGroupsTemp.size(); i++)
                    {
                        DiscussGroup groupinfo = mDiscussGroupsTemp.get(i);
                        DiscussGroupListItem item = new DiscussGroupListItem();

                        if (groupinfo.getCASETYPE() == 0)
                        {
                            item.setAvatar(groupinfo.getPATIENTINFO().getPIC());
                            // Same masking as in searchGroup: first character of USERNAME, then
                            // "**", gender and age.
                            item.setPatientInfo((TextUtils.isEmpty(groupinfo.getPATIENTINFO().getUSERNAME()) ? "" : groupinfo.getPATIENTINFO().getUSERNAME().substring(0, 1)) + "**" + "," + groupinfo.getPATIENTINFO().getGENDER() + "," + groupinfo.getPATIENTINFO().getAGE());
                            item.setGender(groupinfo.getPATIENTINFO().getGENDER());
                        }
                        else
                        {
                            item.setAvatar("");
                            item.setTitle(groupinfo.getCASEINFO().getTitle());
                        }
                        item.setLatestMsg("参与医生：" + groupinfo.getCREATORNAME() + "(等" + groupinfo.getCOUNT() + "位)");
                        item.setLatestTime(groupinfo.getCREATETIME() - 28800);
                        item.setTID(groupinfo.getTID());
                        item.setIsRead(1);
                        item.setisCor(groupinfo.isISCOR());
                        item.setCaseType(groupinfo.getCASETYPE());
                        item.setDocnbr(groupinfo.getCOUNT());

                        mDiscussGroupListItemsTemp.add(item);
                    }

                    // As in searchGroup, page 0 clears both lists so a refresh or reload chain
                    // starts from empty.
                    if (mPageIndex == 0)
                    {
                        mDiscussGroupListItems.clear();
                        mDiscussGroups.clear();
                    }
                    mDiscussGroups.addAll(mDiscussGroupsTemp);
                    mDiscussGroupListItems.addAll(mDiscussGroupListItemsTemp);
                    loadMoreListViewContainer.setResultSize(mDiscussGroupListItemsTemp.size(), mPageIndex);
                    mAdapter.refresh(mDiscussGroupListItems);

                    mPageIndex++;

                    // Chains the next page while reloads remain. With mReloadPages 2 after page 0
                    // succeeds, it drops to 1 and requests page 1, then to 0 and requests page 2,
                    // then stops.
                    if (mReloadPages > 0)
                    {
                        mReloadPages--;
                        isAuto = false;
                        getDiscussGroupFromNet();
                    }
                }
                else
                {
                    // A failed page abandons the rest of any reload chain and passes the server's
                    // message to the load-more container.
                    mReloadPages = 0;
                    loadMoreListViewContainer.loadMoreError(result.msg);
                    MyToast.showCustomErrorToast("操作失败");
                }

                if (!isAuto)
                {
                    isAuto = true;
                }
                // Ends the pull-refresh animation after every response, success or failure.
                mPtrFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(final android.widget.AdapterView<?> parent, View view, int position, long id)
    {
        // The row id is used as the index into mDiscussGroupListItems.
        int pos = (int) id;
        DiscussGroupListItem item = mDiscussGroupListItems.get(pos);
        String mTID = item.getTID();
        DiscussGroup mGroupInfo = new DiscussGroup();

        // Finds the DiscussGroup with the row's TID; the loop does not stop, so the last match
        // wins, and with no match a new empty DiscussGroup is used.
        for (int i = 0; i < mDiscussGroups.size(); i++)
        {
            if (mDiscussGroups.get(i).getTID().equals(mTID))
            {
                mGroupInfo = mDiscussGroups.get(i);
            }
        }

        // Groups where isCor is true open the group chat; the rest open either the patient's info
        // or the topic screen, chosen by case type.
        if (item.isCor())
        {
            Intent intent = new Intent(mActivityContext, ChatForGroupActivity.class);
            Bundle bd = new Bundle();

            // Patient groups pass the patient, participant count, masked info built the same way
            // as the list rows, diagnosis, picture, name and the whole group, with mtype 0.
            if (item.getCaseType() == 0)
            {
                PatientListItem mPt = mGroupInfo.getPATIENTINFO();
                bd.putString("tid", mGroupInfo.getTID());
                bd.putSerializable("patient", mPt);
                bd.putInt("docnbr", mGroupInfo.getCOUNT());

                String ptinfo = (TextUtils.isEmpty(mPt.getUSERNAME()) ? "" : mPt.getUSERNAME().substring(0, 1)) + "**" + "," + mPt.getGENDER() + "," + mPt.getAGE();

                bd.putString("ptinfo", ptinfo);
                bd.putString("clinic", mPt.getCLINICALDIAGNOSIS());
                bd.putString("pic", mPt.getPIC());
                bd.putString("dname", mGroupInfo.getDNAME());
                bd.putSerializable("groupinfo", mGroupInfo);

                bd.putInt("mtype", 0);//1:代表病例，0代表病人
            }
            else
            {
                // Case groups pass only an empty picture, the name and the whole group, with mtype
                // 1.
                bd.putString("pic", "");
                bd.putString("dname", mGroupInfo.getDNAME());
                bd.putSerializable("groupinfo", mGroupInfo);

                bd.putInt("mtype", 1);//1:代表病例，0代表病人
            }


            intent.putExtras(bd);
            startActivity(intent);
        }
        else
        {
            if (item.getCaseType() == 0)//私有
            {
                // Type 0 opens the patient's basic info as private, with the patient id, TID,
                // group and mtype 1.
                Intent intent = new Intent(mActivityContext, PatientBasicInfoActivity.class);
                Bundle bd = new Bundle();

                bd.putBoolean("isPrivate", true);
                bd.putString("uid", mGroupInfo.getPATIENTID());
                bd.putInt("mtype", 1);
                bd.putString("mtid", mTID);
                bd.putSerializable("mgroupinfo", mGroupInfo);
                intent.putExtras(bd);

                startActivity(intent);
            }
            else
            {
                // Other types open CreateOwnTopicActivity with the case info as the topic and
                // isjoin true.
                Intent intent = new Intent(this, CreateOwnTopicActivity.class);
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

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // Only doc_new_group is handled, sending the same extras as the header button; any other
        // id does nothing.
        switch (v.getId())
        {
            case R.id.doc_new_group:
                Intent intent = new Intent(this, NewDiscussionActivity.class);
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

    @Override
    public void onResume()
    {
        super.onResume();

        // The community screen refreshes when any of the three flags is set and that activity
        // instance exists.
        if ((BaseApplication.getInstance().QuitGroup || mApplication.isNewJoin || mApplication.isNewDiscuss) && BaseApplication.getInstance().mCommunityActivity != null)
        {
            BaseApplication.getInstance().mCommunityActivity.refresh();
        }

        if (BaseApplication.getInstance().QuitGroup)
        {
            // This reloads as many pages as were loaded before, starting again from page 0. Page
            // 0's result clears both lists, and each later result appends and advances mPageIndex.
            // For example, with three pages loaded, page 0 is requested and each completed page
            // requests the next, so the list is rebuilt in page order.
            int oldPageIndex = mPageIndex;
            mPageIndex = 0;

            // If no page has loaded yet, only the index is reset. With three pages loaded,
            // mReloadPages becomes 2 and page 0 starts the chain.
            if (oldPageIndex > 0)
            {
                // This is set before the request so that none of the reloads opens a
                // progress dialog.
                isAuto = false;
                mReloadPages = oldPageIndex - 1;
                getDiscussGroupFromNet();
            }

            // Cleared so the next resume does not reload again.
            BaseApplication.getInstance().QuitGroup = false;
        }

        // A newly joined group triggers the same rebuild of all loaded pages from page 0.
        if (mApplication.isNewJoin)
        {
            int oldPageIndex = mPageIndex;
            mPageIndex = 0;

            if (oldPageIndex > 0)
            {
                isAuto = false;
                mReloadPages = oldPageIndex - 1;
                getDiscussGroupFromNet();
            }

            // Cleared on the BaseApplication instance so the next resume does not repeat the
            // rebuild.
            BaseApplication.getInstance().isNewJoin = false;
        }

        // A new discussion triggers the same rebuild; if an earlier flag already reset mPageIndex
        // to 0, this one finds no loaded pages and only resets the index.
        if (mApplication.isNewDiscuss)
        {
            int oldPageIndex = mPageIndex;
            mPageIndex = 0;

            if (oldPageIndex > 0)
            {
                isAuto = false;
                mReloadPages = oldPageIndex - 1;
                getDiscussGroupFromNet();
            }

            // Cleared so the next resume does not repeat the rebuild.
            BaseApplication.getInstance().isNewDiscuss = false;
        }
    }
}
