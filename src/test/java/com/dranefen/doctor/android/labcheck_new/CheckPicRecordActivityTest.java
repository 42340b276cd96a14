/*
 * Checks the upload history's title and its two task rows with their states and time. It then
 * deletes the failed task and confirms it leaves both the list and the server's task list.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckPicRecordActivityTest {

	@Test
	public void historyShowsEachTasksStateAndATaskIsDeleted() throws Exception {
		CheckPicRecordActivity history = (CheckPicRecordActivity) Labs.menu(PatientSteps.detail("陈静(陈阿姨)"), "上传记录");
		assertEquals("上传历史", AppStart.text(history, R.id.header_title));
		ListView list = (ListView) history.findViewById(android.R.id.list);
		assertTrue(AppStart.row(list, "识别成功") >= 0);
		ViewGroup failed = (ViewGroup) AppStart.rowView(list, "识别失败");
		assertTrue(AppStart.findText(failed, "2024年12月13日 07:46") != null);
		assertEquals(2, AppStart.rows(list));

		// swiped open, the row shows its delete button
		((ViewGroup) failed.getChildAt(1)).getChildAt(0).performClick();
		// The list changes only after the delete completes, so the row count is polled.
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 1, 5000));
		assertTrue(AppStart.row(list, "识别成功") >= 0);
		// The deleted task must also be gone on the server, found by its TID.
		assertFalse(Labs.world("GetMRTaskList?PATIENTID=201").contains("\"TID\":\"802\""));
	}
}
