/*
 * Edits the clinic timetable, a grid of checkboxes by weekday and half-day. It checks the
 * 14-character string saved as CLINIC and the text the doctor's page builds from it.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingMzActivityTest {

	@Test
	public void clinicTimetableIsSavedAndShownOnMyPage() throws Exception {
		UserCenterActivity me = MeTab.open("13800000001");
		UserSettingMzActivity screen = (UserSettingMzActivity) AppStart.tapRow(AppStart.tapRow(me, "个人资料"), "门诊时间");
		// the saved timetable: Monday and Friday mornings
		assertTrue(((CheckBox) screen.findViewById(R.id.mz_checkbox_1_0)).isChecked());
		assertTrue(((CheckBox) screen.findViewById(R.id.mz_checkbox_5_0)).isChecked());
		// The ids read mz_checkbox_<day>_<half>, with day 1 to 7 starting Monday and half 0 for
		// morning and 1 for afternoon, as the page text below bears out.
		screen.findViewById(R.id.mz_checkbox_1_0).performClick();
		screen.findViewById(R.id.mz_checkbox_3_1).performClick();
		screen.findViewById(R.id.mz_checkbox_7_0).performClick();
		MeTab.headerRight(screen).performClick();
		// No toast is checked; the screen closing is the sign that the save finished.
		assertTrue(AppStart.until(screen::isFinishing, 5000));
		// Two characters per day, morning then afternoon: Monday 00 (just unticked), Tuesday 00,
		// Wednesday 01, Thursday 00, Friday 10, Saturday 00, Sunday 10.
		assertEquals("00000100100010", MeTab.server("13800000001", "123456").get("CLINIC").getAsString());

		UserPageActivity page = (UserPageActivity) AppStart.tapRow(me, "我的主页");
		assertEquals("周三下午 周五上午 周日上午 ", AppStart.text(page, R.id.user_mz));
	}
}
