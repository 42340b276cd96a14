/*
 * Drives the one-to-one patient chat screen under Robolectric. Each test opens the chat through
 * Chats.patient, delivers the patient's messages as pushes, acts on the screen, and checks both
 * the message list and the server log. Outgoing traffic is measured by counting log lines with a
 * given prefix before and after an action, so a test asserts that the count rose or stayed the
 * same rather than an absolute number. Text, photo, file and lab-analysis messages are sent
 * through the send button or the plus panel. The patient list row, the tab badge and the clipboard
 * are checked afterwards.
 */
package com.dranefen.doctor.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Prefix of the server log line for a type-6 message from 101 to 201. Comparing its count
	 * before and after an action shows whether the chat sent anything to this patient.
	 */
	static final String TO_CHEN = "message 6 from 101 to 201";

	/** 陈静 (201) answers 王建国 by push. */
	static void answer(String mid, String text) throws Exception {
		// The text is spliced into the JSON unescaped, so it must not contain a double quote or a
		// backslash.
		Chats.push(6, mid, "201", "陈静", "\"MCONTENT\":\"" + text + "\",\"FROMNICKNAME\":\"陈阿姨\",\"FROMPERMISSION\":1,\"FROMGENDER\":\"f\"");
	}

	@Test
	public void herMessageComesByPushTheAnswerGoesToHerAndTheListBadgeAndHistoryFollow() throws Exception {
		// The chat is opened from the row carrying name and nickname, but the header shows only
		// the nickname.
		ChatActivity chat = Chats.patient("陈静(陈阿姨)");
		assertEquals("陈阿姨", AppStart.text(chat, R.id.header_title));
		// Baseline taken before any traffic, so logged() can wait until the count exceeds it.
		long sent = Chats.lines(TO_CHEN);
		// The push arrives while the chat is open; shows() waits up to 5 s for a row with this
		// text.
		answer("951", "医生，我最近脚有点肿");
		assertTrue(Chats.shows(chat, "医生，我最近脚有点肿"));
		Chats.send(chat, "请按时服药");
		assertTrue(Chats.logged(TO_CHEN, sent));
		assertTrue(Chats.shows(chat, "请按时服药"));
		// Going back returns to the main tab, whose patient chat list is checked next.
		AppStart.back(chat);

		// the chat list of the patient tab: the conversation on top, read; a new answer marks it unread
		Activity main = BaseApplication.getInstance().mMainTabActivity;
		ListView chats = (ListView) BaseApplication.getInstance().mPatientChatListFragment.getView().findViewById(R.id.patient_chat_list);
		View row = AppStart.rowView(chats, "陈阿姨");
		assertTrue(AppStart.findText(row, "请按时服药") != null);
		// After the doctor's own reply the row's unread counter is hidden, not merely zero.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.patient_chat_item_count).getVisibility());
		// This push arrives with the chat closed, so it must update the row's last text and raise
		// the patient tab badge to 1.
		answer("952", "好的，明天复查吗？");
		row = AppStart.rowView(chats, "陈阿姨");
		assertTrue(AppStart.findText(row, "好的，明天复查吗？") != null);
		assertEquals("1", AppStart.text(main, R.id.tab_patient_notice));

		// opened again from the list, it shows the whole conversation and is read
		chat = (ChatActivity) AppStart.tapRow(chats, "陈阿姨");
		// shows() only looks for a matching row, so this checks that the reopened history holds
		// all three messages, not their order.
		for (String text : new String[] { "医生，我最近脚有点肿", "请按时服药", "好的，明天复查吗？" }) {
			assertTrue(text, Chats.shows(chat, text));
		}
		// Opening the conversation from the list clears that row's unread count.
		assertEquals(View.INVISIBLE, AppStart.rowView(chats, "陈阿姨").findViewById(R.id.patient_chat_item_count).getVisibility());
		AppStart.back(chat);
		// The tab activity is resumed before its badge is checked, so the badge reflects the chat
		// that was just read.
		AppStart.resume(main);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_patient_notice).getVisibility());
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		ChatActivity chat = Chats.patient("陈静(陈阿姨)");
		long sent = Chats.lines(TO_CHEN);
		// Spaces only: the chat must neither add a row nor send anything.
		Chats.send(chat, "   ");
		assertEquals(0, AppStart.rows(Chats.list(chat)));
		// Waits 300 ms so that any request the tap started would have reached the server log
		// before the counts are compared.
		AppStart.idle(300);
		assertEquals(sent, Chats.lines(TO_CHEN));
	}

	/** The image the last message of the chat shows. */
	private static ImageView lastImage(ChatActivity chat) {
		ListView list = Chats.list(chat);
		// Builds a fresh view for the last adapter position instead of searching the laid-out
		// list. The list must hold at least one row, since an empty adapter gives position -1.
		return (ImageView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.message_iv_msgimage);
	}

	@Test
	public void photosFromTheGalleryAndTheCameraAreSent() throws Exception {
		ChatActivity chat = Chats.patient("陈静(陈阿姨)");
		long sent = Chats.lines(TO_CHEN);
		// Uploads are counted apart from messages: each photo should add exactly one upload line
		// and one message line.
		long stored = Chats.lines("stored upload ");
		// Panel item 1 is answered with a gallery pick; item 0, further down, is answered with a
		// camera shot.
		Chats.plus(chat, 1);
		Device.gallery(chat, Device.photo(new File(chat.getExternalCacheDir(), "浮肿.jpg"), Color.BLUE));
		Chats.sent(chat);
		assertEquals(stored + 1, Chats.lines("stored upload "));
		assertEquals(sent + 1, Chats.lines(TO_CHEN));
		// A BitmapDrawable in the bubble shows that the sent picture was actually loaded into it.
		assertTrue(lastImage(chat).getDrawable() instanceof BitmapDrawable);

		Chats.plus(chat, 0);
		Device.camera(chat, Color.GREEN);
		Chats.sent(chat);
		// Two rows, one per photo, since this test sends no text.
		assertEquals(2, AppStart.rows(Chats.list(chat)));
		assertTrue(lastImage(chat).getDrawable() instanceof BitmapDrawable);
		assertEquals(stored + 2, Chats.lines("stored upload "));
		assertEquals(sent + 2, Chats.lines(TO_CHEN));
	}

	@Test
	public void aChosenFileIsConfirmedUploadedSentAndOpensForTheSender() throws Exception {
		ChatActivity chat = Chats.patient("陈静(陈阿姨)");
		long sent = Chats.lines(TO_CHEN);
		long stored = Chats.lines("stored upload ");
		// Panel item 3 opens a file chooser, which choose() answers with a GET_CONTENT result
		// carrying the file's Uri.
		Chats.plus(chat, 3);
		File file = Chats.file("饮食建议.txt", "低盐低脂，优质低蛋白。");
		Chats.choose(chat, file);
		// The file is sent only after this confirmation dialog, which names it, is accepted.
		assertTrue(PatientSteps.shows(ShadowDialog.getLatestDialog(), "发送文件: 饮食建议.txt"));
		AppStart.dialog("确定");
		Chats.sent(chat);
		assertTrue(Chats.logged(TO_CHEN, sent));
		assertEquals(stored + 1, Chats.lines("stored upload "));
		View bubble = AppStart.rowView(Chats.list(chat), "饮食建议.txt");
		// The bubble shows the file size. The content is 11 full-width characters of 3 UTF-8 bytes
		// each, so 11 × 3 = 33 bytes, shown as "33B".
		assertTrue(AppStart.findText(bubble, "33B") != null);

		// For the sender, tapping the file bubble starts a VIEW intent on the local file's own
		// path.
		bubble.findViewById(R.id.message_layout_messagecontainer).performClick();
		Intent open = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(file.getPath(), open.getData().getPath());
	}

	@Test
	public void theLabResultAnalysisIsSentAsANumberedTextOrToldAbsent() throws Exception {
		ChatActivity chat = Chats.patient("杨帆");
		// For this patient, item 2 only shows a toast saying there is nothing abnormal; no message
		// is checked.
		Chats.plus(chat, 2);
		assertEquals("暂无异常信息!!", AppStart.toast("暂无异常信息!!"));
		AppStart.back(chat);

		Activity tab = BaseApplication.getInstance().mMainTabActivity.getCurrentActivity();
		AppStart.resume(tab);
		Activity detail = AppStart.tapRow((ListView) tab.findViewById(R.id.patient_all_list), "陈静(陈阿姨)");
		// The detail page fills in asynchronously, so the test waits until the name field is
		// non-empty before tapping its chat button.
		AppStart.until(() -> AppStart.text(detail, R.id.patient_name).length() > 0, 5000);
		chat = (ChatActivity) AppStart.tap(detail.findViewById(R.id.patient_detail_chat));
		// Baseline taken after opening the chat, so the rise counts only the analysis message.
		long sent = Chats.lines(TO_CHEN);
		Chats.plus(chat, 2);
		// The analysis arrives as numbered text: number, dot and title on one line, the finding on
		// the next, each ending in a newline.
		assertTrue(Chats.shows(chat, "1.肾功能\neGFR 38.5，慢性肾脏病3b期，请按时复查。\n"));
		assertTrue(Chats.logged(TO_CHEN, sent));
	}

	@Test
	public void aTextMessageIsCopiedFromItsMenu() throws Exception {
		ChatActivity chat = Chats.patient("陈静(陈阿姨)");
		answer("951", "血压145/92");
		// A long press on the row opens a popup menu, fetched here as the latest popup window.
		AppStart.pressRow(Chats.list(chat), "血压145/92");
		PopupWindow menu = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
		AppStart.findText(menu.getContentView(), "复制").performClick();
		assertEquals("已复制到粘贴板", AppStart.toast("已复制到粘贴板"));
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clipboard's first item holds exactly the message text, with no sender or time added.
		assertEquals("血压145/92", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
