/*
 * Checks the doctor-to-doctor chat settings screen opened from the partner chat's header button.
 * One test clears the history and confirms the chat stays empty when reopened from the community
 * list. The other ends the partnership and checks the closed screens, the server's friends list
 * and the partners list.
 */
package com.dranefen.doctor.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.community.ChatSettingForDocActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingForDocActivityTest {

	/** The chat's 设置: the partner's chat settings. */
	static ChatSettingForDocActivity settings(ChatForDocActivity chat) throws Exception {
		// The header's right button opens the partner's settings.
		return (ChatSettingForDocActivity) AppStart.tap(chat.findViewById(R.id.header_right_btn));
	}

	@Test
	public void clearingTheHistoryEmptiesTheChatForGood() throws Exception {
		ChatForDocActivity chat = ChatForDocActivityTest.li();
		// fromLi takes the push's extra fields as raw JSON, here just the message content.
		ChatForDocActivityTest.fromLi("961", "\"MCONTENT\":\"这位患者的肾穿结果出来了\"");
		Chats.send(chat, "好的，我看一下");
		ChatSettingForDocActivity settings = settings(chat);
		settings.findViewById(R.id.chat_setting_delete_layout).performClick();
		AppStart.dialog("确定");
		// Confirming the clear closes the settings screen at once, and the open chat is already
		// empty.
		assertTrue(settings.isFinishing());
		assertEquals(0, AppStart.rows(Chats.list(chat)));
		AppStart.back(chat);

		// The chat is reopened from the community main list, which loads the history again.
		ListView chats = (ListView) BaseApplication.getInstance().mCommunityMainActivity.findViewById(R.id.community_main_list);
		chat = (ChatForDocActivity) AppStart.tapRow(chats, "李秀英");
		assertEquals(0, AppStart.rows(Chats.list(chat)));
	}

	@Test
	public void endingThePartnershipClosesTheChatAndDropsHerFromThePartners() throws Exception {
		ChatForDocActivity chat = ChatForDocActivityTest.li();
		ChatSettingForDocActivity settings = settings(chat);
		settings.findViewById(R.id.chat_setting_drop_btn).performClick();
		// The drop button first asks for confirmation in a dialog.
		assertTrue(PatientSteps.mentions(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "确定解除合作关系?"));
		AppStart.dialog("确定");
		assertEquals("操作成功", AppStart.toast("操作成功"));
		assertTrue(settings.isFinishing());
		assertTrue(chat.isFinishing());
		// The server's friends list for this doctor, fetched separately, no longer contains her.
		assertTrue(!Chats.world("13800000001", "UserInfoAPI/GetDoctorFriendsList").contains("李秀英"));

		Activity partners = BaseApplication.getInstance().mMyAllDoctorsActivity;
		// The partners list is resumed so that it shows the change before its rows are counted.
		AppStart.resume(partners);
		ListView list = (ListView) partners.findViewById(R.id.doctor_list);
		assertTrue(AppStart.row(list, "张伟") >= 0);
		// Only the other partner remains.
		assertEquals(1, AppStart.rows(list));
	}
}
