/*
 * Drives one patient's lab-check screens under Robolectric. It checks the lab group's single
 * blood-test row for its record and abnormal counts, then forces a failed refresh. It next opens
 * that row down to its record list, and finally checks that an imaging row shows no abnormal
 * marker.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.LabCheckActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import com.material.widget.cubeRefresh.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

	@Test
	public void groupListsItsItemsWithRecordAndAbnormalCounts() throws Exception {
		LabCheckActivity lab = Labs.overview("杨帆");
		CheckActivity labs = Labs.group(lab, R.id.patient_detail_labcheck_layout);
		assertEquals("实验室检查", AppStart.text(labs, R.id.header_title));
		ListView list = (ListView) labs.findViewById(R.id.check_main_listview);
		assertEquals(1, AppStart.rows(list));
		View blood = AppStart.rowView(list, "血常规");
		assertNotNull(AppStart.findText(blood, "2"));
		assertNotNull(AppStart.findText(blood, "异常: 1"));

		// a refresh that fails leaves the records that were there
		AppStart.server().stop();
		try {
			ShadowToast.reset();
			((PtrFrameLayout) labs.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh();
			// ShadowToast was reset just before, so only a toast raised by this failed refresh can
			// end the wait, which is bounded by 5000.
			assertTrue(AppStart.until(() -> ShadowToast.getLatestToast() != null, 5000));
		} finally {
			// This is in finally so the server listens again even if the wait fails, because the
			// later steps load records from it.
			AppStart.server().listenAgain();
		}
		Activity charts = AppStart.tapRow(list, "血常规");
		PatientSteps.header(charts);
		CheckListActivity records = (CheckListActivity) AppStart.next(5000);
		// The two records counted on the group row must still be listed after the failed refresh.
		assertEquals(2, AppStart.rows((ListView) records.findViewById(android.R.id.list)));

		labs.finish();
		CheckActivity imaging = Labs.group(lab, R.id.patient_detail_imagecheck_layout);
		View kidney = AppStart.rowView((ListView) imaging.findViewById(R.id.check_main_listview), "肾脏B超");
		assertNotNull(AppStart.findText(kidney, "1"));
		assertEquals(View.GONE, kidney.findViewById(R.id.exception).getVisibility());
		assertNull(AppStart.findText(kidney, "异常: 1"));
	}
}
