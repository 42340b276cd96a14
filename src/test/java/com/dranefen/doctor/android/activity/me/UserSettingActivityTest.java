/*
 * Covers the settings screen reached from the profile hub. The new-message notification switches
 * are kept in LocalCache under allowNotice and allowNoticeSound. Logging out from settings deletes
 * the saved user file and empties the cached userId, so a restart goes from the welcome screen to
 * login. open() is the shared path to this screen for the seeded doctor with id 101.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.WelcomeActivity;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.util.LocalCache;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

	/** The settings screen: 我的, 个人资料, 设置. */
	private UserSettingActivity open() throws Exception {
		return (UserSettingActivity) AppStart.tapRow(AppStart.tapRow(MeTab.open("13800000001"), "个人资料"), "设置");
	}

	@Test
	public void notificationSwitchesAreKeptWherePushesReadThem() throws Exception {
		UserSettingActivity settings = open();
		Activity notice = AppStart.tapRow(settings, "新消息通知");
		assertEquals("新消息通知", AppStart.text(notice, R.id.header_title));
		// The cache is read straight after each tap, so the switches must write through at once,
		// not on leaving the screen.
		LocalCache cache = new LocalCache(notice);
		// Going by the asserts, notices start off here, since a single tap leaves them on while
		// sound stays off.
		notice.findViewById(R.id.usersetting_funtcion_notice_sw).performClick();
		assertTrue(cache.getBoolean("allowNotice"));
		assertTrue(!cache.getBoolean("allowNoticeSound"));

		// shown again as it was left: a tap turns notices off now
		notice = AppStart.tapRow(settings, "新消息通知");
		// Reopened, the switch shows the stored true, so the same tap now stores false. The sound
		// switch, untouched before, goes from false to true.
		notice.findViewById(R.id.usersetting_funtcion_notice_sw).performClick();
		notice.findViewById(R.id.usersetting_funtcion_notice_sound_sw).performClick();
		assertTrue(!cache.getBoolean("allowNotice"));
		assertTrue(cache.getBoolean("allowNoticeSound"));
	}

	@Test
	public void logOutFromSettingsOpensLoginWithoutTheSavedUser() throws Exception {
		UserSettingActivity settings = open();
		// The saved user file is named by the doctor's id, 101, under PATH_FILE.
		File saved = new File(BaseApplication.getInstance().PATH_FILE + "101");
		assertTrue(saved.exists());
		// Tapping this row logs out with no confirm dialog, unlike the profile tab's button, and
		// tapRow returns the login screen it starts.
		assertTrue(AppStart.tapRow(settings, "退出当前账号") instanceof LoginActivity);
		assertTrue(!saved.exists());
		assertEquals("", new LocalCache(settings).getString("userId"));
		assertTrue(AppStart.restart() instanceof WelcomeActivity);
		assertTrue(AppStart.next(3000) instanceof LoginActivity);
	}
}
