package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.LabCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

	@Test
	public void groupListsItsItemsWithRecordAndAbnormalCounts() throws Exception {
		LabCheckActivity lab = Labs.overview("杨帆");
		CheckActivity labs = Labs.group(lab, R.id.patient_detail_labcheck_layout);
		assertEquals("实验室检查", AppStart.text(labs, R.id.header_title));
		ListView list = (ListView) labs.findViewById(R.id.check_main_listview);
		// 杨帆 has a single laboratory item: 血常规, with 2 records, 1 of them abnormal.
		assertEquals(1, AppStart.rows(list));
		View blood = AppStart.rowView(list, "血常规");
		assertNotNull(AppStart.findText(blood, "2"));
		assertNotNull(AppStart.findText(blood, "异常: 1"));

		// The group screen is closed so the imaging group opens fresh from the same overview.
		labs.finish();
		CheckActivity imaging = Labs.group(lab, R.id.patient_detail_imagecheck_layout);
		View kidney = AppStart.rowView((ListView) imaging.findViewById(R.id.check_main_listview), "肾脏B超");
		assertNotNull(AppStart.findText(kidney, "1"));
		// With no abnormal record, the abnormal count view is GONE rather than showing 0.
		assertEquals(View.GONE, kidney.findViewById(R.id.exception).getVisibility());
		assertNull(AppStart.findText(kidney, "异常: 1"));
	}
}
