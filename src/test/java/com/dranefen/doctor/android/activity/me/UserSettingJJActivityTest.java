/*
 * Edits the resume and specialty texts from the profile hub and checks how saving behaves while
 * the server is down. The failed save leaves the in-memory user untouched. Leaving by the back
 * arrow then offers to save, which succeeds once the server listens again. The saved texts then
 * appear on the server and on the doctor's page.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSettingJJActivityTest {

	@Test
	public void resumeAndSpecialtyAreSavedAndShownOnMyPage() throws Exception {
		UserCenterActivity me = MeTab.open("13800000001");
		UserSettingJJActivity screen = (UserSettingJJActivity) AppStart.tapRow(AppStart.tapRow(me, "个人资料"), "个人简介");
		assertEquals("从事肾内科临床工作二十年。", AppStart.text(screen, R.id.jj_jl_edit));
		((EditText) screen.findViewById(R.id.jj_jl_edit)).setText("北京协和医院肾内科主任，从事临床工作二十年。");
		((EditText) screen.findViewById(R.id.jj_tc_edit)).setText("IgA肾病、腹膜透析");
		// with the server out of reach the save fails, and the back arrow still offers to save
		AppStart.server().stop();
		// The try/finally makes the server listen again even if the wait fails, so a failed
		// assertion does not leave it stopped.
		try {
			// Toasts are reset first so that only a toast raised by this save counts. Its text is
			// not checked, only that some toast appears within five seconds.
			ShadowToast.reset();
			MeTab.headerRight(screen).performClick();
			assertTrue(AppStart.until(() -> ShadowToast.getLatestToast() != null, 5000));
		} finally {
			AppStart.server().listenAgain();
		}
		// The in-memory resume still holds the old text, which shows the failed save did not write
		// the edit locally.
		assertEquals("从事肾内科临床工作二十年。", BaseApplication.getInstance().mCurrentUser.getINDIVIDUALRESUME());
		// The back arrow asks whether to save the pending edits, and picking 保存 retries now that
		// the server is back.
		screen.findViewById(R.id.header_left_btn).performClick();
		AppStart.dialog("保存");
		assertEquals("保存成功", AppStart.toast("保存成功"));
		assertTrue(screen.isFinishing());
		JsonObject saved = MeTab.server("13800000001", "123456");
		assertEquals("北京协和医院肾内科主任，从事临床工作二十年。", saved.get("INDIVIDUALRESUME").getAsString());
		assertEquals("IgA肾病、腹膜透析", saved.get("SPECIALTY").getAsString());

		UserPageActivity page = (UserPageActivity) AppStart.tapRow(me, "我的主页");
		assertEquals("北京协和医院肾内科主任，从事临床工作二十年。", AppStart.text(page, R.id.user_jl));
		assertEquals("IgA肾病、腹膜透析", AppStart.text(page, R.id.user_tc));
	}
}
