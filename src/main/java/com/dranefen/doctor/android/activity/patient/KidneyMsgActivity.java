/*
 * Lists the push-delivered messages held in the application's mKidneyMsg_Infos. While this screen
 * is open it registers itself on the application, so an incoming push can call refreshData
 * directly. refreshData sets the unread counter to zero, reloads the adapter from the shared list,
 * switches the empty view, selects the last row and asks the main tab and the chat list fragment
 * to redraw their badges. onDestroy removes the registration.
 */
package com.dranefen.doctor.android.activity.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.KidneyMsgAdapter;

/**
 * 肾医消息列表, 内容来自推送 (BaseApplication.mKidneyMsg_Infos)
 */
public class KidneyMsgActivity extends BaseActivity {
	private ListView mListView;
	private TextView mEmpty;
	private KidneyMsgAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_kidney_msg);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mListView = (ListView) findViewById(R.id.kidney_msg_list);
		mEmpty = (TextView) findViewById(R.id.kidney_msg_empty);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("肾医消息");
		mLayoutHeader.setBackArrow();
		// 打开时推送只刷新列表, 不再计未读
		mApplication.mKidneyMsgActivity = this;
		mAdapter = new KidneyMsgAdapter(mApplication, mActivityContext, mApplication.mKidneyMsg_Infos);
		mListView.setAdapter(mAdapter);
		refreshData();
	}

	public void refreshData() {
		// The counter is zeroed before the other screens are notified, so their badges redraw with
		// 0 while this list is on screen.
		mApplication.mNewTZCount = 0;
		mAdapter.refresh(mApplication.mKidneyMsg_Infos);
		// The empty text shows only when the shared list has no entries.
		mEmpty.setVisibility(mApplication.mKidneyMsg_Infos.size() > 0 ? View.GONE : View.VISIBLE);
		// Selects the last row (count minus 1), so the list scrolls to the bottom.
		mListView.setSelection(mAdapter.getCount() - 1);
		// Either screen may not exist yet, so each is called only if it has registered on the
		// application.
		if (mApplication.mMainTabActivity != null) {
			mApplication.mMainTabActivity.refresh();
		}
		if (mApplication.mPatientChatListFragment != null) {
			mApplication.mPatientChatListFragment.refreshNotice();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field stops the application from holding a destroyed screen, and later
		// pushes go back to being counted as unread.
		BaseApplication.getInstance().mKidneyMsgActivity = null;
	}
}
