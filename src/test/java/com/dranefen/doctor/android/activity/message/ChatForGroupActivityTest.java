/*
 * Drives the group chat screen. Chats.group opens a group from the community groups list. Members'
 * messages arrive as pushes whose TID field names the group, and the doctor's answers are found in
 * the server log under a per-type, per-group prefix. The first test follows a message through the
 * open chat, the groups list row, the tab badge and the reopened history. The second taps request
 * messages, answers the dialog that appears, and checks the logged answer, the notice added to the
 * chat and the toast shown on a second tap.
 */
package com.dranefen.doctor.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatForGroupActivityTest {

	/** 张伟 (103) writes in his topic group 透析通路交流 (402). */
	static void fromZhang(String mid, String text) throws Exception {
		// TID 402 routes the push into group 402. The text is spliced unescaped, so it must not
		// contain quotes.
		Chats.push(13, mid, "103", "张伟", "\"TID\":\"402\",\"MCONTENT\":\"" + text + "\"");
	}

	@Test
	public void aMembersMessageComesByPushTheAnswerGoesToTheGroupAndTheListAndHistoryFollow() throws Exception {
		ChatForGroupActivity chat = Chats.group("透析通路交流");
		fromZhang("971", "内瘘杂音正常吗？");
		assertTrue(Chats.shows(chat, "内瘘杂音正常吗？"));
		// Baseline taken after the incoming push, so only the doctor's reply raises the count.
		long sent = Chats.lines("message 13 from 101 to group 402");
		Chats.send(chat, "正常，可以继续使用");
		assertTrue(Chats.logged("message 13 from 101 to group 402", sent));
		assertTrue(Chats.shows(chat, "正常，可以继续使用"));
		AppStart.back(chat);

		// my groups: the group on top and read; a new message marks it unread
		Activity mine = BaseApplication.getInstance().mMyDiscussionGroupActivity;
		// The groups list lives on the discussion-group activity held by the application, not on
		// the main tab.
		ListView groups = (ListView) mine.findViewById(R.id.doctor_group);
		View row = AppStart.rowView(groups, "透析通路交流");
		assertTrue(AppStart.findText(row, "我：正常，可以继续使用") != null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.patient_chat_item_count).getVisibility());
		fromZhang("972", "好的，谢谢");
		row = AppStart.rowView(groups, "透析通路交流");
		assertTrue(AppStart.findText(row, "张伟:好的，谢谢") != null);
		// A group message raises the badge of the second tab, not the patient tab.
		assertEquals("1", AppStart.text(BaseApplication.getInstance().mMainTabActivity, R.id.tab_tonghang_notice));

		chat = (ChatForGroupActivity) AppStart.tapRow(groups, "透析通路交流");
		for (String text : new String[] { "内瘘杂音正常吗？", "正常，可以继续使用", "好的，谢谢" }) {
			assertTrue(text, Chats.shows(chat, text));
		}
	}

	/** Taps the message with this text. */
	private static void tap(ChatForGroupActivity chat, String text) throws Exception {
		// Builds the row by its text and clicks its container, then idles 300 ms so the dialog or
		// toast the click causes has appeared.
		AppStart.rowView(Chats.list(chat), text).findViewById(R.id.message_layout_messagecontainer).performClick();
		AppStart.idle(300);
	}

	@Test
	public void aReferralIsAcceptedAndAConsultationDeclinedFromTheirMessages() throws Exception {
		ChatForGroupActivity chat = Chats.group("陈**");
		// A type-14 push into group 401, which this test treats as a referral request.
		Chats.push(14, "905", "102", "李秀英", "\"TID\":\"401\",\"MCONTENT\":\"患者拟转至贵院进一步治疗\"");
		assertTrue(Chats.shows(chat, "患者拟转至贵院进一步治疗"));
		// the group's patient is a woman: the message shows her picture
		ImageView avatar = (ImageView) AppStart.rowView(Chats.list(chat), "患者拟转至贵院进一步治疗").findViewById(R.id.message_iv_avatar);
		// The drawable is identified by the resource id it was created from.
		assertEquals(R.drawable.touxiang_f, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		// The doctor's answer to the type-14 message is logged as type 15 to the same group.
		long answers = Chats.lines("message 15 from 101 to group 401");
		tap(chat, "患者拟转至贵院进一步治疗");
		// The dialog text joins the sender's name and the message with no separator.
		assertTrue(AppStart.until(() -> PatientSteps.mentions(ShadowDialog.getLatestDialog(), "李秀英患者拟转至贵院进一步治疗"), 5000));
		AppStart.dialog("确定");
		assertTrue(Chats.logged("message 15 from 101 to group 401", answers));
		// Accepting also adds a notice row to the chat.
		assertTrue(Chats.shows(chat, "同意了转诊邀请"));
		// Waits until that notice has finished sending before the message is tapped again.
		Chats.sent(chat);
		tap(chat, "患者拟转至贵院进一步治疗");
		// Once answered, a second tap gives a toast instead of reopening the dialog.
		assertEquals("您已经同意了该次申请", AppStart.toast("您已经同意了该次申请"));

		Chats.push(16, "906", "102", "李秀英", "\"TID\":\"401\",\"MCONTENT\":\"请协助会诊\"");
		// The type-16 request is answered as type 17.
		answers = Chats.lines("message 17 from 101 to group 401");
		tap(chat, "请协助会诊");
		assertTrue(AppStart.until(() -> PatientSteps.mentions(ShadowDialog.getLatestDialog(), "发来的会诊申请处理"), 5000));
		// Cancelling declines, but still sends a logged answer and adds a notice.
		AppStart.dialog("取消");
		assertTrue(Chats.logged("message 17 from 101 to group 401", answers));
		assertTrue(Chats.shows(chat, "拒绝了会诊邀请"));
		Chats.sent(chat);
		tap(chat, "请协助会诊");
		assertEquals("您已经拒绝了该次申请", AppStart.toast("您已经拒绝了该次申请"));
	}
}
