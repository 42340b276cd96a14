/*
 * Shows a paged list of recommended doctors and fetches each page on a background task. init binds
 * the adapter to mDocList and starts the first fetch, and the pull-to-refresh and load-more
 * handlers fetch again through getDataFromNet. A successful response is parsed into FriendListItem
 * rows, each tagged with a first letter. The rows replace the list on page 0 and are appended on
 * later pages, then go to the adapter before mPageIndex advances. isAuto decides whether the
 * progress dialog shows, and it is set back to true after every response.
 */
package com.dranefen.doctor.android.activity.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.FriendListItem;
import com.dranefen.doctor.android.entity.PushMsg;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendFragment extends BaseFragment {

    private ListView mDocListView;
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private DocMaybeKnowAdapter mAdapter;
    private EditText mSearchEditText;
    private LinearLayout mSearchMoreLayout, mSearchContactsLayout;

    private List<FriendListItem> mDocList = new ArrayList<FriendListItem>();
    /**
     * Holds only the page parsed from the latest successful response. Each parse replaces it, and
     * its rows are then appended to mDocList, which is the list the adapter shows.
     */
    private List<FriendListItem> mDocListTempLoad = new ArrayList<FriendListItem>();
    /**
     * 这一次加载的页码，每次加载成功后递增1，刷新时重置为0
     */
    private int mPageIndex = 0;
    /**
     * 页大小
     */
    private int mPageSize = 10;
    /**
     * Stays true for fetches not started by a gesture, so only those show the progress dialog. The
     * refresh and load-more handlers set it to false, and onPostExecute sets it back to true.
     */
    private boolean isAuto = true;

    public AddFriendFragment() {
        super();
    }

    public AddFriendFragment(BaseApplication mApplication, Activity mActivity,
                             Context mContext) {
        super(mApplication, mActivity, mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_addfriend, container, false);
        // Stores this instance on the application singleton. Each new view creation overwrites the
        // previous reference.
        BaseApplication.getInstance().mAddFriendFragment = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();
        mDocListView = (ListView) findViewById(R.id.may_know_list);
        mSearchMoreLayout = (LinearLayout) findViewById(R.id.fragment_addfriend_search_more_layout);
        mSearchContactsLayout = (LinearLayout) findViewById(R.id.fragment_addfriend_search_contacts_layout);
        mSearchEditText = (EditText) findViewById(R.id.fragment_addfriend_search);
    }

    @Override
    protected void initEvents() {
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarting at page 0 makes the next successful response replace the list instead
                // of appending to it. The old rows stay visible until then, and they remain if the
                // request fails.
                mPageIndex = 0;
                isAuto = false;
                getDataFromNet();

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // The check uses the list view itself, not the content argument, so whether a pull
                // can start a refresh depends on the list's own scroll position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mDocListView, header);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMores(LoadMoreContainer loadMoreContainer) {
                // There is no page reset here because mPageIndex already points one past the last
                // page loaded. For example, after pages 0 and 1 it is 2, so this request asks for
                // the next page.
                isAuto = false;
                getDataFromNet();
            }
        });

        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AllDoctorActivity.class);
            }
        });
        mSearchMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AddDoctorActivity.class);
            }
        });
        mSearchContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ContactsActivity.class);
            }
        });
    }

    @Override
    protected void init() {
        // The adapter is built over mDocList itself, and later fetches clear and extend that same
        // list before calling refresh.
        mAdapter = new DocMaybeKnowAdapter(mApplication, mContext, mDocList);
        mDocListView.setAdapter(mAdapter);
        getDataFromNet();
    }

    private void getDataFromNet() {

        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            protected void onPreExecute() {
                super.onPreExecute();
                if (isAuto) {
                    startProgressDialog("正在加载...");
                }
                // Reloads the current user's cached sent-message list into
                // mApplication.mySendList, for example from the file "42_mysendlist" for user ID
                // 42. If the read returns null the field keeps its value, and malformed JSON only
                // prints a stack trace.
                String tempFileName = BaseApplication.getInstance().mCurrentUser.getUSERID() + "_mysendlist";
                String tempstr = FileUtils.readTxtFile(mContext, tempFileName);
                if (tempstr != null) {
                    Type mtype = new TypeToken<List<PushMsg>>() {
                    }.getType();
                    try {
                        mApplication.mySendList = new Gson().fromJson(tempstr, mtype);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> map = new HashMap<String, String>();
                // Both paging values are sent as strings. With mPageSize 10, the third successive
                // request after a refresh or the first load sends pageIndex 2.
                map.put("pageIndex", String.valueOf(mPageIndex));
                map.put("pageSize", String.valueOf(mPageSize));
                ApiModel apiModel = new ApiModel();
                msg = apiModel.GetRecommendDoctorList(map);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                // Status 1 counts as success, and result.msg then holds the JSON array of rows.
                // Otherwise result.msg is the error text shown to the user.
                if (result.status == 1) {
                    Gson mGson = new Gson();
                    Type type = new TypeToken<List<FriendListItem>>() {
                    }.getType();
                    mDocListTempLoad = mGson.fromJson(result.msg, type);
                    for (int i = 0; i < mDocListTempLoad.size(); i++) {
                        FriendListItem mtemp1 = mDocListTempLoad.get(i);
                        mDocListTempLoad.get(i).setFIRSTLETTER(GetFirstLetter.getPinYinHeadChar(mtemp1.getUserName()));
                    }
                    // The list is cleared only after a successful page-0 response, so a refresh
                    // replaces the rows while later pages append. For example, 10 rows and then 4
                    // more give 14, and a refresh returning 10 gives 10 again.
                    if (mPageIndex == 0) {
                        mDocList.clear();
                    }
                    mDocList.addAll(mDocListTempLoad);
                    loadMoreListViewContainer.setResultSize(mDocListTempLoad.size(), mPageIndex);
                    mAdapter.refresh(mDocList);
                    // The page counter advances only on success, so after a failure the next
                    // load-more asks for the same page again.
                    mPageIndex++;
                } else {
                    //异常，显示加载出错 & 点击重试
                    loadMoreListViewContainer.loadMoreError(result.msg);
                    MyToast.showCustomErrorToast(result.msg);
                }
                // This runs on both branches, so the pull-to-refresh header is released whether or
                // not the request succeeded.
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
        Log.e("AddFriendFragment", "onResume");
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
