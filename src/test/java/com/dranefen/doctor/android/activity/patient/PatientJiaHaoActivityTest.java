/*
 * Tests the extra-appointment request flow. A pushed request reaches the patient tab's chat list
 * and opens a ChatActivity, and tapping its message opens PatientJiaHaoActivity with one row per
 * requested half-day. The static helpers chain in that order: request pushes and opens the chat,
 * open taps the message, and tick ticks a slot. Open is also reused on BaseApplication's
 * mChatActivity to reopen an answered request. Agreeing and refusing are proven by counting the
 * exact server log line of a type-3 message from the doctor to the patient. An id the server does
 * not hold must end in a failure toast.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientJiaHaoActivityTest {

	/**
	 * The chat list row and the chat message both show this text, so both taps find their rows by
	 * it.
	 */
	static final String REQUEST = "★申请向您加号,点击处理!";

	/**
	 * 杨帆's extra-appointment request (the seed's is MID 901) for two half-days arrives by push; from
	 * the chat list row and the chat, its message opens the request.
	 */
	static PatientJiaHaoActivity request(String mid) throws Exception {
		PatientActivity tab = PatientSteps.tab();
		// The MID is spliced in so a test can push an id the server knows or one it lacks; the two
		// TDATELIST entries become the slot rows 0 and 1, in order.
		AppStart.push("{\"Data\":{\"MID\":\"" + mid + "\",\"MTYPE\":2,\"MFROM\":\"202\",\"MTO\":\"101\",\"CDATE\":1734076800,"
				+ "\"MCONTENT\":\"想加个号\",\"FROMUSERNAME\":\"杨帆\",\"FROMPIC\":\"\",\"FROMGENDER\":\"m\",\"FROMPERMISSION\":1},"
				+ "\"Expansion\":{\"TDATELIST\":[{\"TDATE\":1734508800,\"DATEFLAG\":0},{\"TDATE\":1734595200,\"DATEFLAG\":1}]}}");
		Activity chat = AppStart.tapRow((ListView) tab.findViewById(R.id.patient_chat_list), REQUEST);
		assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
		return open((ChatActivity) chat);
	}

	/** Taps the request's message in the chat. */
	static PatientJiaHaoActivity open(ChatActivity chat) throws Exception {
		ListView messages = (ListView) chat.findViewById(R.id.chat_clv_list);
		// The tap goes to the message container inside the row, since that view is what opens the
		// request screen.
		Activity jiahao = AppStart.tap(AppStart.rowView(messages, REQUEST).findViewById(R.id.message_layout_messagecontainer));
		assertTrue(String.valueOf(jiahao), jiahao instanceof PatientJiaHaoActivity);
		return (PatientJiaHaoActivity) jiahao;
	}

	static void tick(PatientJiaHaoActivity jiahao, int slot) throws Exception {
		ListView slots = (ListView) jiahao.findViewById(R.id.patient_jiahao_list);
		// The click goes through the list's item-click path with a freshly built row view, then
		// idles so the tick is applied before the caller presses a button.
		slots.performItemClick(slots.getAdapter().getView(slot, null, slots), slot, slot);
		AppStart.idle(100);
	}

	@Test
	public void aTickedSlotIsAgreedAndTheRequestShowsAnswered() throws Exception {
		PatientJiaHaoActivity jiahao = request("901");
		ListView slots = (ListView) jiahao.findViewById(R.id.patient_jiahao_list);
		assertEquals(0, AppStart.row(slots, "加号时间:12-18  上午"));
		assertEquals(1, AppStart.row(slots, "加号时间:12-19  下午"));

		jiahao.findViewById(R.id.patient_jiahao_ok_btn).performClick();
		// Pressing agree with nothing ticked must give this toast instead of sending an answer.
		assertEquals("未选择需要处理的加号信息", AppStart.toast("未选择需要处理的加号信息"));

		// Counting before the tick lets the check below see exactly one new answer message from
		// the doctor.
		long answers = PatientSteps.logged("message 3 from 101 to 202");
		tick(jiahao, 0);
		jiahao.findViewById(R.id.patient_jiahao_ok_btn).performClick();
		assertEquals("操作成功", AppStart.toast("操作成功"));
		assertTrue(jiahao.isFinishing());
		assertEquals(answers + 1, PatientSteps.logged("message 3 from 101 to 202"));

		open((ChatActivity) BaseApplication.getInstance().mChatActivity);
		// Reopening the same message after agreeing reports the request as already agreed.
		assertEquals("您已经同意了该次加号申请", AppStart.toast("您已经同意了该次加号申请"));
	}

	@Test
	public void refusingAnAgreedSlotAsksBeforeItDropsTheAppointment() throws Exception {
		PatientJiaHaoActivity jiahao = request("901");
		tick(jiahao, 0);
		jiahao.findViewById(R.id.patient_jiahao_ok_btn).performClick();
		assertEquals("操作成功", AppStart.toast("操作成功"));

		jiahao = open((ChatActivity) BaseApplication.getInstance().mChatActivity);
		tick(jiahao, 0);
		jiahao.findViewById(R.id.patient_jiahao_no_btn).performClick();
		// Refusing a slot that was already agreed must first show a warning dialog that the
		// existing appointment will be deleted; it is polled because it may not appear at once.
		assertTrue(AppStart.until(() -> PatientSteps.mentions(ShadowDialog.getLatestDialog(), "此操作会删除已有的加号记录"), 5000));
		// Earlier toasts are cleared so the next check sees the toast from confirming this dialog,
		// not the one from agreeing.
		ShadowToast.reset();
		AppStart.dialog("确定");
		assertEquals("操作成功", AppStart.toast("操作成功"));

		jiahao = open((ChatActivity) BaseApplication.getInstance().mChatActivity);
		assertEquals("您已经拒绝了该次加号申请", AppStart.toast("您已经拒绝了该次加号申请"));
		tick(jiahao, 0);
		long answers = PatientSteps.logged("message 3 from 101 to 202");
		jiahao.findViewById(R.id.patient_jiahao_no_btn).performClick();
		assertTrue(AppStart.until(() -> PatientSteps.logged("message 3 from 101 to 202") > answers, 5000));
		// Refusing a slot that is already refused sends the answer straight away: the log grows
		// and no deletion warning is showing.
		assertTrue(!PatientSteps.mentions(ShadowDialog.getLatestDialog(), "此操作会删除已有的加号记录"));
	}

	@Test
	public void aRequestTheServerDoesNotKnowIsReportedNotCrashed() throws Exception {
		// MID 999 is not known to the server, so opening it gives the failure toast and the screen
		// stays open.
		PatientJiaHaoActivity jiahao = request("999");
		assertEquals("操作失败", AppStart.toast("操作失败"));
		assertTrue(!jiahao.isFinishing());
	}
}
