/*
 * Hosts two invitation lists, received and sent, in a pager driven by two tab buttons. Tapping a
 * tab moves the pager, and the pager's page-change callback then marks the matching tab as
 * selected, so both paths end in the same selection state. The activity and its two fragments are
 * registered on the application object for the life of the screen. Every stop writes both lists to
 * their files, and onDestroy drops the references.
 */
package com.dranefen.doctor.android.activity.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.ViewPagerAdapter;
import com.dranefen.doctor.android.labcheck.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyInviteMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "InviteMessageActivity";

	private NoScrollViewPager mVpContent;

	private Button mInviteTabReceive;
	private Button mInviteTabSend;

	private MyReceiveInviteFragment mReceiveInviteFragment;
	private MySendInviteFragment mSendInviteFragment;

	public List<BaseFragment> fragments;

	public MyInviteMessageActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the layout is already in place when
		// the base class's onCreate runs.
		setContentView(R.layout.activity_invitemessage);
		super.onCreate(savedInstanceState);

		// Registers this activity on the application object while it is running. onDestroy clears
		// the reference again.
		mApplication.mInviteMessageActivity = this;
		// Opening this screen resets the application's invite notice count to zero.
		mApplication.mInviteNoticeCount = 0;

	}

	@Override
	protected void initViews() {
		super.initViews();

		mVpContent = (NoScrollViewPager) findViewById(R.id.doc_invite_msg_content);

		mInviteTabReceive = (Button) findViewById(R.id.community_tab_receive);
		mInviteTabSend = (Button) findViewById(R.id.community_tab_send);

	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mInviteTabReceive.setOnClickListener(this);
		mInviteTabSend.setOnClickListener(this);

	}

	/**
	 * Maps a pager index to tab selection: 0 is the received tab and 1 the sent tab. Any other
	 * index leaves both buttons unchanged.
	 */
	private void setCurrentPage(int current) {
		if (current == 0) {
			mInviteTabReceive.setSelected(true);
			mInviteTabSend.setSelected(false);
		} else if (current == 1) {
			mInviteTabReceive.setSelected(false);
			mInviteTabSend.setSelected(true);
		}
	}

	@Override
	protected void init() {
		super.init();

		mLayoutHeader.setHeaderTitle("邀请记录");
		mLayoutHeader.setBackArrow();

		fragments = new ArrayList<BaseFragment>();
		fragments.clear();
		// The activity is passed as both the Activity and the Context argument. These fresh
		// instances are only fallbacks and are replaced below by any restored ones.
		mReceiveInviteFragment = new MyReceiveInviteFragment(mApplication, this, this);
		mSendInviteFragment = new MySendInviteFragment(mApplication, this, this);
		// Rebuilt after a turn, the pager shows the pages that the fragment manager restored, so
		// those are the ones that onStop saves.
		if (getSupportFragmentManager().getFragments() != null) {
			for (Fragment restored : getSupportFragmentManager().getFragments()) {
				if (restored instanceof MyReceiveInviteFragment) mReceiveInviteFragment = (MyReceiveInviteFragment) restored;
				if (restored instanceof MySendInviteFragment) mSendInviteFragment = (MySendInviteFragment) restored;
			}
		}

		// List order fixes the page indices: received is page 0 and sent is page 1, which onClick
		// and setCurrentPage rely on.
		fragments.add(mReceiveInviteFragment);
		fragments.add(mSendInviteFragment);

		// A limit of 2 covers both pages, so neither fragment's view is torn down while the other
		// is shown.
		mVpContent.setOffscreenPageLimit(2);

		mVpContent.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));

		mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				setCurrentPage(page);
			}

		});

		// The listener reports only later page changes, so the first tab is marked here to match
		// the initial page 0.
		mInviteTabReceive.setSelected(true);
		mInviteTabSend.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.community_tab_receive:
			// Smooth-scrolls to the page. The tab highlight follows through onPageSelected, not
			// here.
			mVpContent.setCurrentItem(0, true);
			break;

		case R.id.community_tab_send:
			mVpContent.setCurrentItem(1, true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();

		// Both lists are written back to their files on every stop. The screen may come back, so
		// the application-level references stay until it is destroyed.
		mReceiveInviteFragment.saveData();
		mSendInviteFragment.saveData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing these stops the application object from keeping the destroyed screen and its
		// fragments.
		mApplication.mMyReceiveInviteFragment = null;
		mApplication.mMySendInviteFragment = null;
		mApplication.mInviteMessageActivity = null;
	}
}
