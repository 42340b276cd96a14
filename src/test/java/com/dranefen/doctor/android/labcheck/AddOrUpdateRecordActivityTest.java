/*
 * Robolectric tests of the screen for adding a lab or blood-pressure record to a seed patient.
 * Each test reaches it through the add helper, picks a record type, fills fields through Labs
 * helpers and saves with the header button. It then checks the toast and, through Labs.world, the
 * records the test server holds. Two tests then resume the screen they came from to see its count
 * follow. The third test checks that values of the wrong type are refused and that no save call is
 * made.
 */
package com.dranefen.doctor.android.labcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.LabCheckActivity;
import com.dranefen.doctor.android.activity.patient.PatientDetailActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.dranefen.doctor.android.labcheck_new.CheckActivity;
import com.dranefen.doctor.android.labcheck_new.Labs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddOrUpdateRecordActivityTest {

	/**
	 * The header button of the given screen opens the add screen. The title check makes a test
	 * fail early if anything else opened.
	 */
	private static AddOrUpdateRecordActivity add(android.app.Activity from) throws Exception {
		PatientSteps.header(from);
		AddOrUpdateRecordActivity add = (AddOrUpdateRecordActivity) AppStart.next(5000);
		assertEquals("添加记录", AppStart.text(add, R.id.header_title));
		return add;
	}

	@Test
	public void recordAddedFromTheOverviewIsSavedForItsItem() throws Exception {
		LabCheckActivity lab = Labs.overview("陈静(陈阿姨)");
		AddOrUpdateRecordActivity add = add(lab);
		add.findViewById(R.id.add_record_type).performClick();
		Labs.choose("尿常规");
		assertEquals("尿常规", AppStart.text(add, R.id.add_record_type));
		ListView fields = (ListView) add.findViewById(R.id.add_record_list);
		Labs.fill(fields, "酸碱度", "6.5");
		// a qualitative field is picked from its choices, not typed
		Labs.field(fields, "尿蛋白").performClick();
		// The choice dialog is confirmed without picking, so its preselected entry is kept; the
		// next line shows that entry is 阳性(++).
		AppStart.dialog("确定");
		assertEquals("阳性(++)", Labs.field(fields, "尿蛋白").getText().toString());
		PatientSteps.header(add);
		assertEquals("保存成功", AppStart.toast("保存成功"));
		String world = Labs.world("GetAllMedicalRecord?PATIENTID=201&RECORDNAME=URINEROUTINE");
		// The server stores the choice as a number: 阳性(++) is saved as PRO 2.
		assertTrue(world, world.contains("\"PH\":6.5") && world.contains("\"PRO\":2"));

		AppStart.resume(lab);
		// After the overview is resumed, its lab count reads 2.
		assertEquals("2", AppStart.text(lab, R.id.patient_detail_labcheck_level));
	}

	@Test
	public void bpRecordTakesItsHourFromTheTimeDialog() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		// Here the add screen is reached from the lab screen opened from the patient detail, not
		// from the overview helper.
		AddOrUpdateRecordActivity add = add(AppStart.tap(detail.findViewById(R.id.patient_detail_huayancheck_layout)));
		add.findViewById(R.id.add_record_type).performClick();
		Labs.choose("血压");
		add.findViewById(R.id.add_record_date).performClick();
		Labs.date(2024, 12, 20);
		add.findViewById(R.id.add_record_time).performClick();
		// The hour is picked by finding its text in the time dialog's view tree and clicking it.
		AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "20点").performClick();
		AppStart.dialog("确定");
		assertEquals("20点", AppStart.text(add, R.id.add_record_time));
		ListView fields = (ListView) add.findViewById(R.id.add_record_list);
		Labs.fill(fields, "收缩压", "132");
		Labs.fill(fields, "舒张压", "84");
		PatientSteps.header(add);
		assertEquals("保存成功", AppStart.toast("保存成功"));
		String world = Labs.world("GetAllMedicalRecord?PATIENTID=201&RECORDNAME=BPRECORD");
		// TDATE must be the fixed base plus 20 × 3600 = 72000 seconds. This shows that the hour
		// picked in the dialog is stored in the timestamp, not only shown on screen.
		assertTrue(world, world.contains("\"CP\":132") && world.contains("\"TDATE\":" + (1734652800L + 20 * 3600)));

		AppStart.resume(detail);
		assertEquals("2", AppStart.text(detail, R.id.patient_detail_bptrend_level));
	}

	/** A sign or point alone where a number is asked for, a decimal where a whole mmHg is: refused. */
	@Test
	public void aValueOutOfItsTypeIsRefused() throws Exception {
		LabCheckActivity lab = Labs.overview("陈静(陈阿姨)");
		// Counting calls to the save endpoint now lets the last line prove that neither refused
		// value reached the server.
		long saves = PatientSteps.calls("AddOrUpdateMedicalRecordEx");
		CheckActivity labs = Labs.group(lab, R.id.patient_detail_labcheck_layout);
		AddOrUpdateRecordActivity add = add(labs);
		// Opened from the lab group screen, the add screen starts with 血常规 already chosen.
		assertEquals("血常规", AppStart.text(add, R.id.add_record_type));
		Labs.fill((ListView) add.findViewById(R.id.add_record_list), "白细胞计数", ".");
		PatientSteps.header(add);
		// A lone "." is refused, and the toast names the field with its unit.
		assertEquals("白细胞计数(10^9/L) 不是有效的数值", AppStart.toast("白细胞计数(10^9/L) 不是有效的数值"));

		add = add(lab);
		add.findViewById(R.id.add_record_type).performClick();
		Labs.choose("血压");
		Labs.fill((ListView) add.findViewById(R.id.add_record_list), "收缩压", "132.5");
		PatientSteps.header(add);
		assertEquals("收缩压(mmHg) 不是有效的数值", AppStart.toast("收缩压(mmHg) 不是有效的数值"));
		// The call count is unchanged, so both refusals happened before any request was sent.
		assertEquals(saves, PatientSteps.calls("AddOrUpdateMedicalRecordEx"));
	}
}
