/*
 * Tests the drug-photo upload screen, opened from the new-drug screen's photo button. A start date
 * and a gallery photo are uploaded as a task of type 3 that then shows as waiting in the upload
 * history. A missing start date, a missing photo or an end date before the start is refused, with
 * no upload call.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientDetailActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrugPicAddActivityTest {

	/** From the patient's drug list: 新增, then 拍用药照片. */
	private static DrugPicAddActivity open(PatientDetailActivity detail) throws Exception {
		PatientSteps.header(Labs.drugs(detail));
		DrugAddActivity add = (DrugAddActivity) AppStart.next(5000);
		return (DrugPicAddActivity) AppStart.tap(add.findViewById(R.id.tack_drug_pic));
	}

	@Test
	public void drugPhotoIsUploadedAndShowsInTheUploadHistory() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		DrugPicAddActivity pic = open(detail);
		pic.findViewById(R.id.layout_start).performClick();
		Labs.date(2024, 12, 1);
		assertEquals("2024-12-01", AppStart.text(pic, R.id.start_time));
		pic.findViewById(R.id.btn_add_image).performClick();
		// The add button offers a choice. 从相册选择 opens the gallery, which Device.gallery answers
		// with one grey photo written to the cache dir.
		AppStart.dialog("从相册选择");
		Device.gallery(pic, Device.photo(new File(pic.getCacheDir(), "drug.jpg"), Color.GRAY));
		// A BitmapDrawable in the preview shows the picked photo was decoded and set.
		assertTrue(((ImageView) pic.findViewById(R.id.image_main)).getDrawable() instanceof BitmapDrawable);
		pic.findViewById(R.id.update_load_image).performClick();
		assertEquals("上传成功", AppStart.toast("上传成功"));
		String tasks = Labs.world("GetMRTaskList?PATIENTID=201");
		// TASKTYPE 3 must be followed directly by the start day picked above, so the date travels
		// with the task.
		assertTrue(tasks, tasks.contains("\"TASKTYPE\":3,\"STARTDATE\":1733011200"));

		ListView history = (ListView) Labs.menu(detail, "上传记录").findViewById(android.R.id.list);
		// Three rows means the two tasks already listed plus this upload. The count is polled
		// because the list fills after opening.
		assertTrue(AppStart.until(() -> AppStart.rows(history) == 3, 5000));
		DrugPicLookActivity look = (DrugPicLookActivity) AppStart.tapRow(history, "等待识别");
		// The match is exact, including the two spaces after the colon.
		assertTrue(AppStart.until(() -> "温馨提示:  尚未识别完毕".equals(AppStart.text(look, R.id.txt_alert)), 5000));
	}

	@Test
	public void noStartDateNoPhotoOrAnEndDateBeforeTheStartIsRefused() throws Exception {
		long uploads = PatientSteps.calls("UploadFiles");
		DrugPicAddActivity pic = open(PatientSteps.detail("陈静(陈阿姨)"));
		// The start date is checked before the photo, so the photo toast appears only once a start
		// is set.
		pic.findViewById(R.id.update_load_image).performClick();
		assertEquals("请填写用药开始日期！", AppStart.toast("请填写用药开始日期！"));
		pic.findViewById(R.id.layout_start).performClick();
		Labs.date(2024, 12, 10);
		pic.findViewById(R.id.update_load_image).performClick();
		assertEquals("未添加用药照片！", AppStart.toast("未添加用药照片！"));

		// The end date is checked when it is picked, not on upload, and the refusal leaves the
		// field empty.
		pic.findViewById(R.id.layout_end).performClick();
		Labs.date(2024, 12, 1);
		assertEquals("结束日期不得早于开始日期", AppStart.toast("结束日期不得早于开始日期"));
		assertEquals("", AppStart.text(pic, R.id.end_time));
		// None of the refused attempts made an UploadFiles call.
		assertEquals(uploads, PatientSteps.calls("UploadFiles"));
	}
}
