/*
 * Drives the app's start-up paths under Robolectric. A first start leads to the user guide, whose
 * last page reveals a button into login. A saved app name with no saved user leads straight to
 * login. A saved login whose password was changed elsewhere falls back to login with a toast. Each
 * test starts the app through AppStart and checks the next activity it opens.
 */
package com.dranefen.doctor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.model.LocalConfigModel;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.view.ScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensLogin() throws Exception {
		AppStart.launch();
		Activity guide = AppStart.next(3000);
		assertTrue(guide instanceof UserGuideActivity);

		ScrollViewPager pager = (ScrollViewPager) guide.findViewById(R.id.userguide_svp_pager);
		View enter = guide.findViewById(R.id.userguide_btn_enter);
		assertEquals(View.INVISIBLE, enter.getVisibility());
		// The enter button stays hidden until the pager shows its final page, so this jumps to
		// index getCount() - 1, the last page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// The page change is handled on the main looper, so the looper is idled to run it before
		// the button's visibility is checked again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, enter.getVisibility());

		enter.performClick();
		assertTrue(AppStart.next(1000) instanceof LoginActivity);
	}

	@Test
	public void startWithNoSavedUserOpensLogin() throws Exception {
		// used before (a login saved the app's name), but no user is saved: the app starts again
		new LocalCache(BaseApplication.getInstance()).setString(LocalConfigModel.KEY_APP_NAME, "掌上肾医医生端");
		// The application's onCreate is run again so it reads the value just written to the local
		// cache, as a relaunch would.
		BaseApplication.getInstance().onCreate();

		AppStart.launch();
		assertTrue(AppStart.next(3000) instanceof LoginActivity);
	}

	@Test
	public void autoLoginWhoseSavedPasswordNoLongerWorksFallsBackToLogin() throws Exception {
		AppStart.logIn("13800000002");
		// the doctor changes the password on another phone
		assertNotNull(AppStart.phone("13800000002", "123456", "UserInfoAPI/ChangePassword", "{\"PASSWORD\":\"654321\"}"));

		// The restart's automatic login still uses the stored password, which the server now
		// refuses, so the app must land on login.
		AppStart.restart();
		Activity next = AppStart.next(5000);
		assertTrue(String.valueOf(next), next instanceof LoginActivity);
		// The toast text is the one shown when the server rejects the stored credentials.
		assertEquals("用户验证失败，请重新登录", AppStart.toast());
	}
}
