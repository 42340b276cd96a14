/*
 * Drives the verification application of a doctor who is not yet verified, through three kinds of
 * proof: a badge photo, a licence number and a department phone. Each test opens the screen
 * through open(), which also stores the main tab and the profile tab in fields. It then submits
 * with the proof missing to see the refusal toast, supplies the proof and submits again. Last it
 * calls pending(), which reuses those fields to check that both the profile and the server mark
 * the application as in progress, so open() must run before pending() in every test.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAuthenticateActivityTest {

	/**
	 * Both fields are set by open() and read by pending(), so pending() can switch tabs and read
	 * the badge of the same profile screen the application started from.
	 */
	private MainTabActivity mMain;
	private UserCenterActivity mMe;

	/** The unverified doctor taps the 未认证 badge of the profile. */
	private UserAuthenticateActivity open() throws Exception {
		mMain = AppStart.logIn("13800000004");
		mMe = (UserCenterActivity) AppStart.tab(mMain, 4);
		// Asserting the badge text first makes a wrong starting account fail here, rather than at
		// the cast to the authentication screen below.
		assertEquals("未认证", MeTab.headerRight(mMe).getText().toString());
		MeTab.headerRight(mMe).performClick();
		return (UserAuthenticateActivity) AppStart.next(3000);
	}

	/** After the screen closed, the profile (shown again) and the server hold the application as pending. */
	private void pending(UserAuthenticateActivity screen) throws Exception {
		assertEquals("已经提交认证!请稍后!", AppStart.toast("已经提交认证!请稍后!"));
		assertTrue(screen.isFinishing());
		// The round trip through tab 2 brings the profile back into view, so its header is read as
		// shown after the submission and not as it was before.
		AppStart.tab(mMain, 2);
		AppStart.tab(mMain, 4);
		assertEquals("认证中", MeTab.headerRight(mMe).getText().toString());
		// On the server, an AUTHSTATE of 0 goes with the 认证中 badge here, while the profile test in
		// this package sets 1 to get 已认证.
		assertEquals(0, MeTab.server("13800000004", "123456").get("AUTHSTATE").getAsInt());
	}

	@Test
	public void badgePhotoIsUploadedWithTheApplication() throws Exception {
		UserAuthenticateActivity screen = open();
		// Submitting before any photo is chosen must be refused, with a toast that names the
		// missing photo.
		MeTab.headerRight(screen).performClick();
		assertEquals("您未上传认证照片", AppStart.toast());

		// Index 0 picks the gallery entry of the photo chooser, the same index the avatar test
		// uses for the gallery. The red fill makes the loaded picture recognisable on the image
		// view.
		MeTab.photoFrom(screen, R.id.authentic_image, 0);
		Device.gallery(screen, Device.photo(new File(screen.getCacheDir(), "badge.jpg"), Color.RED));
		ImageView badge = (ImageView) screen.findViewById(R.id.authentic_image);
		assertTrue(AppStart.until(() -> badge.getDrawable() instanceof BitmapDrawable && MeTab.shows(badge, Color.RED), 3000));
		MeTab.headerRight(screen).performClick();
		pending(screen);
		// The server log line shows that the picture went up as a file upload, stored under a
		// server-made name of f plus digits. The whole log is passed as the failure message, so a
		// miss shows what was logged.
		assertTrue(String.valueOf(AppStart.server().log()), AppStart.server().log().stream().anyMatch(l -> l.matches("stored upload .*\\.png as f\\d+\\.png")));
	}

	@Test
	public void licenceNumberIsAskedForThenSent() throws Exception {
		UserAuthenticateActivity screen = open();
		// Once the second proof option is chosen, submitting checks the licence-number field
		// instead of the photo, as the refusal toast shows.
		screen.findViewById(R.id.authentic_two).performClick();
		MeTab.headerRight(screen).performClick();
		assertEquals("您未填写医师执业证书编号", AppStart.toast());
		((EditText) screen.findViewById(R.id.authentic_nbr)).setText("110101198001010011");
		MeTab.headerRight(screen).performClick();
		pending(screen);
	}

	@Test
	public void departmentPhoneIsAskedForThenSent() throws Exception {
		UserAuthenticateActivity screen = open();
		// With the third option chosen, the empty field that submit reports is the department
		// phone.
		screen.findViewById(R.id.authentic_three).performClick();
		MeTab.headerRight(screen).performClick();
		assertEquals("您未填写科室电话", AppStart.toast());
		((EditText) screen.findViewById(R.id.authentic_tel)).setText("010-69156114");
		MeTab.headerRight(screen).performClick();
		pending(screen);
	}
}
