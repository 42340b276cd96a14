/*
 * Tests a patient's drug list, opened from the detail page through Labs.drugs. It checks the rows,
 * a pull-to-refresh that picks up a drug the patient's own side added through Labs.phone, and
 * deletion by long-press with confirmation. After the delete it checks that the server's
 * GetTreatInfo answer no longer lists the drug. It also checks that the detail page's drug count
 * matches the one remaining row once the page is resumed.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.labcheck_new.Labs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientHisDrugActivityTest {

	/** 陈静 takes 厄贝沙坦片; a drug her own phone adds shows on a pull; a long-press deletes one. */
	@Test
	public void drugListRefreshesAndADrugIsDeletedByLongPress() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		PatientHisDrugActivity drugs = Labs.drugs(detail);
		assertEquals("陈静用药信息", AppStart.text(drugs, R.id.header_title));
		ListView list = (ListView) drugs.findViewById(R.id.list);
		View row = AppStart.rowView(list, "厄贝沙坦片");
		assertNotNull(AppStart.findText(row, "每日一次"));
		assertNotNull(AppStart.findText(row, "150mg片"));

		// The drug is added through the patient-side AddOrUpdateTreatInfo call, so the doctor's
		// list learns of it only from the refresh below.
		Labs.phone("AddOrUpdateTreatInfo", "{\"Data\":{\"DRUGID\":\"703\",\"DRUGNAME\":\"骨化三醇胶丸\",\"DRUGSPEC\":\"1\","
				+ "\"DRUGUNIT\":\"粒\",\"FREQUENCE\":\"一天一次\",\"STARTDATE\":1733011200},\"RecordName\":\"TREATMENT\",\"PATIENTID\":\"201\"}");
		PatientSteps.pull(drugs, "GetTreatInfo");
		assertTrue(AppStart.row(list, "骨化三醇胶丸") >= 0);

		AppStart.pressRow(list, "厄贝沙坦片");
		AppStart.dialog("确定");
		assertEquals("删除成功", AppStart.toast("删除成功"));
		// The server's answer for patient 201 is read directly, so the delete must reach the
		// server and not only the list.
		assertFalse(Labs.world("GetTreatInfo?patientID=201").contains("厄贝沙坦片"));
		assertEquals(1, AppStart.rows(list));
		AppStart.resume(detail);
		// The detail page's drug count must follow the deletion once resumed, matching the single
		// remaining row.
		assertEquals("1", AppStart.text(detail, R.id.patient_detail_drug_level));
	}
}
