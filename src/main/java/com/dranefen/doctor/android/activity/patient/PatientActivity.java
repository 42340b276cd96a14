/*
 * Hosts a two-page patient screen: a chat-list page and an all-patients page held in a
 * NoScrollViewPager, switched by two tab buttons. setCurrentPage keeps the tabs' selected state in
 * step with the pager. init builds both fragments and the adapter. The page-change listener
 * refreshes the chat list on every visit to page 0 but loads the full list from the network only
 * on the first visit to page 1. The header's right button opens a lazily built popup for creating,
 * adding or downloading patients, chat-setting callbacks from the base class are passed on to the
 * fragments, and both fragments save their data in onStop.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.ChatSettingNotifyBaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.newpatient.NewPatientActivity;
import com.dranefen.doctor.android.adapter.ViewPagerAdapter;
import com.dranefen.doctor.android.labcheck.NoScrollViewPager;
import com.dranefen.doctor.android.model.ChatSettingController;
import com.dranefen.doctor.android.popupwindow.PatientMenuPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class PatientActivity extends ChatSettingNotifyBaseActivity implements View.OnClickListener {

	private static final String TAG = PatientActivity.class.getSimpleName();
	private NoScrollViewPager mVpContent;
	private Button mPatientTabChat;
	private Button mPatientTabAll;
	/**
	 * Page order matters: index 0 is the chat list and index 1 the all-patients list, matching the
	 * tab ids in onClick and the 0/else test in setCurrentPage.
	 */
	public  List<BaseFragment> fragments;
	private PatientChatListFragment mPatientChatListFragment;
	private PatientAllFragment mPatientAllFragment;
	private PatientMenuPopupWindow mPopMenu = null;
	/**
	 * Cleared after the first selection of page 1, so getPtFromNet is triggered from the listener
	 * at most once per activity instance.
	 */
	private boolean isFirst=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so any view lookup made during base
		// setup already finds this layout's views.
		setContentView(R.layout.activity_patient);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mVpContent = (NoScrollViewPager) findViewById(R.id.patient_content);
		mPatientTabChat = (Button) findViewById(R.id.patient_tab_chat);
		mPatientTabAll = (Button) findViewById(R.id.patient_tab_all);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mPatientTabAll.setOnClickListener(this);
		mPatientTabChat.setOnClickListener(this);
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup, 130 dp wide, and its item listener are created on the first tap and
				// reused afterwards; every tap shows it below the header button, offset 10 px
				// right and 25 px down.
				if (mPopMenu == null) {
					mPopMenu = new PatientMenuPopupWindow(mActivityContext,
							dp2px(130), LayoutParams.WRAP_CONTENT);
					mPopMenu.setOnPatientPopupItemClickListner(new PatientMenuPopupWindow.OnPatientPopupItemClickListner() {

						@Override
						public void onCreatePatient(View v) {
							Intent intent = new Intent(PatientActivity.this, NewPatientActivity.class);
							startActivity(intent);
						}

						@Override
						public void onAdd(View v) {
							// Adding a patient is allowed only when AUTHSTATE is 1; -1 (not
							// verified) and 0 (verification in progress) each show an explanatory
							// toast, and any other value does nothing.
							if (mApplication.mCurrentUser.getAUTHSTATE() == 1) {
								Intent intent = new Intent(PatientActivity.this,
										AddPatientActivity.class);
								startActivity(intent);
							} else if(mApplication.mCurrentUser.getAUTHSTATE()==-1){
								MyToast.showCustomToast("您的账户尚未认证，故不能进行添加患者操作，请去个人中心，点击右上角进行医生认证。");
							} else if(mApplication.mCurrentUser.getAUTHSTATE()==0){
								MyToast.showCustomToast("您的账户正在认证中，请稍等。认证成功后，系统会自动发短信到您的手机中，请注意查收！");
							}
						}
						
						@Override
						public void onDown(View v) {
							// The application-wide download flag is set before the list screen is
							// started.
							BaseApplication.getInstance().setISDOWNLOAD(true);
							Intent intent = new Intent(PatientActivity.this, PatientListForDownloadActivity.class);
							startActivity(intent);
						}

					});
				}
				mPopMenu.showAsDropDown(mLayoutHeader.getRightBtn(), 10, 25);
			}
		});
	}

	/**
	 * Any position other than 0 selects the all-patients tab, so this mapping holds only while the
	 * pager has exactly two pages.
	 */
	private void setCurrentPage(int current) {
		if (current == 0) {
			mPatientTabChat.setSelected(true);
			mPatientTabAll.setSelected(false);
		} else {
			mPatientTabChat.setSelected(false);
			mPatientTabAll.setSelected(true);
		}
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("我的患者");
		mLayoutHeader.setMenuMoreIcon();
		fragments = new ArrayList<BaseFragment>();
		fragments.clear();
		mPatientAllFragment = new PatientAllFragment(this.mApplication, this,
				this.mActivityContext);
		mPatientChatListFragment = new PatientChatListFragment(this.mApplication, PatientActivity.this,
				this.mActivityContext);
		fragments.add(mPatientChatListFragment);
		fragments.add(mPatientAllFragment);
		// With two pages and an offscreen limit of 1, the unselected page is kept alive beside the
		// selected one.
		mVpContent.setOffscreenPageLimit(1);
		mVpContent.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),
				fragments));
		mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurrentPage(position);
				if(position==0){
					// The chat list is refreshed on every selection of page 0, not just the first.
					mPatientChatListFragment.refreshData();
				}else if(position==1&&isFirst){
					// the full patient list is only loaded the first time its tab is shown
					mPatientAllFragment.isCurrent=true;
					mPatientAllFragment.isAuto=true;
					mPatientAllFragment.isLoading=false;
					mPatientAllFragment.getPtFromNet();
					isFirst=false;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The listener was attached after the adapter and does not fire for the starting page 0,
		// so the initial tab state is set directly.
		mPatientTabChat.setSelected(true);
		mPatientTabAll.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		// Tab clicks only move the pager with a smooth scroll; the resulting onPageSelected call
		// updates the tab state and triggers any loading.
		final int id = v.getId();
		switch (id) {
		case R.id.patient_tab_chat:
			mVpContent.setCurrentItem(0, true);
			break;
		case R.id.patient_tab_all:
			mVpContent.setCurrentItem(1, true);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Both fragments save before the base onStop runs; this relies on init having created
		// them.
		mPatientChatListFragment.saveData();
		mPatientAllFragment.saveData();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is handed to the parent activity and its result returned, so this screen
		// must run embedded in a parent activity.
		return getParent().onKeyDown(keyCode, event);
	}



	@Override
	protected void onRemarkChanged(List<ChatSettingController.ChatSettingModel> taskList) {
		super.onRemarkChanged(taskList);
		// A remark (nickname) change is applied to both pages.
		mPatientAllFragment.RefreshPatientNickName(taskList);
		mPatientChatListFragment.RefreshPatientNickName(taskList);
	}

	@Override
	protected void onDropSFStateChanged(List<ChatSettingController.ChatSettingModel> taskList) {
		super.onDropSFStateChanged(taskList);
		mPatientAllFragment.RefreshDropSF(taskList);
		mPatientChatListFragment.RefreshDropSF(taskList);
	}

	@Override
	protected void onPermissionChanged(List<ChatSettingController.ChatSettingModel> taskList) {
		super.onPermissionChanged(taskList);
		// The all-patients page refreshes permissions, while the chat list receives the same list
		// through its nickname refresh.
		mPatientAllFragment.RefreshPatientPermission(taskList);
		mPatientChatListFragment.RefreshPatientNickName(taskList);
	}

	@Override
	protected void onChatRecordClearStateChanged(List<ChatSettingController.ChatSettingModel> taskList) {
		super.onChatRecordClearStateChanged(taskList);
		// Only the chat list reacts when chat records are cleared.
		mPatientChatListFragment.RefreshPatientChatList(taskList);
	}

}
