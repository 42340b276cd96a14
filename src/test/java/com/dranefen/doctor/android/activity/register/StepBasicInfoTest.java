/*
 * Tests the SMS resend countdown on the second registration step, moving the main looper's clock
 * with Robolectric so each second can be checked. openRegistration, which the other register tests
 * reuse, taps 注册 on the login screen and returns the next activity. smsCount counts server log
 * lines starting with "SMS to " and the number, so a resend shows as exactly one more line. The
 * test then checks that the resent code is still accepted three minutes later.
 */
package com.dranefen.doctor.android.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepBasicInfoTest {

	/** A used device with no one logged in: the launcher, then 注册 on the login screen. */
	static Activity openRegistration() throws Exception {
		AppStart.loginScreen().findViewById(R.id.login_htv_regist).performClick();
		return AppStart.next(1000);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Lets this many seconds of the device's clock pass. */
	private static void seconds(int n) {
		// idleFor runs the main-looper tasks due within this duration, so countdown ticks fire
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	private static int smsCount(String tel) {
		int n = 0;
		for (String line : AppStart.server().log()) {
			n += line.startsWith("SMS to " + tel + ":") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void resendCountsDownOnceASecondAndTheResentCodeLastsItsFiveMinutes() throws Exception {
		Activity register = openRegistration();
		String tel = "13900000021";
		type(register, R.id.tel, tel);
		register.findViewById(R.id.reg_btn_next).performClick();
		ViewFlipper steps = (ViewFlipper) register.findViewById(R.id.reg_vf_viewflipper);
		assertTrue(AppStart.until(() -> steps.getDisplayedChild() == 1, 5000));
		TextView resend = (TextView) register.findViewById(R.id.sendcode);
		// Right after sending, the label reads 59 and the button is disabled. One second takes it
		// to 58, and 59 more end the count with the plain label and the button enabled.
		assertEquals("重发(59)", resend.getText().toString());
		assertFalse(resend.isEnabled());
		seconds(1);
		assertEquals("重发(58)", resend.getText().toString());
		seconds(59);
		assertEquals("重发", resend.getText().toString());
		assertTrue(resend.isEnabled());

		int sent = smsCount(tel);
		resend.performClick();
		// The wait also requires mCodeString to be non-empty, so the new code has been stored
		// before the countdown is read.
		assertTrue(AppStart.until(() -> smsCount(tel) == sent + 1 && !"".equals(BaseApplication.getInstance().mCodeString), 5000));
		// A resend restarts the countdown from 59.
		assertEquals("重发(59)", resend.getText().toString());
		seconds(1);
		assertEquals("重发(58)", resend.getText().toString());

		// the doctor reads the new code and finishes the step three minutes later
		type(register, R.id.code, AppStart.smsCode(tel));
		type(register, R.id.password, "pass1234");
		type(register, R.id.password2, "pass1234");
		type(register, R.id.name, "赵敏");
		register.findViewById(R.id.female).performClick();
		type(register, R.id.email, "zhaom@hospital.example");
		// 180 seconds pass before submitting; the step must still move to child 2, so the resent
		// code must not have expired.
		seconds(180);
		register.findViewById(R.id.reg_btn_next).performClick();
		assertTrue(AppStart.until(() -> steps.getDisplayedChild() == 2, 3000));
	}
}
