/*
 * Opens the upload history and checks both task states. The recognised sheet shows its success
 * alert and photo, and its header leads to the recognised record. The failed sheet shows the
 * failure reason.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.dranefen.doctor.android.labcheck.ViewRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckPicLookActivityTest {

	@Test
	public void recognisedSheetShowsItsPhotoAndOpensItsRecord() throws Exception {
		Activity history = Labs.menu(PatientSteps.detail("陈静(陈阿姨)"), "上传记录");
		ListView list = (ListView) history.findViewById(android.R.id.list);
		CheckPicLookActivity look = (CheckPicLookActivity) AppStart.tapRow(list, "识别成功");
		// The alert text is set after loading, hence the poll.
		assertTrue(AppStart.until(() -> "温馨提示: 识别成功".equals(AppStart.text(look, R.id.txt_alert)), 5000));
		ImageView photo = (ImageView) look.findViewById(R.id.image_main);
		// The photo counts as loaded only when a decoded bitmap of width 96 is set, not merely any
		// drawable.
		assertTrue(AppStart.until(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96, 5000));
		PatientSteps.header(look);
		ViewRecordActivity record = (ViewRecordActivity) AppStart.next(5000);
		assertEquals("肾功能", AppStart.text(record, R.id.header_title));
		// The recognised record must list the eGFR value 38.5.
		assertTrue(AppStart.row((ListView) record.findViewById(R.id.listview), "38.5") >= 0);

		CheckPicLookActivity failed = (CheckPicLookActivity) AppStart.tapRow(list, "识别失败");
		assertTrue(AppStart.until(() -> "识别失败: 图片不清晰，无法识别".equals(AppStart.text(failed, R.id.txt_alert)), 5000));
	}
}
