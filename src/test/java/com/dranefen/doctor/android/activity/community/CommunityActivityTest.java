/*
 * Tests the community overview: the counts of partners, own groups and square groups, the
 * active-doctor strip, the unread badges, and pull-to-refresh. It also tests the active-doctor
 * detail page. That page offers an invitation to a non-partner and a new discussion to a partner,
 * and the user's own avatar opens the user's groups. tapActive finds a doctor's position in the
 * application's active-doctor list and clicks that grid cell.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

	/** Taps the avatar of this doctor in the overview's active-doctor strip. */
	static Activity tapActive(CommunityActivity circle, String name) throws Exception {
		GridView grid = (GridView) circle.findViewById(R.id.active_discuss_gv);
		// The grid must be filled before its cells are indexed.
		AppStart.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0, 5000);
		// Positions are matched in BaseApplication's mActiveDocs, on the basis that the grid shows
		// that list in the same order. A name missing from the list fails the test.
		for (int i = 0; i < BaseApplication.getInstance().mActiveDocs.size(); i++) {
			if (name.equals(BaseApplication.getInstance().mActiveDocs.get(i).getUSERNAME())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return AppStart.next(5000);
			}
		}
		throw new AssertionError("no active doctor " + name);
	}

	@Test
	public void overviewShowsCountsActiveDoctorsAndBadgesAndRefreshes() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		// A pending invitation and a pushed group message for TID 401 supply the unread state that
		// the badges below read.
		Steps.invitation("903", "105", "赵敏", "上海交通大学医学院附属瑞金医院");
		AppStart.push("{\"Data\":{\"MID\":\"950\",\"MTYPE\":13,\"MFROM\":\"102\",\"MTO\":\"101\",\"TID\":\"401\","
				+ "\"MCONTENT\":\"请看最新的化验单\",\"FROMUSERNAME\":\"李秀英\",\"FROMPIC\":\"\",\"CDATE\":1734163200}}");
		assertEquals("1", AppStart.text(tab, R.id.community_main_circle_count));

		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		assertTrue(AppStart.until(() -> AppStart.text(circle, R.id.community_enter).startsWith("广场共有"), 5000));
		AppStart.until(() -> AppStart.text(circle, R.id.community_friends).contains("位"), 5000);
		assertEquals("王建国医生共有2位合作医生", AppStart.text(circle, R.id.community_friends));
		assertEquals("王建国医生共有2个讨论组", AppStart.text(circle, R.id.community_groups));
		assertEquals("广场共有3个讨论小组，点击进入", AppStart.text(circle, R.id.community_enter));
		// The active-doctor strip holds six cells.
		assertEquals(6, ((GridView) circle.findViewById(R.id.active_discuss_gv)).getAdapter().getCount());
		assertEquals("1", AppStart.text(circle, R.id.header_right_count));
		assertEquals(View.VISIBLE, circle.findViewById(R.id.community_groups_count).getVisibility());
		assertEquals("1", AppStart.text(circle, R.id.community_groups_count));

		// 赵敏 adds 王建国 to a new group of hers; a pull shows it.
		Steps.otherDoctor("13800000005", "addOrUpdateDiscussGroup",
				"{\"Data\":{\"CASETYPE\":1,\"ACCESSTYPE\":0,\"DNAME\":\"膜性肾病\",\"DOCTORIDLIST\":\"[\\\"105\\\",\\\"101\\\"]\"}}");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) circle.findViewById(R.id.community_refresh);
		// The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
		// field and called directly, instead of simulating a swipe.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		// The two groups plus the one just created make 3. The square also gains the group, going
		// from 3 to 4.
		assertTrue(AppStart.until(() -> AppStart.text(circle, R.id.community_groups).equals("王建国医生共有3个讨论组"), 5000));
		// the square's count comes by a request of its own
		AppStart.until(() -> AppStart.text(circle, R.id.community_enter).equals("广场共有4个讨论小组，点击进入"), 5000);
		assertEquals("广场共有4个讨论小组，点击进入", AppStart.text(circle, R.id.community_enter));
	}

	@Test
	public void activeDoctorsPageListsTheirGroupsAndInvitesOrStartsADiscussion() throws Exception {
		CommunityActivity circle = Steps.circle("13800000001");
		Activity zhao = tapActive(circle, "赵敏");
		assertTrue(zhao instanceof ActiveDocInfoActivity);
		assertEquals("赵敏医生", AppStart.text(zhao, R.id.header_title));
		assertTrue(Steps.row((android.widget.ListView) zhao.findViewById(R.id.doctor_group), "狼疮性肾炎诊治") >= 0);
		// A doctor who is not a partner gets only the invite button. For the partner below it is
		// the other way round.
		assertEquals(View.GONE, zhao.findViewById(R.id.doc_new_group).getVisibility());
		zhao.findViewById(R.id.doc_invite_ok).performClick();
		assertEquals("成功发送邀请", AppStart.toast("成功发送邀请"));
		assertTrue(AppStart.server().log().contains("message 4 from 101 to 105"));

		Activity li = tapActive(circle, "李秀英");
		AppStart.until(() -> li.findViewById(R.id.doc_new_group).getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, li.findViewById(R.id.doc_invite_ok).getVisibility());
		assertTrue(AppStart.tap(li.findViewById(R.id.doc_new_group)) instanceof NewDiscussionActivity);

		// The user's own avatar opens the user's group list, not a detail page.
		assertTrue(tapActive(circle, "王建国") instanceof MyDiscussionGroupActivity);
	}
}
