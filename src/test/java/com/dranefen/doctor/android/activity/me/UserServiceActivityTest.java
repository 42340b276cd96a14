/*
 * Checks that leaving the patient-service screen with back saves the changed switches to the
 * server. It also checks that reopening the screen and the doctor's page both show the saved
 * state.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.view.SlideSwitch;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserServiceActivityTest {

	@Test
	public void serviceSwitchesAreSavedOnLeavingAndShownAgain() throws Exception {
		UserCenterActivity me = MeTab.open("13800000001");
		UserInfoActivity hub = (UserInfoActivity) AppStart.tapRow(me, "个人资料");
		UserServiceActivity screen = (UserServiceActivity) AppStart.tapRow(hub, "患者服务");
		SlideSwitch text = (SlideSwitch) screen.findViewById(R.id.usersetting_funtcion_tw_sw);
		SlideSwitch addNumber = (SlideSwitch) screen.findViewById(R.id.usersetting_funtcion_jh_sw);
		// getStatus is 1 for on. Text consult starts on, so one tap brings it to 0.
		assertEquals(1, text.getStatus());
		text.performClick();
		// The add-number switch maps to ALLOWADDRESS on the server and to user_jh on the page. Its
		// saved 0 after one tap shows that it too started on.
		addNumber.performClick();
		AppStart.back(screen);
		assertEquals("功能设置成功", AppStart.toast("功能设置成功"));
		JsonObject saved = MeTab.server("13800000001", "123456");
		assertEquals(0, saved.get("ALLOWTEXTCONSULT").getAsInt());
		// The phone-consult switch is not touched, so its 1 confirms that the save sends untouched
		// values as they were.
		assertEquals(1, saved.get("ALLOWTELCONSULT").getAsInt());
		assertEquals(0, saved.get("ALLOWADDRESS").getAsInt());

		// Reopening from the same hub builds a new screen, so the switch states come from the
		// saved settings and not from the old views.
		screen = (UserServiceActivity) AppStart.tapRow(hub, "患者服务");
		assertEquals(0, ((SlideSwitch) screen.findViewById(R.id.usersetting_funtcion_tw_sw)).getStatus());
		assertEquals(1, ((SlideSwitch) screen.findViewById(R.id.usersetting_funtcion_tel_sw)).getStatus());
		UserPageActivity page = (UserPageActivity) AppStart.tapRow(me, "我的主页");
		assertEquals("未开通", AppStart.text(page, R.id.user_tw));
		assertEquals("未开通", AppStart.text(page, R.id.user_jh));
	}
}
