/*
 * Tests the login screen: its empty-field checks, its links to the reset and register screens, a
 * seed account reaching the main tabs, a wrong password, and a login that happens by itself on the
 * next start. logIn is shared with other test classes, which call it on a login screen they hold.
 * The auto-login test compares the server log before and after a restart to prove the app sent a
 * new login request without any input.
 */
package com.dranefen.doctor.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;
import com.dranefen.doctor.android.activity.register.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private Activity mLogin;

	@Before
	public void openLogin() throws Exception {
		mLogin = AppStart.loginScreen();
		assertTrue(mLogin instanceof LoginActivity);
	}

	/** Types an account and password on a login screen and taps 登录. */
	public static void logIn(Activity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_et_account)).setText(account);
		((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
		// The fields are set directly and the button is clicked, so the app's own checks run just
		// as they would for a typed login.
		login.findViewById(R.id.login_btn_login).performClick();
	}

	@Test
	public void loginAsksForAccountThenPasswordAndItsLinksOpenTheirScreens() throws Exception {
		mLogin.findViewById(R.id.login_btn_login).performClick();
		// The account is checked before the password: with both empty, only the account message
		// appears.
		assertEquals("请输入用户名或手机号码", AppStart.toast());

		((EditText) mLogin.findViewById(R.id.login_et_account)).setText("13800000000");
		mLogin.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入密码", AppStart.toast());

		mLogin.findViewById(R.id.login_htv_forgotpassword).performClick();
		assertTrue(AppStart.next(1000) instanceof FindPwdActivity);
		mLogin.findViewById(R.id.login_htv_regist).performClick();
		assertTrue(AppStart.next(1000) instanceof RegisterActivity);
	}

	@Test
	public void seedDoctorLogsInAndTheProfileTabShowsTheName() throws Exception {
		logIn(mLogin, "13800000001", "123456");
		MainTabActivity main = (MainTabActivity) AppStart.next(5000);
		AppStart.idle(500);
		// Index 4 is the fifth tab, the user centre in the order MainTabActivityTest checks; the
		// idle before it lets the tabs settle.
		main.getTabHost().setCurrentTab(4);
		AppStart.shot(main);
		assertEquals("王建国", ((TextView) main.getCurrentActivity().findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheAppsOwnMessage() throws Exception {
		logIn(mLogin, "13800000001", "654321");
		assertEquals("用户验证失败，请重新登录", AppStart.toast("用户验证失败，请重新登录"));
		// No screen opens after a refused login, so next returns null within its half-second wait.
		assertEquals(null, AppStart.next(500));
	}

	@Test
	public void afterALoginTheNextStartLogsInByItself() throws Exception {
		logIn(mLogin, "13800000002", "123456");
		assertTrue(AppStart.next(5000) instanceof MainTabActivity);

		// The log size marks where the restart begins, so only the requests sent after it are
		// searched.
		int logins = AppStart.server().log().size();
		AppStart.restart();
		assertTrue(AppStart.next(5000) instanceof MainTabActivity);
		assertTrue(AppStart.server().log().subList(logins, AppStart.server().log().size())
				.contains("POST /api/UserInfoAPI/LoginIn -> 200"));
		// The user restored after the restart is the account that logged in before it.
		assertEquals("李秀英", BaseApplication.getInstance().mCurrentUser.getUSERNAME());
	}
}
