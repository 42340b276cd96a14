/*
 * Opens the notices screen from the profile tab of a logged-in doctor and waits until its list
 * holds exactly one notice. It checks that row's title, then taps the row and checks that the
 * detail screen repeats the title and shows the full notice text.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoActivityTest {

	@Test
	public void noticesAreListedAndARowShowsItsDetail() throws Exception {
		SystemInfoActivity notices = (SystemInfoActivity) AppStart.tapRow(MeTab.open("13800000001"), "系统通知");
		ListView list = (ListView) notices.findViewById(R.id.list);
		// The adapter is set only after the server answers, so the test polls for up to five
		// seconds. Requiring exactly one child ties the check to a single listed notice.
		assertTrue(AppStart.until(() -> list.getAdapter() != null && list.getChildCount() == 1, 5000));
		assertEquals("系统升级通知", AppStart.text(notices, R.id.systeminfo_title));
		AppStart.shot(notices);

		// performItemClick calls the list's item listener directly, and the detail screen it
		// starts is then taken from AppStart.next within three seconds.
		list.performItemClick(list.getChildAt(0), 0, 0);
		SystemInfoDetailActivity detail = (SystemInfoDetailActivity) AppStart.next(3000);
		assertEquals("系统升级通知", AppStart.text(detail, R.id.title));
		assertEquals("本周六凌晨0点至2点系统维护，期间暂停服务。", AppStart.text(detail, R.id.content));
	}
}
