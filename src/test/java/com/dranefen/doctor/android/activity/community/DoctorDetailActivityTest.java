/*
 * Checks the doctor card in two forms. A partner's card, reached from the partner list, shows the
 * hospital and a message button that opens a one-to-one chat. A non-partner's card, reached by
 * scanning id 105, offers to add the doctor. Adding sends an invitation, and the button then reads
 * as a repeat invitation.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorDetailActivityTest {

	@Test
	public void partnersCardOpensTheChatAndAStrangersCardInvites() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		Activity partners = AppStart.tap(circle.findViewById(R.id.community_friends_layout));
		Activity li = Steps.tapRow(Steps.list(partners, R.id.doctor_list), "李秀英");
		// The hospital and the button label come from the partner's record.
		assertEquals("北京大学第一医院", AppStart.text(li, R.id.doc_detail_hos));
		assertEquals("发消息", AppStart.text(li, R.id.chat_doc_btn));
		Activity chat = AppStart.tap(li.findViewById(R.id.chat_doc_btn));
		assertTrue(String.valueOf(chat), chat instanceof ChatForDocActivity);

		// 赵敏 is no partner: her card, reached by scanning her code, invites her.
		tab.findViewById(R.id.header_right_btn).performClick();
		Activity scan = AppStart.menu("扫一扫");
		// The scanner takes the doctor id as typed text.
		AppStart.first(scan.getWindow().getDecorView(), EditText.class).setText("105");
		AppStart.findText(scan.getWindow().getDecorView(), "识别").performClick();
		Steps.back(tab, scan);
		Activity zhao = AppStart.next(5000);
		// For a non-partner the same button is labelled as an add instead of a message.
		assertEquals("加好友", AppStart.text(zhao, R.id.chat_doc_btn));
		zhao.findViewById(R.id.chat_doc_btn).performClick();
		assertEquals("邀请发送成功", AppStart.toast("邀请发送成功"));
		assertTrue(Steps.logged("message 4 from 101 to 105"));
		// After a successful invite the button keeps working, relabelled for inviting again.
		assertEquals("已邀请,再次邀请", AppStart.text(zhao, R.id.chat_doc_btn));
	}
}
