/*
 * Shows two toggles, one for message notifications and one for their sound, backed by boolean
 * entries in LocalCache under "allowNotice" and "allowNoticeSound". loadData sets each toggle from
 * its stored value when the screen starts. Each toggle writes its new state straight back, so
 * there is no separate save step.
 */
package com.dranefen.doctor.android.activity.me;

import android.os.Bundle;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.util.LocalCache;
import com.zcw.togglebutton.ToggleButton;

public class UserSettingNoticeActivity extends BaseActivity {

	private ToggleButton mSwAllowNotice;
	private ToggleButton mSwAllowNoticeSound;
	private LocalCache mLc = new LocalCache(BaseApplication.getInstance().getApplicationContext());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usersetting_notice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();

		mSwAllowNotice = (ToggleButton) this.findViewById(R.id.usersetting_funtcion_notice_sw);
		mSwAllowNoticeSound = (ToggleButton) this.findViewById(R.id.usersetting_funtcion_notice_sound_sw);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mSwAllowNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// Written on every toggle, so leaving the screen by any route keeps the latest
				// state.
				mLc.setBoolean("allowNotice", on);
			}
		});

		mSwAllowNoticeSound.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				mLc.setBoolean("allowNoticeSound", on);
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("新消息通知");
		mLayoutHeader.setBackArrow();

		loadData();
	}

	private void loadData() {
		// Each switch is set explicitly on or off, so the view shows the stored value whatever the
		// layout default is.
		if (mLc.getBoolean("allowNotice")) {
			mSwAllowNotice.setToggleOn();
		} else {
			mSwAllowNotice.setToggleOff();
		}

		if (mLc.getBoolean("allowNoticeSound")) {
			mSwAllowNoticeSound.setToggleOn();
		} else {
			mSwAllowNoticeSound.setToggleOff();
		}
	}

}
