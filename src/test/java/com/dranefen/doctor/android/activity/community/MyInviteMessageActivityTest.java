/*
 * Robolectric test of the invitation screen. Two invitations to the logged-in account are set up,
 * the badge on the circle screen counts them, one is accepted and one refused, and the row states
 * are checked before and after the activity is recreated. It then checks that the sent tab is
 * empty and that only the accepted doctor appears in the partner list.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyInviteMessageActivityTest {

	@Test
	public void acceptingMakesThePartnershipAndDecliningDoesNot() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		// Invitations 903 and 904 come from users 105 and 106; the badge below expects both.
		Steps.invitation("903", "105", "赵敏", "上海交通大学医学院附属瑞金医院");
		Steps.invitation("904", "106", "孙磊", "中山大学附属第一医院");
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		assertEquals("2", AppStart.text(circle, R.id.header_right_count));

		MyInviteMessageActivity invites = (MyInviteMessageActivity) AppStart.tap(circle.findViewById(R.id.header_right_btn));
		ListView received = (ListView) invites.fragments.get(0).getView().findViewById(R.id.community_invitemsg_list);
		View zhao = Steps.rowView(received, "赵敏");
		assertEquals("上海交通大学医学院附属瑞金医院 肾内科", AppStart.text(zhao, R.id.info));
		zhao.findViewById(R.id.add).performClick();
		assertEquals("添加好友成功", AppStart.toast("添加好友成功"));
		Steps.rowView(received, "孙磊").findViewById(R.id.refuse).performClick();
		assertEquals("已拒绝邀请", AppStart.toast("已拒绝邀请"));
		// States are read after both taps, so answering the second row must not change the first.
		assertEquals("已同意", AppStart.text(Steps.rowView(received, "赵敏"), R.id.state));
		assertEquals("已拒绝", AppStart.text(Steps.rowView(received, "孙磊"), R.id.state));
		// A refused row hides its add button as well as showing the refused state.
		assertEquals(View.GONE, Steps.rowView(received, "孙磊").findViewById(R.id.add).getVisibility());

		// turned round, the screen is built again with the same answers on it
		invites.recreate();
		AppStart.idle(300);
		// The recreated activity is a new instance, so the list is looked up again through it and
		// its fragments.
		invites = (MyInviteMessageActivity) BaseApplication.getInstance().currentActivity();
		received = (ListView) invites.fragments.get(0).getView().findViewById(R.id.community_invitemsg_list);
		assertEquals("已拒绝", AppStart.text(Steps.rowView(received, "孙磊"), R.id.state));

		invites.findViewById(R.id.community_tab_send).performClick();
		ListView sent = (ListView) invites.fragments.get(1).getView().findViewById(R.id.community_invitemsg_list);
		assertEquals(0, sent.getAdapter().getCount());

		// circle still refers to the screen opened earlier; its friends entry opens the partner
		// list.
		Activity partners = AppStart.tap(circle.findViewById(R.id.community_friends_layout));
		ListView list = (ListView) partners.findViewById(R.id.doctor_list);
		assertTrue(Steps.row(list, "赵敏") >= 0);
		assertEquals(-1, Steps.row(list, "孙磊"));
	}
}
