/*
 * Covers the discussion-group settings screen, opened from a group chat's header button. Its
 * member grid holds the members and an add cell. Through it a partner can be added and a member's
 * card opened. Its quit button shows a confirmation dialog whose wording differs for the group's
 * creator. After the user quits, the community overview is opened again to confirm that the group
 * counts dropped. tapMember scans the grid's cells by their text and clicks the match.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingForGroupActivityTest {

	/** Taps the cell of the member grid that shows this name (or "添加"); answers the screen it opens. */
	static Activity tapMember(Activity settings, String name) throws Exception {
		// The grid is looked up on each call, so this works after the settings screen has been
		// resumed and reloaded.
		GridView grid = (GridView) settings.findViewById(R.id.discuss_groupmember_gv);
		// This waits for an adapter with more than one cell, so the scan below does not run over
		// an empty or half-loaded grid.
		AppStart.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1, 5000);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell view is built fresh from the adapter and searched for a view showing the
			// text, and the first match wins.
			if (AppStart.findText(grid.getAdapter().getView(i, null, grid), name) != null) {
				// The position i is passed as both position and id, and the screen the click opens
				// is collected.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return AppStart.next(5000);
			}
		}
		// If no cell shows the name, the test fails here.
		throw new AssertionError("no member " + name);
	}

	@Test
	public void memberGridAddsAPartnerAndOpensAMembersCard() throws Exception {
		ChatForGroupActivity chat = Steps.groupChat("13800000001", "透析通路交流");
		Activity settings = AppStart.tap(chat.findViewById(R.id.header_right_btn));
		assertEquals("讨论组设置", AppStart.text(settings, R.id.header_title));
		GridView grid = (GridView) settings.findViewById(R.id.discuss_groupmember_gv);
		// Three cells: the group's two members plus the add cell.
		assertTrue(AppStart.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 5000));

		// The add cell is found by its label just like a member.
		Activity add = tapMember(settings, "添加");
		assertTrue(add instanceof AddMembersActivity);
		Steps.rowView(Steps.list(add, R.id.member_list), "李秀英").performClick();
		add.findViewById(R.id.header_right_btn).performClick();
		assertEquals("添加新成员成功", AppStart.toast("添加新成员成功"));
		// Resuming the settings screen makes it reload its members, so the grid grows from 3 to 4
		// cells.
		AppStart.resume(settings);
		assertTrue(AppStart.until(() -> grid.getAdapter().getCount() == 4, 5000));
		Activity card = tapMember(settings, "李秀英");
		assertTrue(String.valueOf(card), card instanceof DoctorDetailActivity);
		assertEquals("李秀英医生", AppStart.text(card, R.id.header_title));
	}

	@Test
	public void quittingLeavesTheGroupAndClosesItsChat() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		ChatForGroupActivity chat = (ChatForGroupActivity) Steps.tapRow(Steps.list(Steps.myGroups(circle), R.id.doctor_group), "透析通路交流");
		Activity settings = AppStart.tap(chat.findViewById(R.id.header_right_btn));
		settings.findViewById(R.id.discuss_quit).performClick();
		// The confirmation wording is read from the latest dialog Robolectric recorded, before the
		// positive button is tapped.
		assertTrue(AppStart.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是否退出讨论组?") != null);
		AppStart.dialog("确定");
		assertTrue(AppStart.until(settings::isFinishing, 5000));
		// Once the group is left, going back from the settings screen must close the chat as well.
		Steps.back(chat, settings);
		assertTrue(chat.isFinishing());

		CommunityActivity again = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		// The doctor belonged to two groups, and quitting one leaves one.
		assertTrue(AppStart.until(() -> AppStart.text(again, R.id.community_groups).equals("王建国医生共有1个讨论组"), 5000));
		// the square's count comes by a request of its own
		AppStart.until(() -> AppStart.text(again, R.id.community_enter).equals("广场共有3个讨论小组，点击进入"), 5000);
		assertEquals("广场共有3个讨论小组，点击进入", AppStart.text(again, R.id.community_enter));
	}

	@Test
	public void quittingAsTheCreatorDissolvesTheGroup() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		ChatForGroupActivity chat = (ChatForGroupActivity) Steps.tapRow(Steps.list(Steps.myGroups(circle), R.id.doctor_group), "陈**");
		Activity settings = AppStart.tap(chat.findViewById(R.id.header_right_btn));
		settings.findViewById(R.id.discuss_quit).performClick();
		assertTrue(AppStart.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"您是创建者，退出将会解散该讨论组！是否删除该讨论组?") != null);
		AppStart.dialog("确定");
		assertTrue(AppStart.until(settings::isFinishing, 5000));

		CommunityActivity again = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		// Dissolving removes the group from the square, so the square's count falls from 3 to 2,
		// and the creator's own count falls from 2 to 1.
		assertTrue(AppStart.until(() -> AppStart.text(again, R.id.community_enter).equals("广场共有2个讨论小组，点击进入"), 5000));
		// the doctor's own count comes by a request of its own
		AppStart.until(() -> AppStart.text(again, R.id.community_groups).equals("王建国医生共有1个讨论组"), 5000);
		assertEquals("王建国医生共有1个讨论组", AppStart.text(again, R.id.community_groups));
	}
}
