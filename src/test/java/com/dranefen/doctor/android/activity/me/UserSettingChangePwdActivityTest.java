/*
 * Runs the change-password screen through its three outcomes: a wrong old password, mismatched new
 * passwords and success. It then proves the change by logging out and logging in with the new
 * password. type() fills the three fields and submits, so each call is one attempt on the same
 * open screen.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.activity.login.LoginActivityTest;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingChangePwdActivityTest {

	/**
	 * Fills the old, new and repeated new password, in that order, then taps the header submit.
	 * The caller reads the toast that follows.
	 */
	private void type(Activity screen, String old, String new1, String new2) {
		((EditText) screen.findViewById(R.id.change_pwd_old)).setText(old);
		((EditText) screen.findViewById(R.id.change_pwd_new)).setText(new1);
		((EditText) screen.findViewById(R.id.change_pwd_new2)).setText(new2);
		MeTab.headerRight(screen).performClick();
	}

	@Test
	public void passwordChangesOnlyWithTheOldOneAndTwoMatchingNewOnes() throws Exception {
		UserCenterActivity me = MeTab.open("13800000001");
		Activity login = AppStart.tapRow(AppStart.tapRow(me, "个人资料"), "登录信息");
		Activity screen = AppStart.tapRow(login, "修改密码");
		type(screen, "654321", "abc12345", "abc12345");
		// 654321 is not the seeded password 123456, so the old-password check refuses the attempt
		// even though the new pair matches.
		assertEquals("原密码错误", AppStart.toast());
		type(screen, "123456", "abc12345", "abc54321");
		// Here the old password is right and the two new ones differ in their last five
		// characters, so the match check is what refuses it.
		assertEquals("两次输入的密码不一致", AppStart.toast());

		type(screen, "123456", "abc12345", "abc12345");
		assertEquals("修改成功", AppStart.toast("修改成功"));
		assertTrue(screen.isFinishing());
		// MeTab.server logs in with the given password and gives null when that fails, so null
		// here shows that 123456 no longer works.
		assertEquals(null, MeTab.server("13800000001", "123456"));

		// the next login takes the new password
		me.findViewById(R.id.user_logout_btn).performClick();
		AppStart.dialog("确定");
		Activity next = AppStart.next(3000);
		assertTrue(next instanceof LoginActivity);
		// LoginActivityTest.logIn fills and submits the login form. Reaching the main tabs within
		// five seconds confirms the new password was accepted.
		LoginActivityTest.logIn(next, "13800000001", "abc12345");
		assertTrue(AppStart.next(5000) instanceof MainTabActivity);
	}
}
