package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckPicAddActivityTest {

	@Test
	public void sheetsPickedAreUploadedAsTasksToRecognise() throws Exception {
		CheckPicAddActivity add = (CheckPicAddActivity) Labs.menu(PatientSteps.detail("陈静(陈阿姨)"), "拍检查单");
		assertEquals("拍检查单", PatientSteps.text(add, R.id.header_title));
		add.findViewById(R.id.btn_add_image).performClick();
		Intent pick = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		for (int i = 0; i < 2; i++) {
			photos.add(new PhotoModel(Labs.photo(new File(add.getCacheDir(), "sheet" + i + ".jpg")).getPath()));
		}
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		AppStart.idle(100);
		assertEquals(3, ((GridView) add.findViewById(R.id.gv_photos_ar)).getAdapter().getCount());

		add.findViewById(R.id.update_load_image).performClick();
		assertEquals("上传成功", AppStart.toast("上传成功"));
		assertTrue(add.isFinishing());
		String tasks = Labs.world("GetMRTaskList?PATIENTID=201");
		assertEquals(tasks, 4, tasks.split("\"TASKTYPE\":0").length - 1);
		// the two new tasks wait for recognition, each with the name its uploaded photo was stored under
		assertEquals(tasks, 2, tasks.split("\"CHKPIC\":\"f\\d+\\.jpg\",\"PATIENTID\":\"201\",\"CTIME\":\\d+,\"STATE\":0").length - 1);
	}

	@Test
	public void uploadWithNoSheetPickedAsksForOne() throws Exception {
		long uploads = PatientSteps.calls("UploadFiles");
		CheckPicAddActivity add = (CheckPicAddActivity) PatientSteps.tap(Labs.overview("陈静(陈阿姨)").findViewById(R.id.take_pic));
		add.findViewById(R.id.update_load_image).performClick();
		assertEquals("请添加检查单！", AppStart.toast("请添加检查单！"));
		assertEquals(uploads, PatientSteps.calls("UploadFiles"));
	}
}
