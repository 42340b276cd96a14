/*
 * Lists system notifications fetched from the server and opens one in SystemInfoDetailActivity
 * when tapped. init starts getDataFromNet, which shows a progress dialog, requests and parses the
 * list into mInfoList off the main thread, then shows an error mask, an empty-list mask or a new
 * SystemInfoListAdapter. Both masks call getDataFromNet again when tapped, so a retry follows the
 * same path. The click listener reads mInfoList by position, so it must be the same list the
 * adapter was given.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.SystemInfoListAdapter;
import com.dranefen.doctor.android.entity.SystemInfoListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemInfoActivity extends BaseActivity {
    private ListView mLvList;
    private SystemInfoListAdapter mAdapter;
    /**
     * Replaced by the parsed response on a background thread and read on the main thread in
     * onPostExecute and the click listener; set to an empty list rather than null when parsing
     * yields nothing.
     */
    private List<SystemInfoListItem> mInfoList = new ArrayList<SystemInfoListItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_systeminfo);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mLvList = (ListView) findViewById(R.id.list);

    }

    @Override
    protected void initEvents() {
        super.initEvents();

        mLvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SystemInfoActivity.this, SystemInfoDetailActivity.class);
                // The extras use the keys title and content, which SystemInfoDetailActivity reads
                // back in loadData.
                intent.putExtra("title", mInfoList.get(position).getTitle());
                intent.putExtra("content", mInfoList.get(position).getContent());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("系统通知");
        mLayoutHeader.setBackArrow();

        getDataFromNet();
    }

    /**
     * 从网络获取数据
     */
    private void getDataFromNet() {
        putAsyncTask(new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg msg = new Msg();
                Map<String, String> data = new HashMap<String, String>();
                msg = new ApiModel().getSystemInfo(data);

                // Parsing happens only for status 1 and on the background thread, so the main
                // thread receives a ready list.
                if (1 == msg.status) {
                    Type type = new TypeToken<List<SystemInfoListItem>>() {
                    }.getType();
                    try {
                        mInfoList = new Gson().fromJson(msg.msg, type);
                        if (mInfoList == null) {
                            // An empty body parses to null; replacing it with an empty list keeps
                            // mInfoList.size() in onPostExecute from throwing and leads to the
                            // no-notice mask.
                            mInfoList = new ArrayList<SystemInfoListItem>();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure is turned into status 0 with its own message, so it
                        // shows the same retry mask as a failed request.
                        msg.status = 0;
                        msg.msg = "数据读取错误";
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                // Only status 0 counts as failure here; any other status takes the success path,
                // and if parsing was skipped because the status was not 1, whatever mInfoList held
                // before is shown.
                if (0 == result.status) {
                    showLoadingErrorMask("加载失败啦\n轻点屏幕重新加载").setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The mask is hidden before reloading so the progress dialog
                                    // and the new result are not covered by it.
                                    hideLoadingErrorMask();
                                    getDataFromNet();
                                }
                            });
                } else {
                    if (mInfoList.size() == 0) {
                        showLoadingErrorMask("暂时没有系统通知~\n轻点屏幕刷新").setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        hideLoadingErrorMask();
                                        getDataFromNet();
                                    }
                                });
                    } else {
                        // A new adapter is built over mInfoList on each load, so positions in the
                        // click listener match the rows shown.
                        mAdapter = new SystemInfoListAdapter(mApplication, mActivityContext, mInfoList);
                        mLvList.setAdapter(mAdapter);
                    }
                }
            }

        });
    }
}
