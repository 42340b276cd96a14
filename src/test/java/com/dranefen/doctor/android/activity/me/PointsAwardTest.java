package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.KpointAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PointsAwardTest {

	/** Waits for the points popup with this text, taps its 确定 and waits for it to close. */
	private static void award(String text) throws Exception {
		// Waits for a showing KpointAlertDialog specifically, not just any dialog.
		assertTrue(AppStart.until(() -> ShadowDialog.getLatestDialog() instanceof KpointAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(AppStart.findText(popup.getWindow().getDecorView(), text) != null);
		AppStart.findText(popup.getWindow().getDecorView(), "确定").performClick();
		// Waits until the popup is closed, because the app's next steps follow its closing.
		assertTrue(AppStart.until(() -> !popup.isShowing(), 3000));
	}

	@Test
	public void pointsALoginOrAReplyCarriesArePoppedUpAndAddedToTheScore() throws Exception {
		// 李秀英 (80 points) is due 3 points at her next login and 5 for her next avatar
		MainTabActivity main = AppStart.logIn("13800000002");
		// Log size before the popup closes, so only requests made after it are searched.
		int logged = AppStart.server().log().size();
		award("连续登录7天，奖励3积分");
		// the start goes on once it is closed: the update check
		assertTrue(AppStart.until(() -> AppStart.server().log().subList(logged, AppStart.server().log().size())
				.contains("GET /api/FileAPI/CheckNewVersion -> 200"), 3000));

		// The avatar upload earns the second award.
		UserCenterActivity me = (UserCenterActivity) AppStart.tab(main, 4);
		MeTab.photoFrom(me, R.id.user_avatar, 0);
		Device.gallery(me, Device.photo(new File(me.getCacheDir(), "me.jpg"), Color.BLUE));
		MeTab.crop(me);
		award("上传头像，奖励5积分");

		Activity score = AppStart.tapRow(me, "我的积分");
		// The score is 80 + 3 + 5 = 88.
		assertTrue(AppStart.until(() -> "88".equals(AppStart.text(score, R.id.score_value)), 5000));
	}
}
