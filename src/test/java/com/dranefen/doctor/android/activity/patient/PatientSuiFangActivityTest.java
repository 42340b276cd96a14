/*
 * Tests follow-up (随访) requests from patients: accepting one in the request list, declining one
 * after viewing the patient's information, and opening one from the notification its push raises.
 * The private request helper polls until a patient's name appears, then returns that patient's row
 * among the direct children of layout_my_suifang. Each test reuses it to reach the row's buttons
 * or to check its state text after acting. Acceptance shows as a refreshed all-patients list
 * growing to three rows, and as one more exact type-1 message line from the doctor to the patient
 * in the server's log.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.util.LocalCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientSuiFangActivityTest {

	/** The request row of this patient in the list of follow-up requests. */
	private static View request(Activity list, String name) throws Exception {
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.layout_my_suifang);
		assertTrue(AppStart.until(() -> AppStart.findText(rows, name) != null, 5000));
		// The whole child row is returned, not the matching text view, so callers can reach its
		// buttons and state text.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (AppStart.findText(rows.getChildAt(i), name) != null) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void aRequestIsAcceptedFromTheListAndThePatientJoinsTheFollowUps() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		Activity requests = AppStart.tap(tab.findViewById(R.id.patient_chat_sf_layout));
		View row = request(requests, "周丽");
		assertTrue(PatientSteps.shows(requests, "申请添加您为随访医生"));
		// state1 is clicked to accept, and the row is then looked up again rather than reusing the
		// old view before its text is checked.
		row.findViewById(R.id.state1).performClick();
		assertEquals("操作成功", AppStart.toast("操作成功"));
		assertTrue(AppStart.findText(request(requests, "周丽"), "已添加") != null);

		ListView all = PatientSteps.all(tab);
		// The accepted patient appears in the all-patients list only after a refresh, taking it
		// from two rows to three.
		PatientSteps.pull(tab, "GetPatientsInfoOfDoc");
		assertTrue(AppStart.row(all, "周丽") >= 0);
		assertEquals(3, AppStart.rows(all));
	}

	@Test
	public void aRequestIsDeclinedAfterSeeingThePatientsInformation() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		Activity requests = AppStart.tap(tab.findViewById(R.id.patient_chat_sf_layout));
		PatientSFHandleActivity handle = (PatientSFHandleActivity) AppStart.tap(request(requests, "周丽"));
		assertTrue(AppStart.until(() -> "周丽".equals(AppStart.text(handle, R.id.sfhandle_title)), 5000));
		assertEquals("留言：王医生您好，我想加入您的随访。", AppStart.text(handle, R.id.sfhandle_extramsg));

		PatientBasicInfoActivity info = (PatientBasicInfoActivity) AppStart.tap(handle.findViewById(R.id.sfhandle_info_btn));
		assertEquals("糖尿病肾病", AppStart.text(info, R.id.pbi_tv_Clinicaldiagnosis));
		// The info screen is finished by hand to return to the handle screen before declining.
		info.finish();

		handle.findViewById(R.id.sfhandle_no_btn).performClick();
		assertEquals("操作成功", AppStart.toast("操作成功"));
		assertTrue(handle.isFinishing());
		// After resuming, the request list must show this patient's row as 已拒绝.
		AppStart.resume(requests);
		assertTrue(AppStart.findText(request(requests, "周丽"), "已拒绝") != null);
	}

	@Test
	public void thePushsNotificationOpensTheRequest() throws Exception {
		PatientSteps.tab();
		// The allowNotice flag is set after login and before the push so that the push posts a
		// notification.
		new LocalCache(BaseApplication.getInstance()).setBoolean("allowNotice", true);
		PatientSteps.followRequest();
		NotificationManager manager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification is taken, so the check relies on this push being the only
		// one posted in the test.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("周丽申请随访", shadowOf(notification).getContentText().toString());

		// Sending the notification's content intent opens the handle screen directly, skipping the
		// request list.
		notification.contentIntent.send();
		PatientSFHandleActivity handle = (PatientSFHandleActivity) AppStart.next(5000);
		assertTrue(AppStart.until(() -> "周丽".equals(AppStart.text(handle, R.id.sfhandle_title)), 5000));
		long answers = PatientSteps.logged("message 1 from 101 to 203");
		handle.findViewById(R.id.sfhandle_ok_btn).performClick();
		assertEquals("操作成功", AppStart.toast("操作成功"));
		assertEquals(answers + 1, PatientSteps.logged("message 1 from 101 to 203"));
	}
}
