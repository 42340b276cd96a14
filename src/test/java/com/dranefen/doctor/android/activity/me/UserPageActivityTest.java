/*
 * Checks the doctor's own page, reached from the profile tab. It shows the seeded profile fields,
 * the clinic timetable as text, the text-consult state, the points and a verified-certificate
 * icon. Its 编辑 header button opens the profile editing hub. A second test has the page create a
 * test patient account and show the id and password the server stored for it.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserPageActivityTest {

	@Test
	public void myPageShowsTheProfileAndItsEditButtonOpensTheHub() throws Exception {
		UserPageActivity page = (UserPageActivity) AppStart.tapRow(MeTab.open("13800000001"), "我的主页");
		assertEquals("王建国", AppStart.text(page, R.id.user_name));
		assertEquals("北京协和医院", AppStart.text(page, R.id.user_hos));
		assertEquals("肾内科 主任医师", AppStart.text(page, R.id.user_deptlevel));
		assertEquals("从事肾内科临床工作二十年。", AppStart.text(page, R.id.user_jl));
		assertEquals("慢性肾病、透析", AppStart.text(page, R.id.user_tc));
		// Each clinic half-day is written with a trailing space, so the text ends in a space even
		// after the last entry.
		assertEquals("周一上午 周五上午 ", AppStart.text(page, R.id.user_mz));
		assertEquals("开通", AppStart.text(page, R.id.user_tw));
		assertEquals("120", AppStart.text(page, R.id.user_jf_value));
		// getCreatedFromResId tells which drawable resource the image was loaded from, so the
		// check confirms the verified icon without comparing pixels.
		assertEquals(R.drawable.certificate_ok,
				shadowOf(((ImageView) page.findViewById(R.id.user_certification)).getDrawable()).getCreatedFromResId());
		AppStart.shot(page);

		assertEquals("编辑", MeTab.headerRight(page).getText().toString());
		MeTab.headerRight(page).performClick();
		assertTrue(AppStart.next(3000) instanceof UserInfoActivity);
	}

	@Test
	public void testPatientAccountIsMadeAndItsIdAndPasswordShown() throws Exception {
		UserPageActivity page = (UserPageActivity) AppStart.tapRow(MeTab.open("13800000001"), "我的主页");
		// Before generation the account line is hidden. Tapping user_tp asks the server to make
		// the account, and the line turns visible once it answers.
		assertEquals(View.GONE, page.findViewById(R.id.user_tpaccount).getVisibility());
		page.findViewById(R.id.user_tp).performClick();
		assertTrue(AppStart.until(() -> page.findViewById(R.id.user_tpaccount).getVisibility() == View.VISIBLE, 5000));
		// The values shown must equal those the server now holds. ISGENERATETP of 1 marks the
		// account as made, and TPID and TPPWD fill the two labelled lines.
		JsonObject me = MeTab.server("13800000001", "123456");
		assertEquals(1, me.get("ISGENERATETP").getAsInt());
		assertEquals("测试账号：" + me.get("TPID").getAsString() + "\n测试密码：" + me.get("TPPWD").getAsString(),
				AppStart.text(page, R.id.user_tpaccount));
		// The generate button is hidden once the account exists.
		assertEquals(View.GONE, page.findViewById(R.id.user_tp).getVisibility());
	}
}
