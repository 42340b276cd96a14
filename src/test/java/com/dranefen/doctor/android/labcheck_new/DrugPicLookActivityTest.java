/*
 * Opens another seed patient's upload history and taps the recognised drug-photo task. It checks
 * that the look screen shows the recognised drug, frequency, dose, start date, open end and the
 * photo.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrugPicLookActivityTest {

	/** 杨帆's drug photo was recognised as 碳酸氢钠片, one tablet three times a day since 2024-12-10. */
	@Test
	public void recognisedDrugPhotoShowsTheDrugAndItsDates() throws Exception {
		ListView list = (ListView) Labs.menu(PatientSteps.detail("杨帆"), "上传记录").findViewById(android.R.id.list);
		DrugPicLookActivity look = (DrugPicLookActivity) AppStart.tapRow(list, "识别成功");
		// The drug name is polled because the task's details arrive after opening. The other
		// fields are then read once.
		assertTrue(AppStart.until(() -> "碳酸氢钠片".equals(AppStart.text(look, R.id.drug_name)), 5000));
		assertEquals("温馨提示: 识别成功", AppStart.text(look, R.id.txt_alert));
		assertEquals("一日三次", AppStart.text(look, R.id.durg_rate));
		assertEquals("一次1片", AppStart.text(look, R.id.drug_spec));
		assertEquals("2024-12-10", AppStart.text(look, R.id.start_time));
		// An open end date shows as 至今.
		assertEquals("至今", AppStart.text(look, R.id.end_time));
		ImageView photo = (ImageView) look.findViewById(R.id.image_main);
		// The photo counts as loaded only when a decoded bitmap of width 96 is set.
		assertTrue(AppStart.until(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96, 5000));
	}
}
