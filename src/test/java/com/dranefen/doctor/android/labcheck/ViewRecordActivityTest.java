/*
 * Robolectric tests of the screen showing one saved lab record of a seed patient. They check its
 * values against reference ranges, with out-of-range values in red, its photo, and the header
 * menu's edit and delete actions. open taps, in a record list, the row whose text is SHEET. After
 * an edit or a delete, the tests check the server's records through Labs.world. They then resume
 * the earlier screens so their marks and counts can be checked.
 */
package com.dranefen.doctor.android.labcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ImageBrowserActivity;
import com.dranefen.doctor.android.activity.patient.LabCheckActivity;
import com.dranefen.doctor.android.activity.patient.PatientDetailActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.dranefen.doctor.android.labcheck_new.CheckActivity;
import com.dranefen.doctor.android.labcheck_new.CheckListActivity;
import com.dranefen.doctor.android.labcheck_new.Labs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 陈静's kidney function sheet (2024-12-12, recognised from its photo): eGFR 38.5, CCr 40.2. */
@RunWith(RobolectricTestRunner.class)
public class ViewRecordActivityTest {

	/**
	 * Row text of the record the tests open; both open and the edit test's row lookup match on it.
	 */
	private static final String SHEET = "2024年12月12日 08:00";

	private static ViewRecordActivity open(CheckListActivity records) throws Exception {
		return (ViewRecordActivity) AppStart.tapRow((ListView) records.findViewById(android.R.id.list), SHEET);
	}

	@Test
	public void recordShowsItsValuesAgainstTheirRangesAndItsPhoto() throws Exception {
		ViewRecordActivity view = open(Labs.records("陈静(陈阿姨)", "肾功能"));
		assertEquals("肾功能", AppStart.text(view, R.id.header_title));
		assertEquals("2024-12-12", AppStart.text(view, R.id.txtDate));
		ListView table = (ListView) view.findViewById(R.id.listview);
		View egfr = AppStart.rowView(table, "估算肾小球滤过率");
		assertEquals("38.5", ((TextView) egfr.findViewById(R.id.txtValue)).getText().toString());
		// The range text has no upper bound after the tilde, so only the lower bound 90.0 applies.
		// 38.5 is below it, so the value is shown in red.
		assertEquals(Color.RED, ((TextView) egfr.findViewById(R.id.txtValue)).getCurrentTextColor());
		assertNotNull(AppStart.findText(egfr, "90.0 ~  mL/min/1.73m²"));
		assertNotNull(AppStart.findText(AppStart.rowView(table, "肌酐清除率"), "80.0 ~ 120.0mL/min"));

		ImageView photo = (ImageView) view.findViewById(R.id.imgCheckPic);
		// The photo appears only after the screen opens, so the test polls until the ImageView
		// holds a BitmapDrawable, then checks its width.
		assertTrue(AppStart.until(() -> photo.getDrawable() instanceof BitmapDrawable, 5000));
		assertEquals(96, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		Activity browser = AppStart.tap(photo);
		assertTrue(String.valueOf(browser), browser instanceof ImageBrowserActivity);
	}

	@Test
	public void editingFromTheMenuSavesTheRecordAndItsListFollows() throws Exception {
		CheckListActivity records = Labs.records("陈静(陈阿姨)", "肾功能");
		ViewRecordActivity view = open(records);
		PatientSteps.header(view);
		// The header button opens a menu; 修改 opens the edit screen for the same record with its
		// date already filled in.
		AddOrUpdateRecordActivity edit = (AddOrUpdateRecordActivity) AppStart.menu("修改");
		assertEquals("修改记录", AppStart.text(edit, R.id.header_title));
		assertEquals("2024-12-12", AppStart.text(edit, R.id.add_record_date));
		ListView fields = (ListView) edit.findViewById(R.id.add_record_list);
		// Both values are moved into range (95 is at least 90.0, and 100 lies within 80.0–120.0),
		// which is why the list row's exception mark is invisible after resume.
		Labs.fill(fields, "估算肾小球滤过率", "95");
		Labs.fill(fields, "肌酐清除率", "100");
		PatientSteps.header(edit);
		assertEquals("保存成功", AppStart.toast("保存成功"));
		String world = Labs.world("GetAllMedicalRecord?PATIENTID=201&RECORDNAME=RENALFUNC");
		// TID 301 is this record's id in the server data, the same id the delete test checks is
		// gone.
		assertTrue(world, world.contains("\"EGFR\":95,") && world.contains("\"TID\":\"301\""));

		AppStart.resume(records);
		View row = AppStart.rowView((ListView) records.findViewById(android.R.id.list), SHEET);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.isException).getVisibility());
	}

	@Test
	public void deletingFromTheMenuRemovesTheRecordAndTheCountsFollow() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		LabCheckActivity lab = (LabCheckActivity) AppStart.tap(detail.findViewById(R.id.patient_detail_huayancheck_layout));
		CheckActivity labs = Labs.group(lab, R.id.patient_detail_labcheck_layout);
		// The path goes through the detail, lab overview, group, charts and record list screens,
		// so every screen whose count depends on the record stays on the back stack.
		Activity charts = AppStart.tapRow((ListView) labs.findViewById(R.id.check_main_listview), "肾功能");
		PatientSteps.header(charts);
		ViewRecordActivity view = open((CheckListActivity) AppStart.next(5000));
		PatientSteps.header(view);
		// 删除 is chosen from the header popup; the view closes once the success toast shows.
		Labs.popup("删除");
		assertEquals("删除成功", AppStart.toast("删除成功"));
		assertTrue(view.isFinishing());
		// No record of the patient on the server still carries TID 301.
		assertFalse(Labs.world("GetAllMedicalRecord?PATIENTID=201").contains("\"TID\":\"301\""));

		// Each earlier screen is resumed in turn, newest first, and must show zero: the group list
		// has no rows, and both level counts read 0.
		AppStart.resume(labs);
		assertEquals(0, AppStart.rows((ListView) labs.findViewById(R.id.check_main_listview)));
		AppStart.resume(lab);
		assertEquals("0", AppStart.text(lab, R.id.patient_detail_labcheck_level));
		AppStart.resume(detail);
		assertEquals("0", AppStart.text(detail, R.id.patient_detail_huayan_level));
	}
}
