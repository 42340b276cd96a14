/*
 * Sends a consultation from a group chat. The plus panel's fifth item opens the consult screen,
 * which refuses to send while no doctor is chosen. The screen then takes a partner picked from the
 * group's member list, plus a message. The server log must finally show a message from 101 to 102.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsultOrTransferActivityTest {

	@Test
	public void consultationGoesToAPartnerOfTheGroupWithAMessage() throws Exception {
		ChatForGroupActivity chat = Steps.groupChat("13800000001", "陈**");
		chat.findViewById(R.id.chat_textditor_ib_plus).performClick();
		// The plus view's mGvDisplay is read directly. Index 4 is confirmed to be the consultation
		// item before it is clicked.
		GridView items = ((com.dranefen.doctor.android.view.ChatPlusForGroupView) chat.findViewById(R.id.chat_plus_group)).mGvDisplay;
		assertEquals("会诊", items.getAdapter().getItem(4));
		items.performItemClick(items.getAdapter().getView(4, null, items), 4, 4);
		Activity consult = AppStart.next(5000);
		assertTrue(String.valueOf(consult), consult instanceof ConsultOrTransferActivity);
		assertEquals("会诊", AppStart.text(consult, R.id.header_title));

		consult.findViewById(R.id.header_right_btn).performClick();
		assertEquals("未选择医生！", AppStart.toast("未选择医生！"));

		Activity doctors = AppStart.tap(consult.findViewById(R.id.consult_add_doctor_layout));
		// The picker loads asynchronously and should end with exactly one member to choose.
		assertTrue(AppStart.until(() -> AppStart.rows(Steps.list(doctors, R.id.member_list)) == 1, 5000));
		Steps.rowView(Steps.list(doctors, R.id.member_list), "李秀英").performClick();
		doctors.findViewById(R.id.header_right_btn).performClick();
		// Resuming the consult screen applies the doctor picked on the other screen, and the
		// doctor's name then appears in the field.
		AppStart.resume(consult);
		assertEquals("李秀英", AppStart.text(consult, R.id.consult_add_doctor_name));
		((EditText) consult.findViewById(R.id.consult_add_doctor_msg)).setText("请协助会诊");
		// The second confirm goes through now that a doctor and a message are set.
		consult.findViewById(R.id.header_right_btn).performClick();
		Steps.back(chat, consult);
		assertTrue(Steps.logged("message 16 from 101 to 102"));
	}
}
