package com.dranefen.doctor.android.activity.maintabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.activity.community.CommunityMainActivity;
import com.dranefen.doctor.android.activity.discovery.DiscoveryMainActivity;
import com.dranefen.doctor.android.activity.login.LoginActivityTest;
import com.dranefen.doctor.android.activity.me.UserAuthenticateActivity;
import com.dranefen.doctor.android.activity.me.UserCenterActivity;
import com.dranefen.doctor.android.activity.patient.PatientActivity;
import com.dranefen.doctor.android.activity.tool.ToolActivity;
import com.dranefen.doctor.android.model.LocalConfigModel;
import com.dranefen.doctor.android.util.LocalCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabActivityTest {

	@Before
	public void seed() throws Exception {
		AppStart.server().reset();
		new LocalCache(BaseApplication.getInstance()).setString(LocalConfigModel.KEY_APP_NAME, "掌上肾医医生端");
		BaseApplication.getInstance().onCreate();
	}

	private MainTabActivity logIn(String tel) throws Exception {
		AppStart.launch();
		LoginActivityTest.logIn(AppStart.next(3000), tel, "123456");
		MainTabActivity main = (MainTabActivity) AppStart.next(5000);
		AppStart.idle(1000);
		return main;
	}

	@Test
	public void verifiedDoctorSeesTheFiveTabs() throws Exception {
		MainTabActivity main = logIn("13800000001");
		Class<?>[] screens = { PatientActivity.class, CommunityMainActivity.class, DiscoveryMainActivity.class,
				ToolActivity.class, UserCenterActivity.class };
		assertEquals(5, main.getTabWidget().getTabCount());
		for (int i = 0; i < screens.length; i++) {
			main.getTabWidget().getChildTabViewAt(i).performClick();
			AppStart.idle(300);
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertEquals(screens[i], main.getCurrentActivity().getClass());
			AppStart.shot(main);
		}
	}

	@Test
	public void unverifiedDoctorIsKeptToDiscoveryWithItsPrompt() throws Exception {
		MainTabActivity main = logIn("13800000004");
		assertTrue(AppStart.until(() -> main.getTabHost().getCurrentTab() == 2, 5000));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());

		main.getTabWidget().getChildTabViewAt(0).performClick();
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals("您的账户尚未认证，故不能进行与患者对话，请去个人中心，点击右上角进行医生认证。", AppStart.toast());

		findText(prompt.getWindow().getDecorView(), "现在就去").performClick();
		Activity next = AppStart.next(2000);
		assertTrue(String.valueOf(next), next instanceof UserAuthenticateActivity);
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
