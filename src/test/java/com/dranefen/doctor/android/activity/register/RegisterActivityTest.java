/*
 * Tests the four-step doctor registration wizard, whose steps live in one ViewFlipper inside the
 * activity StepBasicInfoTest.openRegistration opens before each test. Private helpers type text,
 * press next and pick from list dialogs, and phoneAndBasicInfo fills steps one and two using the
 * code read through AppStart.smsCode. One test completes every step, lands on MainTabActivity and
 * then logs in with the new account. The other checks that a registered number, mismatched
 * passwords and a wrong code are refused, and that the back arrow returns to the first step.
 */
package com.dranefen.doctor.android.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.activity.login.LoginActivityTest;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private Activity mRegister;

	@Before
	public void openRegistration() throws Exception {
		mRegister = StepBasicInfoTest.openRegistration();
	}

	private void type(int id, String text) {
		((EditText) mRegister.findViewById(id)).setText(text);
	}

	private void next() throws Exception {
		mRegister.findViewById(R.id.reg_btn_next).performClick();
		// Each step change idles after the tap because moving on can wait for a server answer.
		AppStart.idle(800);
	}

	/** Taps a selector and picks the item at the position from the list dialog it opens. */
	private void pick(int id, int position) throws Exception {
		mRegister.findViewById(id).performClick();
		AppStart.pick(position);
	}

	/** Steps 1 and 2: phone number, then the SMS code from the server's log and the basic facts. */
	private void phoneAndBasicInfo(String tel, String password, String password2) throws Exception {
		type(R.id.tel, tel);
		next();
		ViewFlipper steps = (ViewFlipper) mRegister.findViewById(R.id.reg_vf_viewflipper);
		// The code step appears only after the server accepts the number, so the flipper's
		// displayed child is polled until it is 1.
		assertTrue(AppStart.until(() -> steps.getDisplayedChild() == 1, 5000));
		type(R.id.code, AppStart.smsCode(tel));
		type(R.id.password, password);
		type(R.id.password2, password2);
		type(R.id.name, "赵敏");
		mRegister.findViewById(R.id.female).performClick();
		type(R.id.email, "zhaom@hospital.example");
		next();
	}

	@Test
	public void newDoctorRegistersInFourStepsAndThenLogsIn() throws Exception {
		phoneAndBasicInfo("13900000001", "pass1234", "pass1234");
		pick(R.id.prov, 0);
		// Picking the first province fills BaseApplication.mHospital for 北京市 with three entries;
		// the hospital itself is then typed in, not picked.
		assertTrue(AppStart.until(() -> BaseApplication.getInstance().mHospital.containsKey("北京市"), 5000));
		assertEquals(3, BaseApplication.getInstance().mHospital.get("北京市").size());
		type(R.id.hos, "北京协和医院");
		pick(R.id.dep, 0);
		// Position 2 of the level list is the choice that later reads back as the user's title,
		// 主治医师.
		pick(R.id.leval, 2);
		next();

		mRegister.findViewById(R.id.reg_photo_layout_selectphoto).performClick();
		Device.gallery(mRegister, Device.photo(new File(mRegister.getCacheDir(), "me.jpg"), Color.rgb(80, 140, 200)));
		AppStart.shot(mRegister);
		next();
		assertTrue(AppStart.next(5000) instanceof MainTabActivity);
		// The signed-in user after registration must carry the name and title entered in the
		// steps.
		assertEquals("赵敏", BaseApplication.getInstance().mCurrentUser.getUSERNAME());
		assertEquals("主治医师", BaseApplication.getInstance().mCurrentUser.getPROTITLE());
		assertTrue(BaseApplication.getInstance().mCurrentUser.getPIC().startsWith("f"));

		// A separate LoginActivity proves the new phone number and password work for a later
		// login.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		LoginActivityTest.logIn(login, "13900000001", "pass1234");
		assertTrue(AppStart.next(5000) instanceof MainTabActivity);
	}

	@Test
	public void takenPhoneWrongCodeAndMismatchedPasswordsAreRefused() throws Exception {
		type(R.id.tel, "13800000001");
		next();
		assertEquals("该手机号已注册!!", AppStart.toast("该手机号已注册!!"));

		phoneAndBasicInfo("13900000002", "pass1234", "pass5678");
		// The mismatch is refused before the code step moves on, so the wizard stays on step two
		// for the next attempt.
		assertEquals("两次输入的密码不一致", AppStart.toast());

		type(R.id.password2, "pass1234");
		// A code that cannot match is typed: 111111 when the real code is 000000, otherwise
		// 000000.
		type(R.id.code, AppStart.smsCode("13900000002").equals("000000") ? "111111" : "000000");
		next();
		assertEquals("短信验证码不正确", AppStart.toast());

		// the header's back arrow goes back a step instead of leaving the wizard
		mRegister.findViewById(R.id.header_left_btn).performClick();
		assertTrue(!mRegister.isFinishing());
		assertEquals(0, ((ViewFlipper) mRegister.findViewById(R.id.reg_vf_viewflipper)).getDisplayedChild());
	}
}
