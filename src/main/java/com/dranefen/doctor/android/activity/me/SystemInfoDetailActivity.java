/*
 * Shows the title and content of one system notification, taken from the extras SystemInfoActivity
 * passes when a list item is tapped.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;

public class SystemInfoDetailActivity extends BaseActivity {
    private String mTitle;
    private String mContent;
    private TextView mTvTitle;
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_systeminfo_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvTitle = (TextView) findViewById(R.id.title);
        mTvContent = (TextView) findViewById(R.id.content);

    }

    @Override
    protected void initEvents() {
        super.initEvents();
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("系统通知");
        mLayoutHeader.setBackArrow();

        loadData();
    }

    private void loadData() {
        // getStringExtra returns null when a key is absent, for example when this screen is opened
        // without these extras.
        mTitle = getIntent().getStringExtra("title");
        mContent = getIntent().getStringExtra("content");

        mTvContent.setText(mContent);
        mTvTitle.setText(mTitle);
    }
}
