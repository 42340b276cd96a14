/*
 * Robolectric tests of the screen for finding doctors and groups, opened from the community tab of
 * a logged-in account. The first test invites a suggested doctor, reopens the screen to invite her
 * again, and checks that the server log holds both sends while the sent-invitations list keeps one
 * row. The second switches to the group tab, checks which groups are suggested, recreates the
 * activity and opens a group's topic screen from the rebuilt list.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddFriendOrGroupActivityTest {

	@Test
	public void recommendedDoctorIsInvitedAndThenOfferedAgainWithOneSentRecord() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		AddFriendOrGroupActivity hub = Steps.addHub(tab);
		ListView known = Steps.list(hub, R.id.may_know_list);
		assertTrue(Steps.row(known, "刘洋") >= 0);
		// One name must appear and another must not, so the suggestion list is checked in both
		// directions.
		assertEquals(-1, Steps.row(known, "李秀英"));
		Steps.rowView(known, "赵敏").findViewById(R.id.add).performClick();
		assertEquals("邀请发送成功", AppStart.toast("邀请发送成功"));
		assertTrue(Steps.logged("message 4 from 101 to 105"));

		// Already invited: the hub offers her again, and a second invitation keeps one record.
		hub = Steps.addHub(tab);
		known = Steps.list(hub, R.id.may_know_list);
		assertTrue(Steps.row(known, "再次添加") >= 0);
		// The re-add label is expected on the same row as the doctor invited above.
		assertEquals(Steps.row(known, "赵敏"), Steps.row(known, "再次添加"));
		Steps.rowView(known, "赵敏").findViewById(R.id.add).performClick();
		// Counts log lines exactly equal to the message, waiting up to 5000 ms for two, one per
		// tap.
		assertTrue(AppStart.until(() -> AppStart.server().log().stream()
				.filter("message 4 from 101 to 105"::equals).count() == 2, 5000));

		// tab still holds the community tab, so the circle screen is opened from it without going
		// back through the hub.
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		MyInviteMessageActivity invites = (MyInviteMessageActivity) AppStart.tap(circle.findViewById(R.id.header_right_btn));
		invites.findViewById(R.id.community_tab_send).performClick();
		ListView sent = (ListView) invites.fragments.get(1).getView().findViewById(R.id.community_invitemsg_list);
		assertEquals(1, sent.getAdapter().getCount());
		assertEquals("等待回应", AppStart.text(Steps.rowView(sent, "赵敏"), R.id.state));
	}

	@Test
	public void recommendedGroupsListGroupsIAmNotInAndOpenTheTopic() throws Exception {
		AddFriendOrGroupActivity hub = Steps.addHub(Steps.tab("13800000001"));
		hub.findViewById(R.id.community_tab_group).performClick();
		ListView groups = Steps.list(hub, R.id.group_intrested_list);
		assertTrue(Steps.row(groups, "狼疮性肾炎诊治") >= 0);
		assertEquals(-1, Steps.row(groups, "透析通路交流"));

		// turned round, the hub is built again and still lists the groups
		hub.recreate();
		AppStart.idle(300);
		// After recreate the old instance no longer backs the screen, so the live activity is
		// fetched from the application again.
		hub = (AddFriendOrGroupActivity) BaseApplication.getInstance().currentActivity();
		ListView again = Steps.list(hub, R.id.group_intrested_list);
		assertTrue(Steps.row(again, "狼疮性肾炎诊治") >= 0);
		Activity topic = Steps.tapRow(again, "狼疮性肾炎诊治");
		assertTrue(String.valueOf(topic), topic instanceof CreateOwnTopicActivity);
	}
}
