/*
 * Changes the doctor's phone number through the login-info screen. A number that already belongs
 * to another account is refused when the code is requested, while a free number gets a
 * verification code. Entering that code and submitting moves the account to the new number on the
 * server.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingChangeTelActivityTest {

	@Test
	public void phoneChangesWithTheCodeSentToTheNewNumber() throws Exception {
		Activity login = AppStart.tapRow(AppStart.tapRow(MeTab.open("13800000001"), "个人资料"), "登录信息");
		Activity screen = AppStart.tapRow(login, "修改手机号");
		EditText tel = (EditText) screen.findViewById(R.id.change_tel_new);
		tel.setText("13800000002");
		screen.findViewById(R.id.change_tel_sendcode).performClick();
		// The first number is another seeded account's login, so the code request stops at the
		// already-registered check.
		assertEquals("该手机号已注册!!", AppStart.toast("该手机号已注册!!"));

		tel.setText("13912345678");
		screen.findViewById(R.id.change_tel_sendcode).performClick();
		assertEquals("验证码发送成功，请稍候...", AppStart.toast("验证码发送成功，请稍候..."));
		((EditText) screen.findViewById(R.id.change_tel_code)).setText(AppStart.smsCode("13912345678"));
		MeTab.headerRight(screen).performClick();
		assertEquals("修改成功", AppStart.toast("修改成功"));
		assertTrue(screen.isFinishing());
		// the next login is by the new number
		assertEquals("13912345678", MeTab.server("13912345678", "123456").get("TEL").getAsString());
		// Null shows that the old number no longer logs in with the same password.
		assertEquals(null, MeTab.server("13800000001", "123456"));
	}
}
