/*
 * Tests the add and edit drug screen reached from a patient's drug list. It covers a new drug
 * saved with a frequency set on two picker wheels, a dose and an open end date, then an edit of an
 * existing drug, then an end date before the start being refused. Each save is checked on the
 * server through the phone account's treatment query, and then on the drug list once it resumes.
 * The helpers open the add screen from the list's header and drag a wheel in the latest dialog.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientHisDrugActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.dranefen.doctor.android.view.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrugAddActivityTest {

	/**
	 * The header tap must start the add screen titled 新增用药.
	 */
	private static DrugAddActivity add(PatientHisDrugActivity drugs) throws Exception {
		PatientSteps.header(drugs);
		DrugAddActivity add = (DrugAddActivity) AppStart.next(5000);
		assertEquals("新增用药", AppStart.text(add, R.id.header_title));
		return add;
	}

	/** Drags the picker by this many rows (down picks the item above). */
	private static void drag(int id, int rows) {
		PickerView picker = (PickerView) ShadowDialog.getLatestDialog().findViewById(id);
		// Each row is 40 dp, converted to pixels by density. For example, at density 1.5 one row
		// is 60 px, and a positive count moves the finger down.
		float dy = rows * 40 * picker.getResources().getDisplayMetrics().density;
		// A down, a move and an up at one x, at times 0, 10 and 20 ms, replay a single drag
		// through the picker's own touch handling.
		picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		picker.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
		picker.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
	}

	@Test
	public void drugIsAddedWithItsRateAndDates() throws Exception {
		PatientHisDrugActivity drugs = Labs.drugs(PatientSteps.detail("陈静(陈阿姨)"));
		DrugAddActivity add = add(drugs);
		((EditText) add.findViewById(R.id.drug_name)).setText("碳酸氢钠片");
		// Typing the name alone fills in the unit 片.
		assertEquals("片", AppStart.text(add, R.id.drug_unit));
		add.findViewById(R.id.drug_freq).performClick();
		// The two drags together must yield 一天三次. Changing either wheel's items changes the
		// result.
		drag(R.id.drug_freq_pv_day, 1);
		drag(R.id.drug_freq_pv_ci, 1);
		AppStart.dialog("确定");
		assertEquals("一天三次", AppStart.text(add, R.id.drug_freq));
		((EditText) add.findViewById(R.id.drug_does)).setText("2");
		add.findViewById(R.id.tr5).performClick();
		Labs.date(2024, 12, 1);
		add.findViewById(R.id.tr6).performClick();
		// 至今 leaves the end date open.
		AppStart.dialog("至今");
		assertEquals("至今", AppStart.text(add, R.id.drug_enddate));
		PatientSteps.header(add);
		assertEquals("录入成功", AppStart.toast("录入成功"));
		String world = Labs.world("GetTreatInfo?patientID=201");
		// DRUGID 702 and the start day picked above, stored as a number, must sit next to the
		// frequency in one entry.
		assertTrue(world, world.contains("\"DRUGID\":\"702\",\"STARTDATE\":1733011200,\"FREQUENCE\":\"一天三次\""));
		// No ENDDATE starting with 1 may appear, so the open end was not saved as a time.
		assertFalse(world, world.contains("ENDDATE\":1"));

		AppStart.resume(drugs);
		// After resuming, the new row must join dose and unit as 2片.
		assertNotNull(AppStart.findText(AppStart.rowView((ListView) drugs.findViewById(R.id.list), "碳酸氢钠片"), "2片"));
	}

	@Test
	public void drugIsEditedFromItsRow() throws Exception {
		PatientHisDrugActivity drugs = Labs.drugs(PatientSteps.detail("陈静(陈阿姨)"));
		ListView list = (ListView) drugs.findViewById(R.id.list);
		// The row's edit button opens the same DrugAddActivity, titled 编辑用药 and filled from the
		// saved drug.
		DrugAddActivity edit = (DrugAddActivity) AppStart.tap(AppStart.rowView(list, "厄贝沙坦片").findViewById(R.id.edit_drug));
		assertEquals("编辑用药", AppStart.text(edit, R.id.header_title));
		assertEquals("厄贝沙坦片", AppStart.text(edit, R.id.drug_name));
		assertEquals("每日一次", AppStart.text(edit, R.id.drug_freq));
		assertEquals("2024-11-01", AppStart.text(edit, R.id.drug_startdate));
		((EditText) edit.findViewById(R.id.drug_does)).setText("75mg");
		PatientSteps.header(edit);
		assertEquals("录入成功", AppStart.toast("录入成功"));
		String world = Labs.world("GetTreatInfo?patientID=201");
		// TID 304 is still there and 150mg is gone, so the edit updated that entry instead of
		// adding one.
		assertTrue(world, world.contains("\"TID\":\"304\"") && world.contains("\"DRUGSPEC\":\"75mg\"") && !world.contains("150mg"));

		AppStart.resume(drugs);
		// The row joins the typed spec and the unit, so 75mg shows as 75mg片.
		assertNotNull(AppStart.findText(AppStart.rowView(list, "厄贝沙坦片"), "75mg片"));
	}

	@Test
	public void anEndDateBeforeTheStartIsRefusedAndAnOpenEndTakesAnyStart() throws Exception {
		DrugAddActivity add = add(Labs.drugs(PatientSteps.detail("陈静(陈阿姨)")));
		add.findViewById(R.id.tr5).performClick();
		Labs.date(2024, 12, 10);
		// The end field's text is kept before the bad pick so the refusal can be shown to leave it
		// unchanged.
		String end = AppStart.text(add, R.id.drug_enddate);
		add.findViewById(R.id.tr6).performClick();
		Labs.date(2024, 12, 1);
		assertEquals("结束日期不得早于开始日期", AppStart.toast("结束日期不得早于开始日期"));
		assertEquals(end, ((TextView) add.findViewById(R.id.drug_enddate)).getText().toString());

		// With the end set to 至今, a start is accepted with nothing to compare it against.
		add.findViewById(R.id.tr6).performClick();
		AppStart.dialog("至今");
		add.findViewById(R.id.tr5).performClick();
		Labs.date(2024, 11, 20);
		assertEquals("2024-11-20", AppStart.text(add, R.id.drug_startdate));
	}
}
