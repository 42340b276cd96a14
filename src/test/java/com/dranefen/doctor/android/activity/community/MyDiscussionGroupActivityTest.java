/*
 * Checks the logged-in doctor's discussion groups: two groups load, and one row opens its chat
 * with the member count in the title. It also checks that the header menu leads to either group
 * search or group creation.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDiscussionGroupActivityTest {

	@Test
	public void myGroupsAreListedAndOpenAndTheMenuSearchesOrCreates() throws Exception {
		MyDiscussionGroupActivity groups = Steps.myGroups(Steps.circle("13800000001"));
		ListView list = Steps.list(groups, R.id.doctor_group);
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 2, 5000));
		// The masked name is found because Steps.at matches a row whose text starts with the given
		// text.
		assertTrue(Steps.row(list, "陈**") >= 0);
		Activity chat = Steps.tapRow(list, "透析通路交流");
		assertEquals("透析通路交流(2)", AppStart.text(chat, R.id.header_title));

		groups.findViewById(R.id.header_right_btn).performClick();
		assertTrue(AppStart.menu("查找讨论组") instanceof DiscussSquareActivity);
		groups.findViewById(R.id.header_right_btn).performClick();
		assertTrue(AppStart.menu("新建讨论组") instanceof NewDiscussionActivity);
	}
}
