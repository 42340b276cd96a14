/*
 * Checks that typing an at sign in a group chat's editor opens the member picker, and that picking
 * a member inserts a mention. The pick reaches the chat only through Steps.back, which delivers
 * the picker's result to the chat screen.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectDocActivityTest {

	@Test
	public void typingAnAtPicksAMemberOfTheGroup() throws Exception {
		ChatForGroupActivity chat = Steps.groupChat("13800000001", "透析通路交流");
		EditText editor = (EditText) chat.findViewById(R.id.chat_textditor_eet_editer);
		editor.append("@");
		Activity select = AppStart.next(5000);
		assertTrue(String.valueOf(select), select instanceof SelectDocActivity);
		assertTrue(AppStart.until(() -> AppStart.rows(Steps.list(select, R.id.list)) == 2, 5000));
		Steps.tapRow(Steps.list(select, R.id.list), "张伟");
		Steps.back(chat, select);
		// The mention is the at sign and the name, followed by one space.
		assertEquals("@张伟 ", editor.getText().toString());
	}
}
