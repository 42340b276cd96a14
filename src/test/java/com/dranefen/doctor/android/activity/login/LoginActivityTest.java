package com.dranefen.doctor.android.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.register.RegisterActivity;
import com.dranefen.doctor.android.model.LocalConfigModel;
import com.dranefen.doctor.android.util.LocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void loginAsksForAccountThenPasswordAndItsLinksOpenTheirScreens() throws Exception {
		new LocalCache(BaseApplication.getInstance()).setString(LocalConfigModel.KEY_APP_NAME, "掌上肾医医生端");
		BaseApplication.getInstance().onCreate();
		AppStart.launch();
		Activity login = AppStart.next(3000);
		assertTrue(login instanceof LoginActivity);

		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入用户名或手机号码", toastText());

		((EditText) login.findViewById(R.id.login_et_account)).setText("13800000000");
		login.findViewById(R.id.login_btn_login).performClick();
		assertEquals("请输入密码", toastText());

		login.findViewById(R.id.login_htv_forgotpassword).performClick();
		assertTrue(AppStart.next(1000) instanceof FindPwdActivity);
		login.findViewById(R.id.login_htv_regist).performClick();
		assertTrue(AppStart.next(1000) instanceof RegisterActivity);
	}

	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title_text)).getText().toString();
	}
}
