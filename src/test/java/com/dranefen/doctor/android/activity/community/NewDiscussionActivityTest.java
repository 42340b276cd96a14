/*
 * Creates a discussion group from the groups menu: pick a patient case, add partners through the
 * member grid, confirm, and land in the new group's chat. The pickers are separate screens, so the
 * helpers bring their picks back to the creation screen by passing each picker's result through
 * Steps.back. The second test checks that each step refuses to go on while nothing is picked, by
 * looking for its toast.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewDiscussionActivityTest {

	/** My groups (they mark the patients under discussion), then the menu's "新建讨论组". */
	static NewDiscussionActivity newDiscussion(CommunityActivity circle) throws Exception {
		MyDiscussionGroupActivity groups = Steps.myGroups(circle);
		// The return value of until is ignored here, so a slow list does not fail the helper
		// before it opens the menu.
		AppStart.until(() -> AppStart.rows(Steps.list(groups, R.id.doctor_group)) == 2, 5000);
		groups.findViewById(R.id.header_right_btn).performClick();
		return (NewDiscussionActivity) AppStart.menu("新建讨论组");
	}

	/** The member grid's add cell, a tap on each partner named, then "确定". */
	static void addMembers(NewDiscussionActivity discussion, String... names) throws Exception {
		GridView grid = (GridView) discussion.findViewById(R.id.new_discuss_member_gv);
		// The add cell is the grid's last item. With the grid at 2 cells, add is 1.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		Activity members = AppStart.next(5000);
		for (String name : names) {
			Steps.rowView(Steps.list(members, R.id.member_list), name).performClick();
		}
		members.findViewById(R.id.header_right_btn).performClick();
		// Steps.back hands the picker's result to the creation screen, which is how the chosen
		// partners reach its grid.
		Steps.back(discussion, members);
	}

	@Test
	public void patientCaseWithAPartnerIsMadeAndOpens() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		NewDiscussionActivity discussion = newDiscussion(circle);

		Activity patients = AppStart.tap(discussion.findViewById(R.id.new_discuss_patient_layout));
		ListView list = Steps.list(patients, R.id.member_list);
		View chen = Steps.rowView(list, "陈静");
		assertEquals("讨论中", AppStart.text(chen, R.id.patient_list_tv_jh));
		// The patient already under discussion is listed, but its row is disabled.
		assertFalse(chen.isEnabled());
		Steps.rowView(list, "杨帆").performClick();
		patients.findViewById(R.id.header_right_btn).performClick();
		Steps.back(discussion, patients);
		// The patient line starts with a masked name followed by gender, so only that start is
		// compared.
		assertTrue(AppStart.text(discussion, R.id.new_discuss_patient).startsWith("杨**,男,"));

		addMembers(discussion, "李秀英");
		// Three cells: the two shown before plus the one partner just added.
		assertEquals(3, ((GridView) discussion.findViewById(R.id.new_discuss_member_gv)).getAdapter().getCount());
		Activity chat = AppStart.tap(discussion.findViewById(R.id.header_right_btn));
		assertTrue(String.valueOf(chat), chat instanceof ChatForGroupActivity);
		// The title lists the creator and the added partner, followed by the member count in
		// brackets.
		assertEquals("王建国、李秀英(2)", AppStart.text(chat, R.id.header_title));
		assertTrue(AppStart.text(chat, R.id.chat_group_patient_info).startsWith("杨**,男,"));

		CommunityActivity again = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		// Creating the group raises the overview's group count, which is read by polling the
		// reopened circle.
		assertTrue(AppStart.until(() -> AppStart.text(again, R.id.community_groups).equals("王建国医生共有3个讨论组"), 5000));
	}

	@Test
	public void nothingPickedIsRefusedAtEachStep() throws Exception {
		NewDiscussionActivity discussion = newDiscussion(Steps.circle("13800000001"));
		discussion.findViewById(R.id.header_right_btn).performClick();
		assertEquals("请选择讨论的患者病例或话题", AppStart.toast("请选择讨论的患者病例或话题"));

		Activity patients = AppStart.tap(discussion.findViewById(R.id.new_discuss_patient_layout));
		// Waits for the patient row to load but does not tap it, so confirming next happens with
		// nothing picked.
		Steps.row(Steps.list(patients, R.id.member_list), "杨帆");
		patients.findViewById(R.id.header_right_btn).performClick();
		assertEquals("你未选择患者", AppStart.toast("你未选择患者"));
		assertFalse(patients.isFinishing());
		Steps.rowView(Steps.list(patients, R.id.member_list), "杨帆").performClick();
		patients.findViewById(R.id.header_right_btn).performClick();
		Steps.back(discussion, patients);

		discussion.findViewById(R.id.header_right_btn).performClick();
		assertEquals("请添加参与讨论的医生", AppStart.toast("请添加参与讨论的医生"));
		addMembers(discussion);
		// Confirming the member picker with nobody picked gives its own toast and leaves the grid
		// at its 2 cells.
		assertEquals("你未选择好友", AppStart.toast("你未选择好友"));
		assertEquals(2, ((GridView) discussion.findViewById(R.id.new_discuss_member_gv)).getAdapter().getCount());
	}
}
