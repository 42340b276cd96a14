/*
 * Lists medical news articles with pull-to-refresh and load-more paging. On start, init shows the
 * list cached in the file "artical_new" and then starts an automatic refresh after 150 ms. A
 * refresh resets the page counter `time` to 0, and both refresh and load-more call initData, which
 * fetches page `time` in the background and merges it into mArticalList. Tapping an article opens
 * SystemHelpActivity with request code 1, and the returned article's heat and read flag are copied
 * back into the matching entry. The three header buttons open DiscoverySubActivity with type 0, 1
 * or 2.
 */
package com.dranefen.doctor.android.activity.discovery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.HandyTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>标题：医学资讯</p>
 */

public class DiscoveryActivity extends BaseActivity implements View.OnClickListener {

    private HandyTextView mNews;
    private HandyTextView mMedical;
    private HandyTextView mQA;
    private ListView mArticalListView;
    private PtrClassicFrameLayout mPtrFrameLayout;

    private List<ArticltCollection> mArticalList = new ArrayList<ArticltCollection>();
    private DiscoveryArticalAdapter mAdapter;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private List<ArticltCollection> mArticalListTempLoad = new ArrayList<ArticltCollection>();
    private ArticltCollection selectArticlt;// 选中的条目
    private int time = 0;// 页码
    private int mPageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so anything that onCreate does with the
        // content view already sees this layout.
        setContentView(R.layout.activity_discovery);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mNews = (HandyTextView) findViewById(R.id.discovery_news);
        mMedical = (HandyTextView) findViewById(R.id.discovery_medical);
        mQA = (HandyTextView) findViewById(R.id.discovery_qa);
        mArticalListView = (ListView) findViewById(R.id.discovery_artical_list);
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the article list cannot scroll any further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mArticalListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With the counter at 0, initData asks for the first page, and onPostExecute takes
                // its replace branch.
                time = 0;
                initData();
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMores(LoadMoreContainer loadMoreContainer) {
                // Load-more reuses the current counter, which onPostExecute advanced after the
                // last page that loaded successfully.
                initData();
            }
        });
        mNews.setOnClickListener(this);
        mMedical.setOnClickListener(this);
        mQA.setOnClickListener(this);

        //列表点击
        mArticalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectArticlt = (ArticltCollection) parent.getItemAtPosition(position);
                Intent intent = new Intent(mActivityContext, SystemHelpActivity.class);
                intent.putExtra("TYPE", "ARTICLE");
                intent.putExtra("URL", selectArticlt);
                // Request code 1 is the only code that onActivityResult handles.
                startActivityForResult(intent, 1);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if (resultCode == RESULT_OK){
                    ArticltCollection articltCollection = (ArticltCollection) data.getSerializableExtra("artical");
                    String mCID = articltCollection.getCID();

                    // The loop matches by CID and updates only the first match. If the list holds
                    // a, b and c and b comes back, only b gets the new HEAT and is marked read
                    // before the adapter redraws.
                    for (int i = 0; i < mArticalList.size(); i++){
                        if (mArticalList.get(i).getCID().equals(mCID)){
                            mArticalList.get(i).setHEAT(articltCollection.getHEAT());
                            mArticalList.get(i).setISREAD(true);
                            break;
                        }
                    }
                    if (mAdapter != null){
                        mAdapter.refresh(mArticalList);
                    }
                }
                break;
        }
    }
    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("医学资讯");
        mLayoutHeader.setBackArrow();
        //缓存
        String jsonStr1 = FileUtils.readTxtFile(mActivityContext, "artical_new");
        mArticalList = new ArrayList<ArticltCollection>();
        // The code falls back to an empty list when the file is absent, when parsing throws, or
        // when Gson yields null, so the adapter is never built on null.
        if (jsonStr1 != null) {
            Type type = new TypeToken<List<ArticltCollection>>() {
            }.getType();
            try {
                mArticalList = new Gson().fromJson(jsonStr1, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mArticalList == null) {
            mArticalList = new ArrayList<ArticltCollection>();
        }
        mAdapter = new DiscoveryArticalAdapter(mApplication, mActivityContext, mArticalList);
        // Cached entries go through setReadArticleBg here, just as each fetched page does in
        // onPostExecute.
        Case.setReadArticleBg(mArticalList);
        mArticalListView.setAdapter(mAdapter);
        // autoRefresh puts the frame into its refreshing state, which calls onRefreshBegin and
        // reloads page 0 over the cached list.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discovery_news:
                handleClick(0);
                break;
            case R.id.discovery_medical:
                handleClick(1);
                break;
            case R.id.discovery_qa:
                handleClick(2);
                break;

            default:
                break;
        }
    }

    /**
     * The type index reaches DiscoverySubActivity under the bundle key "type".
     */
    private void handleClick(int type) {
        Intent intent = new Intent(this, DiscoverySubActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 分页加载资讯列表
     *
     */
    private void initData() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();

                Map<String, String> data = new HashMap<String, String>();
                // The page index is 0-based with 10 per page, so the third load after a refresh
                // sends pageIndex=2.
                data.put("pageIndex", String.valueOf(time));
                data.put("pageSize", String.valueOf(mPageSize));


                msg = new ApiModel().GetInfoNewsListByPage(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                if (result.status == 1) {
                    Gson gson = new Gson();

                    Type type = new TypeToken<List<ArticltCollection>>() {
                    }.getType();
                    mArticalListTempLoad = gson.fromJson(result.msg, type);
                    // The first page replaces everything: the list is cleared, and the raw page is
                    // stored on the application and written to the cache. This write happens
                    // before setReadArticleBg runs on these entries.
                    if (time == 0) {
                        mArticalList.clear();
                        mApplication.mArticltCollections = mArticalListTempLoad;
                        String content = new Gson().toJson(mApplication.mArticltCollections);
                        FileUtils.writeTxtFile(mActivityContext, "artical_new", content);
                    }
                    // Fetched entries that equal any entry already shown are dropped. If a page
                    // returns 10 items and 2 are already listed, 8 are appended, and 8 is the
                    // count passed to setResultSize.
                    List<ArticltCollection> tempremove = new ArrayList<ArticltCollection>();
                    for (int i = 0; i < mArticalListTempLoad.size(); i++) {
                        for (int j = 0; j < mArticalList.size(); j++) {
                            if (mArticalList.get(j).equals(mArticalListTempLoad.get(i))) {
                                tempremove.add(mArticalListTempLoad.get(i));
                                break;
                            }
                        }
                    }
                    mArticalListTempLoad.removeAll(tempremove);
                    Case.setReadArticleBg(mArticalListTempLoad);
                    mArticalList.addAll(mArticalListTempLoad);
                    loadMoreListViewContainer.setResultSize(mArticalListTempLoad.size(), time);
                    mAdapter.refresh(mArticalList);
                    // The counter advances only on success, so after an error the next load-more
                    // asks for the same page again.
                    time++;
                } else {
                    loadMoreListViewContainer.loadMoreError(result.msg);
                    MyToast.showCustomErrorToast(result.msg);
                }
                // The pull indicator is ended in both the success and the error branch.
                mPtrFrameLayout.refreshComplete();
            }

        });
    }
}
