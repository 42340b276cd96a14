/*
 * Checks what the main tab host offers according to account status. A verified doctor gets five
 * tabs in a fixed order, while an unverified one is held on the discovery tab with a prompt to get
 * verified. Tabs are opened through AppStart.tab, and the current index is read back from the tab
 * host after each one.
 */
package com.dranefen.doctor.android.activity.maintabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.activity.community.CommunityMainActivity;
import com.dranefen.doctor.android.activity.discovery.DiscoveryMainActivity;
import com.dranefen.doctor.android.activity.me.UserAuthenticateActivity;
import com.dranefen.doctor.android.activity.me.UserCenterActivity;
import com.dranefen.doctor.android.activity.patient.PatientActivity;
import com.dranefen.doctor.android.activity.tool.ToolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void verifiedDoctorSeesTheFiveTabs() throws Exception {
		MainTabActivity main = AppStart.logIn("13800000001");
		Class<?>[] screens = { PatientActivity.class, CommunityMainActivity.class, DiscoveryMainActivity.class,
				ToolActivity.class, UserCenterActivity.class };
		assertEquals(5, main.getTabWidget().getTabCount());
		for (int i = 0; i < screens.length; i++) {
			// Each index has to open its own screen class and become the current tab.
			assertEquals(screens[i], AppStart.tab(main, i).getClass());
			assertEquals(i, main.getTabHost().getCurrentTab());
			AppStart.shot(main);
		}
	}

	@Test
	public void unverifiedDoctorIsKeptToDiscoveryWithItsPrompt() throws Exception {
		MainTabActivity main = AppStart.logIn("13800000004");
		// An unverified login moves to index 2, discovery, by itself; the wait allows for that
		// switch.
		assertTrue(AppStart.until(() -> main.getTabHost().getCurrentTab() == 2, 5000));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());

		main.getTabWidget().getChildTabViewAt(0).performClick();
		// Tapping the patients tab leaves the index at 2 and shows the verification toast instead.
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals("您的账户尚未认证，故不能进行与患者对话，请去个人中心，点击右上角进行医生认证。", AppStart.toast());

		// The prompt's 现在就去 button leads to the verification screen.
		AppStart.findText(prompt.getWindow().getDecorView(), "现在就去").performClick();
		Activity next = AppStart.next(2000);
		assertTrue(String.valueOf(next), next instanceof UserAuthenticateActivity);
	}
}
