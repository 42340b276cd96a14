/*
 * Tests setting a remark for a patient, reached from the all-patients list through the detail
 * page, its chat and the chat settings. The list must then show the remark after the name in
 * parentheses. It checks the row both on resume and after a server refresh, so the remark must be
 * stored on the server as well as in the list.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemarkSettingActivityTest {

	@Test
	public void aRemarkSetInThePatientsChatSettingsShowsInTheLists() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		ListView all = PatientSteps.all(tab);
		PatientDetailActivity detail = (PatientDetailActivity) AppStart.tapRow(all, "杨帆");
		assertTrue(AppStart.until(() -> "杨帆".equals(AppStart.text(detail, R.id.patient_name)), 5000));
		ChatSettingActivity settings = (ChatSettingActivity) AppStart.tap(
				AppStart.tap(detail.findViewById(R.id.patient_detail_chat)).findViewById(R.id.header_right_btn));
		RemarkSettingActivity remark = (RemarkSettingActivity) AppStart.tap(settings.findViewById(R.id.chat_setting_beizhu));
		((EditText) remark.findViewById(R.id.patient_remarks)).setText("杨老师");
		remark.findViewById(R.id.patient_remarks_btn).performClick();
		assertEquals("操作成功", AppStart.toast("操作成功"));
		assertTrue(remark.isFinishing());

		AppStart.resume(tab);
		// The row text becomes the name followed by the remark in parentheses, and the refresh
		// below must keep it.
		assertTrue(AppStart.row(all, "杨帆(杨老师)") >= 0);
		PatientSteps.pull(tab, "GetPatientsInfoOfDoc");
		assertTrue(AppStart.row(all, "杨帆(杨老师)") >= 0);
	}
}
