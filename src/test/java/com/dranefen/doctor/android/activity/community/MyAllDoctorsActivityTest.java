/*
 * Checks the logged-in doctor's partner list: the order of its rows, filtering by a pinyin or
 * character query, and a long-press that ends one partnership. The ended partnership must also
 * stay gone after the circle is reopened. Both tests reach the list by tapping through the circle
 * overview, and the second keeps the tab so it can reopen the circle afterwards.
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
public class MyAllDoctorsActivityTest {

	@Test
	public void partnersAreListedAndFoundByPinyin() throws Exception {
		CommunityActivity circle = Steps.circle("13800000001");
		Activity partners = AppStart.tap(circle.findViewById(R.id.community_friends_layout));
		ListView list = Steps.list(partners, R.id.doctor_list);
		// Waits up to 5 s for both partner rows, so the positions 0 and 1 checked below are read
		// from the full list.
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 2, 5000));
		assertEquals(0, Steps.row(list, "李秀英"));
		assertEquals(1, Steps.row(list, "张伟"));

		Steps.search(partners, "zhang");
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 1, 5000));
		assertTrue(Steps.tapRow(list, "张伟") instanceof DoctorDetailActivity);
		Steps.search(partners, "张");
		// Steps.at only checks the rows present now and does not wait, so -1 means the other
		// partner is filtered out at this moment.
		assertEquals(0, Steps.row(list, "张伟"));
		assertEquals(-1, Steps.at(list, "李秀英"));
	}

	@Test
	public void longPressEndsAPartnershipForGood() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		Activity partners = AppStart.tap(circle.findViewById(R.id.community_friends_layout));
		ListView list = Steps.list(partners, R.id.doctor_list);
		Steps.pressRow(list, "李秀英");
		AppStart.dialog("确定");
		// Steps.logged polls the server log for up to 5 s, so the request line may arrive after
		// the dialog has closed.
		assertTrue(Steps.logged("POST /api/UserInfoAPI/ReleaseDoctorCorpRelation -> 200"));
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 1, 5000));
		assertEquals(-1, Steps.at(list, "李秀英"));
		// The row left is 张伟's, and a tap opens his card.
		Activity card = Steps.tapRow(list, "张伟");
		assertEquals("张伟医生", AppStart.text(card, R.id.header_title));

		// The server counts one partner now, and the list opened again does not bring her back.
		CommunityActivity again = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		// Polls the reopened overview for up to 5 s until its count text reports a single partner.
		assertTrue(AppStart.until(() -> AppStart.text(again, R.id.community_friends).equals("王建国医生共有1位合作医生"), 5000));
		ListView reopened = Steps.list(AppStart.tap(again.findViewById(R.id.community_friends_layout)), R.id.doctor_list);
		assertEquals(0, Steps.row(reopened, "张伟"));
		assertEquals(-1, Steps.at(reopened, "李秀英"));
	}
}
