/*
 * Opens a seed patient's kidney-function records from the charts screen's header and checks the
 * single record row's marks.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckListActivityTest {

	/** 陈静's kidney function sheet was photographed and its eGFR (38.5) is below its range. */
	@Test
	public void recordsShowTheirAbnormalAndPhotoMarks() throws Exception {
		CheckListActivity records = Labs.records("陈静(陈阿姨)", "肾功能");
		assertEquals("肾功能", AppStart.text(records, R.id.header_title));
		ListView list = (ListView) records.findViewById(android.R.id.list);
		assertEquals(1, AppStart.rows(list));
		View row = AppStart.rowView(list, "2024年12月12日 08:00");
		// isException is the abnormal mark, shown because the eGFR is below its range, and
		// hasImage is the photo mark. Both must be VISIBLE.
		assertEquals(View.VISIBLE, row.findViewById(R.id.isException).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.hasImage).getVisibility());
	}
}
