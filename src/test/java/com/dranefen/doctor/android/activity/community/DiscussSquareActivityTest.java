/*
 * Checks the discussion square. It lists all three groups, and a group the user already belongs to
 * opens as a chat. A search word narrows the list to one group the user is not in, which opens its
 * topic page with a join button. Joining opens the group's chat, posts the join to the server and
 * raises the user's group count from 2 to 3.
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
public class DiscussSquareActivityTest {

	@Test
	public void squareListsAllGroupsFindsOneAndOpensMineOrOffersToJoin() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		DiscussSquareActivity square = (DiscussSquareActivity) AppStart.tap(circle.findViewById(R.id.community_enter));
		ListView list = Steps.list(square, R.id.doctor_group);
		// Three groups in all, matching the overview's square count.
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 3, 5000));
		Activity mine = Steps.tapRow(list, "透析通路交流");
		assertTrue(String.valueOf(mine), mine instanceof ChatForGroupActivity);

		Steps.search(square, "狼疮");
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 1, 5000));
		Activity topic = Steps.tapRow(list, "狼疮性肾炎诊治");
		// A group the user is not in opens its topic page instead of a chat.
		assertTrue(String.valueOf(topic), topic instanceof CreateOwnTopicActivity);
		assertEquals("狼疮性肾炎诊治", AppStart.text(topic, R.id.topic_title));
		assertEquals("激素与免疫抑制剂的选择", AppStart.text(topic, R.id.topic_content));
		assertTrue(AppStart.findText(topic.findViewById(R.id.flowlayout), "  狼疮肾  ") != null);
		Activity joined = AppStart.tap(topic.findViewById(R.id.join_btn));
		assertTrue(String.valueOf(joined), joined instanceof ChatForGroupActivity);
		assertTrue(Steps.logged("POST /api/UserInfoAPI/JoinInGroup -> 200"));
		// The member count in the header is not fixed here, so only the prefix is checked.
		assertTrue(AppStart.text(joined, R.id.header_title).startsWith("狼疮性肾炎诊治("));
		// A fresh overview shows the user's count grown by the joined group.
		CommunityActivity again = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		assertTrue(AppStart.until(() -> AppStart.text(again, R.id.community_groups).equals("王建国医生共有3个讨论组"), 5000));
	}
}
