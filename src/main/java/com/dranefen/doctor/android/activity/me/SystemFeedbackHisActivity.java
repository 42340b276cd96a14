/*
 * Shows the user's feedback history as a pull-to-refresh list. init binds a SimpleAdapter to the
 * shared data list and starts an automatic refresh 150 ms later. The refresh handler calls
 * getMyColsByPage, which fetches the list off the main thread, parses the JSON with Gson and hands
 * it to initData. initData rebuilds the rows in place and notifies the adapter, and each refresh
 * ends with refreshComplete whether or not the call succeeded. initViews has to run before
 * initEvents and init, since both use the views it looks up.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SystemFeedbackHisActivity extends BaseActivity {
    private PtrClassicFrameLayout mPtrFrameLayout;
    private LoadMoreListViewContainer loadMoreListViewContainer;

    private ListView listCols;

    /**
     * Parsed feedback entries from the latest successful response; replaced whole on each refresh
     * and read by initData.
     */
    private List<FeedbackInfo> feedbackInfos=new ArrayList<>();
    private SimpleAdapter adapter;
    /**
     * Row maps backing the SimpleAdapter; the adapter holds this same list, so it is cleared and
     * refilled in place rather than reassigned, otherwise the list view would keep showing the old
     * rows.
     */
    private List<Map<String,Object>> data=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place for whatever the base
        // class does during creation.
        setContentView(R.layout.activity_system_feedback_his);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        super.initViews();
        mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        loadMoreListViewContainer.useDefaultHeader();
        listCols = (ListView) findViewById(android.R.id.list);

    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // 刷新监听器
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the ListView rather than the passed content view, so a pull starts a
                // refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listCols, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 刷新获取全部数据
                getMyColsByPage();
            }
        });
        // 加载更多监听器
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMores(LoadMoreContainer loadMoreContainer) {
            }
        });
    }

    @Override
    protected void init() {
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setHeaderTitle("反馈历史");

        // Keys date, feedback and reply are bound by position to the three text views of the item
        // layout; they must match the keys written in initData.
        adapter=new SimpleAdapter(this,data,R.layout.activity_system_feedback_his_item,new String[]{"date","feedback","reply"},new int[]{R.id.txtDate,R.id.txtFeedback,R.id.txtReply});
        listCols.setAdapter(adapter);

        // Posted through the frame with a 150 ms delay so the first refresh starts after the views
        // are attached; autoRefresh then reaches onRefreshBegin, which loads the data.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(true);
            }
        }, 150);
    }

    private void getMyColsByPage() {
        // Runs on a newly created cached thread pool rather than through putAsyncTask.
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... voids) {
                Msg msg=new Msg();
                // A local empty map, separate from the adapter's data field, sent as the request
                // parameters.
                Map<String,String> data=new HashMap<>();
                msg=new ApiModel().GetFeedbackList(data);
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // Only status 1 counts as success; any other value shows result.msg as the error
                // text.
                if(result.status==1) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<FeedbackInfo>>(){}.getType();
                    // Gson returns null for an empty response body, so the null check below keeps
                    // initData from running on it.
                    feedbackInfos = gson.fromJson(result.msg, type);

                    if (feedbackInfos != null && feedbackInfos.size() >= 0) {
                        initData();
                        // The first argument to setResultSize is 0 for an empty list and 1
                        // otherwise.
                        if (feedbackInfos.size() <= 0) {
                            loadMoreListViewContainer.setResultSize(0, 0);
                        } else {
                            loadMoreListViewContainer.setResultSize(1, 0);
                        }
                    }
                }else{
                    loadMoreListViewContainer.loadMoreError(result.msg);
                    MyToast.showError(result.msg,mActivityContext);
                }
                // Runs on success and failure alike, ending the refresh state started by
                // autoRefresh or by a user pull.
                mPtrFrameLayout.refreshComplete();
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void initData() {
        data.clear();
        for(FeedbackInfo info:feedbackInfos){
            Map<String,Object> m=new HashMap<>();
            // Multiplying by 1000L makes the product a long, so a value of 1500000000 becomes
            // 1500000000000 without int overflow before it is formatted.
            m.put("date", Time.long2ShortStrCHN(info.getDate() * 1000L));
            m.put("feedback",info.getFeedback());
            m.put("reply",info.getReply());
            data.add(m);
        }
        // Needed because the list was changed in place; the adapter does not notice on its own.
        adapter.notifyDataSetChanged();
    }
}
