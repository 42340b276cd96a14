/*
 * Checks the patient chat settings screen, opened from the chat header's right button, against
 * both the UI and the server. followUp fetches the doctor's patient list from the server in a
 * separate authenticated request and picks the entry whose USERID matches. Each test can therefore
 * see what the server stored after a setting changed. The tests cover turning off the patient's
 * messages, clearing the history, and ending the follow-up, which also closes the chat.
 */
package com.dranefen.doctor.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.ChatSettingActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivityTest {

	/** The chat's 设置: the patient's chat settings. */
	static ChatSettingActivity settings(ChatActivity chat) throws Exception {
		return (ChatSettingActivity) AppStart.tap(chat.findViewById(R.id.header_right_btn));
	}

	/** What the server keeps of 王建国's follow-up of this patient, or null when there is none. */
	static JsonElement followUp(String patient) throws Exception {
		// The array is scanned in order and the first matching USERID wins. Null means the patient
		// is no longer in this doctor's list.
		for (JsonElement p : JsonParser.parseString(Chats.world("13800000001", "UserInfoAPI/GetPatientsInfoOfDoc")).getAsJsonArray()) {
			if (patient.equals(p.getAsJsonObject().get("USERID").getAsString())) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void turningOffThePatientsMessagesIsKeptOnTheServer() throws Exception {
		ChatActivity chat = Chats.patient("陈静(陈阿姨)");
		ChatSettingActivity settings = settings(chat);
		CheckBox allow = (CheckBox) settings.findViewById(R.id.chat_setting_news);
		// The setting starts checked, so one click turns it off.
		assertTrue(allow.isChecked());
		allow.performClick();
		assertEquals("操作成功", AppStart.toast("操作成功"));
		// After unchecking, the server stores PERMISSIONFORDOC 0 for this patient.
		assertEquals(0, followUp("201").getAsJsonObject().get("PERMISSIONFORDOC").getAsInt());
		AppStart.back(settings);

		AppStart.resume(chat);
		// Settings opened anew must read the stored state back, so the box is unchecked.
		assertTrue(!((CheckBox) settings(chat).findViewById(R.id.chat_setting_news)).isChecked());
	}

	@Test
	public void clearingTheHistoryEmptiesTheChatForGood() throws Exception {
		ChatActivity chat = Chats.patient("陈静(陈阿姨)");
		// Gives the chat one incoming and one outgoing message before it is cleared.
		ChatActivityTest.answer("951", "医生，我最近脚有点肿");
		Chats.send(chat, "请按时服药");
		ChatSettingActivity settings = settings(chat);
		settings.findViewById(R.id.chat_setting_delete_layout).performClick();
		AppStart.dialog("确定");
		// The toast confirms the clearing before the screen is left.
		assertEquals("聊天记录已清空", AppStart.toast("聊天记录已清空"));
		AppStart.back(settings);

		AppStart.resume(chat);
		// The open chat is empty once it resumes.
		assertEquals(0, AppStart.rows(Chats.list(chat)));
		AppStart.back(chat);
		ListView chats = (ListView) BaseApplication.getInstance().mPatientChatListFragment.getView().findViewById(R.id.patient_chat_list);
		// Opened anew from the list, which loads the history again, the chat still has no rows.
		chat = (ChatActivity) AppStart.tapRow(chats, "陈阿姨");
		assertEquals(0, AppStart.rows(Chats.list(chat)));
	}

	@Test
	public void droppingThePatientEndsTheFollowUpAndClosesTheChat() throws Exception {
		ChatActivity chat = Chats.patient("陈静(陈阿姨)");
		ChatSettingActivity settings = settings(chat);
		settings.findViewById(R.id.chat_setting_drop_btn).performClick();
		AppStart.dialog("确定");
		assertEquals("操作成功", AppStart.toast("操作成功"));
		// Confirming closes the settings and, once resumed, the chat as well.
		assertTrue(settings.isFinishing());
		// The server no longer lists the patient for this doctor.
		assertEquals(null, followUp("201"));

		AppStart.resume(chat);
		assertTrue(chat.isFinishing());
		Activity tab = BaseApplication.getInstance().mMainTabActivity.getCurrentActivity();
		// The all-patients list is pulled again from the server, leaving one row, the other seeded
		// patient.
		PatientSteps.pull(tab, "GetPatientsInfoOfDoc");
		ListView all = (ListView) tab.findViewById(R.id.patient_all_list);
		assertTrue(AppStart.row(all, "杨帆") >= 0);
		assertEquals(1, AppStart.rows(all));
	}
}
