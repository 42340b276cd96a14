/*
 * Checks the change-email screen under the login-info row of the profile hub. It starts with the
 * current address and refuses a badly formed one with a format toast. On a valid address it saves
 * to both the server and the in-memory current user, then closes.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingChangeEmailActivityTest {

	@Test
	public void emailIsCheckedForItsFormThenSaved() throws Exception {
		Activity login = AppStart.tapRow(AppStart.tapRow(MeTab.open("13800000001"), "个人资料"), "登录信息");
		Activity screen = AppStart.tapRow(login, "修改邮箱");
		EditText email = (EditText) screen.findViewById(R.id.change_email_new);
		assertEquals("wangjg@hospital.example", email.getText().toString());
		// This address has no dot after the @, and the screen rejects it with the format toast.
		email.setText("wangjg@hospital");
		MeTab.headerRight(screen).performClick();
		assertEquals("邮箱格式错误", AppStart.toast());

		email.setText("wangjianguo@pumch.example");
		MeTab.headerRight(screen).performClick();
		assertEquals("修改成功", AppStart.toast("修改成功"));
		assertTrue(screen.isFinishing());
		assertEquals("wangjianguo@pumch.example", MeTab.server("13800000001", "123456").get("EMAIL").getAsString());
		// The in-memory current user is checked as well as the server, since both must hold the
		// new address after a successful save.
		assertEquals("wangjianguo@pumch.example", BaseApplication.getInstance().mCurrentUser.getEMAIL());
	}
}
