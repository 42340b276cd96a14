/*
 * Tool tab page. It inflates its layout, binds three clickable rows, and in onClick opens the
 * formula list, literature help or PGGJ screen for the row that was tapped.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.TabItemActivity;

/**
 * 工具
 */
public class ToolActivity extends TabItemActivity implements View.OnClickListener {

	private RelativeLayout mFormulaLayout;// 医学计算公式
	private RelativeLayout mLiteratureLayout;// 文献求助
	private RelativeLayout mPggjLayout;// 急性肾损伤鉴别诊断

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tool);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mFormulaLayout = (RelativeLayout) findViewById(R.id.tool_gs);
		mLiteratureLayout = (RelativeLayout) findViewById(R.id.tool_wxqz);
		mPggjLayout = (RelativeLayout) findViewById(R.id.tool_pggj);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mFormulaLayout.setOnClickListener(this);
		mLiteratureLayout.setOnClickListener(this);
		mPggjLayout.setOnClickListener(this);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("工具");
	}

	@Override
	public void onClick(View v) {
		// Clicks from views whose ids are not listed fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.tool_gs:
			startActivity(ToolFormulaListActivity.class);
			break;
		case R.id.tool_wxqz:
			startActivity(LiteratureHelpActivity.class);
			break;
		case R.id.tool_pggj:
			startActivity(PGGJActivity.class);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the parent activity that hosts this tab, so back and other keys are
		// handled there and not by this page.
		return getParent().onKeyDown(keyCode, event);
	}
}
