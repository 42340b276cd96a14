/*
 * Shows the blood pressure trend by putting a BPDrawFragment, built with the intent's uid, into
 * the content container.
 */
package com.dranefen.doctor.android.labcheck;

import android.os.Bundle;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.labcheck_new.BPDrawFragment;

/**
 * 血压趋势图, 参数 uid 为患者ID
 */
public class BpChartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bp_chart);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("血压趋势图");
		mLayoutHeader.setBackArrow();
		// The fragment is added only when none is present, so a recreated activity whose fragment
		// was restored does not get a second one.
		if (getSupportFragmentManager().findFragmentById(R.id.bp_chart_content) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.bp_chart_content,
							new BPDrawFragment(mApplication, mActivityContext, getIntent().getStringExtra("uid")))
					.commit();
		}
	}
}
