/*
 * Tests the record-download screen opened from the patient tab's header menu. Pressing download
 * with nothing ticked is refused, and a touch on one row ticks it and updates the button's count.
 * That patient's record is then mailed, which the test confirms in the server's log.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientListForDownloadActivityTest {

	@Test
	public void tickedPatientsRecordsAreMailed() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		PatientSteps.header(tab);
		PatientListForDownloadActivity down = (PatientListForDownloadActivity) AppStart.menu("下载病历");
		ListView list = (ListView) down.findViewById(R.id.patient_all_list);
		// A row is looked up first so the list has loaded before the empty-selection check.
		AppStart.rowView(list, "陈静(陈阿姨)");

		down.findViewById(R.id.patient_downok_btn).performClick();
		assertEquals("未选择患者！", AppStart.toast("未选择患者！"));

		// The row is ticked by a raw ACTION_DOWN touch, not a click, so the ticking reacts to the
		// touch itself.
		AppStart.rowView(list, "杨帆").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The button text carries the number of ticked patients in parentheses, here one.
		assertEquals("一键下载(1)", AppStart.text(down, R.id.patient_downok_btn));
		down.findViewById(R.id.patient_downok_btn).performClick();
		assertTrue(AppStart.until(() -> PatientSteps.shows(ShadowDialog.getLatestDialog(), "病历下载成功,已发送到您的邮箱!!"), 5000));
		// The log line names the ticked patient's id 202 as the only entry, so the untouched row
		// was not included.
		assertTrue(AppStart.server().log().contains("record sheet of [\"202\"] mailed to wangjg@hospital.example"));
	}
}
