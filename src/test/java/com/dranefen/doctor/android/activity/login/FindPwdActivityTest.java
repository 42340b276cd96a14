/*
 * Tests the password reset screen reached from the login screen's forgotten-password link. The
 * setup keeps both screens, because a successful reset finishes the reset screen and the later
 * login checks run on the login screen kept behind it. sendCode types a phone number, asks for a
 * code and reads the code sent to that phone back from AppStart, so a test can type either the
 * real code or a different one.
 */
package com.dranefen.doctor.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {

	private Activity mLogin;
	private Activity mFind;

	@Before
	public void openFindPassword() throws Exception {
		mLogin = AppStart.loginScreen();
		mLogin.findViewById(R.id.login_htv_forgotpassword).performClick();
		mFind = AppStart.next(1000);
	}

	private void type(int id, String text) {
		((EditText) mFind.findViewById(id)).setText(text);
	}

	private String sendCode(String tel) throws Exception {
		type(R.id.tel, tel);
		mFind.findViewById(R.id.sendcode).performClick();
		assertEquals("验证码发送成功，请稍候...", AppStart.toast("验证码发送成功，请稍候..."));
		return AppStart.smsCode(tel);
	}

	@Test
	public void newPasswordReplacesTheOldOne() throws Exception {
		type(R.id.code, sendCode("13800000002"));
		type(R.id.newpass1, "abc12345");
		type(R.id.newpass2, "abc12345");
		mFind.findViewById(R.id.submit).performClick();
		assertEquals("密码已经重置，请登录", AppStart.toast("密码已经重置，请登录"));
		// A reset finishes the screen; after it, the old password has to fail and the new one has
		// to reach the main tabs.
		assertTrue(mFind.isFinishing());

		LoginActivityTest.logIn(mLogin, "13800000002", "123456");
		assertEquals("用户验证失败，请重新登录", AppStart.toast("用户验证失败，请重新登录"));
		LoginActivityTest.logIn(mLogin, "13800000002", "abc12345");
		assertTrue(AppStart.next(5000) instanceof MainTabActivity);
	}

	@Test
	public void unknownPhoneWrongCodeAndMismatchedPasswordsAreRefused() throws Exception {
		type(R.id.tel, "13900000009");
		mFind.findViewById(R.id.sendcode).performClick();
		assertEquals("该手机号未注册!!", AppStart.toast("该手机号未注册!!"));

		String code = sendCode("13800000002");
		// Picks a code that surely differs from the one sent: if the sent code is 000000 it types
		// 111111, otherwise 000000.
		type(R.id.code, code.equals("000000") ? "111111" : "000000");
		type(R.id.newpass1, "abc12345");
		type(R.id.newpass2, "abc12345");
		mFind.findViewById(R.id.submit).performClick();
		assertEquals("验证码输入错误", AppStart.toast());

		// With the right code restored, only the second password differs, so the mismatch message
		// is the only one left to trigger.
		type(R.id.code, code);
		type(R.id.newpass2, "abc12346");
		mFind.findViewById(R.id.submit).performClick();
		assertEquals("两次输入的密码不一致", AppStart.toast());
		// A refused submit leaves the screen open.
		assertTrue(!mFind.isFinishing());
	}
}
