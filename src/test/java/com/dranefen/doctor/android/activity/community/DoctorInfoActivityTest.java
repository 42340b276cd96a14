/*
 * Walks from the colleagues circle through the partner list to one partner's card and then to that
 * partner's info screen. It checks the partner's hospital, the count of shared groups and the
 * single shared group, and then opens that group's chat. Each step hands the screen it opened to
 * the next, so a failed cast or a missing row stops the chain at that point.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorInfoActivityTest {

	@Test
	public void partnersInformationListsTheGroupsWeShare() throws Exception {
		CommunityActivity circle = Steps.circle("13800000001");
		Activity partners = AppStart.tap(circle.findViewById(R.id.community_friends_layout));
		Activity card = Steps.tapRow(Steps.list(partners, R.id.doctor_list), "张伟");
		Activity info = AppStart.tap(card.findViewById(R.id.header_right_btn));
		assertTrue(info instanceof DoctorInfoActivity);
		assertEquals("复旦大学附属中山医院", AppStart.text(info, R.id.doc_hos));
		assertEquals("1个讨论组", AppStart.text(info, R.id.doc_discussnbr));
		ListView groups = Steps.list(info, R.id.doctor_group);
		assertTrue(Steps.row(groups, "透析通路交流") >= 0);
		assertEquals(1, AppStart.rows(groups));
		Activity chat = Steps.tapRow(groups, "透析通路交流");
		// String.valueOf(chat) puts the screen that actually opened, or null if none did, into the
		// failure message.
		assertTrue(String.valueOf(chat), chat instanceof ChatForGroupActivity);
		assertEquals("透析通路交流(2)", AppStart.text(chat, R.id.header_title));
	}
}
