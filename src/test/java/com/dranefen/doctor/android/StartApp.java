package com.dranefen.doctor.android;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dranefen.doctor.android.activity.UserGuideActivity;
import com.dranefen.doctor.android.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: starts the stand-in server, boots the app from its launcher activity, follows
 * the screens it opens, prints each one and saves its picture under target/screens/. With
 * -Dlogin=account/password it goes through the guide and logs in as that doctor.
 * Run with: mvn test -Dtest=StartApp [-Dlogin=13800000001/123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Empty by default: without a '/' both branches are skipped and the screens are only
		// printed and pictured.
		String login = System.getProperty("login", "");
		Activity screen = AppStart.launch();
		Activity reached = screen;
		while (screen != null) {
			reached = screen;
			System.out.println("screen: " + screen.getClass().getName());
			// The login splits at the first '/', so 13800000001/123456 gives account 13800000001
			// and password 123456.
			if (screen instanceof UserGuideActivity && login.contains("/")) {
				ViewPager pager = (ViewPager) screen.findViewById(R.id.userguide_svp_pager);
				// The enter button shows only on the last page, so jump there first.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				AppStart.idle(100);
				screen.findViewById(R.id.userguide_btn_enter).performClick();
			} else if (screen instanceof LoginActivity && login.contains("/")) {
				((EditText) screen.findViewById(R.id.login_et_account)).setText(login.substring(0, login.indexOf('/')));
				((EditText) screen.findViewById(R.id.login_et_pwd)).setText(login.substring(login.indexOf('/') + 1));
				screen.findViewById(R.id.login_btn_login).performClick();
			}
			// The loop ends when next answers null; reached keeps the last screen for the picture.
			screen = AppStart.next(3000);
		}
		// Gives the last screen time to finish before its picture is taken.
		AppStart.idle(1000);
		AppStart.shot(reached);
		System.out.println("reached: " + reached.getClass().getName() + " (pictures in target/screens/)");
	}
}
