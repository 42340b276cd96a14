/*
 * Opens the lab overview for a patient and checks the header and the record counts of the three
 * sections, including a zero count, which is shown as "0".
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.labcheck_new.Labs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabCheckActivityTest {

	@Test
	public void overviewCountsTheLabImagingAndPathologyRecords() throws Exception {
		LabCheckActivity lab = Labs.overview("杨帆");
		assertEquals("化验检查", AppStart.text(lab, R.id.header_title));
		// Two lab records, one imaging record and no pathology records for this patient.
		assertEquals("2", AppStart.text(lab, R.id.patient_detail_labcheck_level));
		assertEquals("1", AppStart.text(lab, R.id.patient_detail_imagecheck_level));
		assertEquals("0", AppStart.text(lab, R.id.patient_detail_binglicheck_level));
	}
}
