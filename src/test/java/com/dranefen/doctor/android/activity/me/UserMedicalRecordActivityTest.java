/*
 * Follows a medical record from download to viewing. The records list starts empty; the doctor
 * then opens a patient from the full patient list and downloads the record. The records list then
 * shows one spreadsheet file, which opens in a viewer as tab-separated text. The download lands in
 * a folder named from the doctor's id plus medrec under the app's base path, which links the
 * patient screen to the records screen.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserMedicalRecordActivityTest {

	@Test
	public void aPatientsDownloadedRecordIsListedAndOpens() throws Exception {
		MainTabActivity main = AppStart.logIn("13800000001");
		Activity records = AppStart.tapRow(AppStart.tab(main, 4), "我的病历");
		assertEquals("您还没有下载病历,请去下载!!", AppStart.text(records, R.id.item_medicalrecord));

		// the patient tab: 全部患者, 陈静, 下载病历
		Activity patients = AppStart.tab(main, 0);
		patients.findViewById(R.id.patient_tab_all).performClick();
		ListView all = (ListView) patients.findViewById(R.id.patient_all_list);
		assertTrue(AppStart.until(() -> AppStart.findText(all, "陈静(陈阿姨)") != null, 5000));
		View row = AppStart.findText(all, "陈静(陈阿姨)");
		// findText returns the text view inside the row, so the loop climbs parents up to the
		// list's direct child. That child is the view performItemClick and getPositionForView
		// need.
		while (row.getParent() != all) {
			row = (View) row.getParent();
		}
		all.performItemClick(row, all.getPositionForView(row), 0);
		Activity detail = AppStart.next(5000);
		// The name field fills in when the patient data arrives, so the test waits for it before
		// tapping download.
		assertTrue(AppStart.until(() -> AppStart.text(detail, R.id.patient_name).length() > 0, 5000));
		detail.findViewById(R.id.patient_detail_down).performClick();
		File folder = new File(BaseApplication.getInstance().PATH_BASE + "101medrec");
		// folder.list() is null while the folder does not exist, hence the null check first.
		// Exactly one entry means one file was written.
		assertTrue(AppStart.until(() -> folder.list() != null && folder.list().length == 1, 5000));

		// The records screen is opened again so that it lists the folder as it is after the
		// download.
		records = AppStart.tapRow(AppStart.tab(main, 4), "我的病历");
		String name = AppStart.text(records, R.id.item_medicalrecord);
		// The file name is the patient name, then a run of 14 digits, then 病历.xls, with
		// underscores between them.
		assertTrue(name, name.matches("陈静_\\d{14}_病历\\.xls"));
		ListView list = (ListView) records.findViewById(R.id.medicalrecord_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The tap starts a viewer intent rather than a screen of this app, so it is read from the
		// shadow's started intents. Its data path points at the downloaded file, which is read
		// back as UTF-8.
		Intent open = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.ms-excel", open.getType());
		String sheet = new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8);
		// Despite the .xls name and the Excel type, the content is tab-separated text, with a
		// header row for name, item, date and record.
		assertTrue(sheet.startsWith("姓名\t项目\t日期\t记录\n陈静\t"));
	}
}
