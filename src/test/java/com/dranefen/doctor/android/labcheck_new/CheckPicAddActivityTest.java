/*
 * Tests the lab-sheet photo upload screen. Two picked photos are uploaded and become recognition
 * tasks on the server. An upload with no photo is refused with a toast and makes no upload call.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckPicAddActivityTest {

	@Test
	public void sheetsPickedAreUploadedAsTasksToRecognise() throws Exception {
		CheckPicAddActivity add = (CheckPicAddActivity) Labs.menu(PatientSteps.detail("陈静(陈阿姨)"), "拍检查单");
		assertEquals("拍检查单", AppStart.text(add, R.id.header_title));
		add.findViewById(R.id.btn_add_image).performClick();
		// Answers the intent the add button started and returns it, so its target can be checked
		// to be PhotoSelectorActivity.
		Intent pick = Device.photoSelector(add, Device.photo(new File(add.getCacheDir(), "sheet0.jpg"), Color.GRAY),
				Device.photo(new File(add.getCacheDir(), "sheet1.jpg"), Color.GRAY));
		assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
		// The grid holds one more cell than the two photos picked.
		assertEquals(3, ((GridView) add.findViewById(R.id.gv_photos_ar)).getAdapter().getCount());

		add.findViewById(R.id.update_load_image).performClick();
		assertEquals("上传成功", AppStart.toast("上传成功"));
		assertTrue(add.isFinishing());
		String tasks = Labs.world("GetMRTaskList?PATIENTID=201");
		// Counts TASKTYPE 0 entries by splitting: n matches give n+1 pieces, hence the minus one.
		// Four is the two new tasks plus two already on the server.
		assertEquals(tasks, 4, tasks.split("\"TASKTYPE\":0").length - 1);
		// the two new tasks wait for recognition, each with the name its uploaded photo was stored under
		assertEquals(tasks, 2, tasks.split("\"CHKPIC\":\"f\\d+\\.jpg\",\"PATIENTID\":\"201\",\"CTIME\":\\d+,\"STATE\":0").length - 1);
	}

	@Test
	public void uploadWithNoSheetPickedAsksForOne() throws Exception {
		// The count is read first so the last check proves the refused tap made no UploadFiles
		// call.
		long uploads = PatientSteps.calls("UploadFiles");
		// Enters through the overview's take_pic button instead of the header menu.
		CheckPicAddActivity add = (CheckPicAddActivity) AppStart.tap(Labs.overview("陈静(陈阿姨)").findViewById(R.id.take_pic));
		add.findViewById(R.id.update_load_image).performClick();
		assertEquals("请添加检查单！", AppStart.toast("请添加检查单！"));
		assertEquals(uploads, PatientSteps.calls("UploadFiles"));
	}
}
