/*
 * Robolectric tests of the one-to-one chat between two doctors. Each test opens the chat through
 * li(), feeds the partner's messages in as push notifications through fromLi, and checks what the
 * chat, the conversation list, the tab badge and the server log show. Outgoing messages are
 * checked by counting log lines before the action and waiting for that count to grow. share, pick
 * and result drive the forwarding screen: a long press opens the message menu, the search bar
 * narrows partners and groups, and the matching row is ticked before the send is confirmed.
 */
package com.dranefen.doctor.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ImageBrowserActivity;
import com.dranefen.doctor.android.activity.discovery.TransmitArticalActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;
import com.dranefen.doctor.android.model.ApiModel;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatForDocActivityTest {

	/**
	 * Server log line for a type 19 message from user 101 to user 102, the partner that li()
	 * opens.
	 */
	static final String TO_LI = "message 19 from 101 to 102";

	/** Logs in as 王建国 and opens the chat with his partner 李秀英: 同行, 圈子, 合作医生, her card, 发消息. */
	static ChatForDocActivity li() throws Exception {
		// The chat is reached through tab 1 of the main screen, then the circle, the partner list
		// and the partner's card.
		Activity tab = AppStart.tab(AppStart.logIn("13800000001"), 1);
		Activity circle = AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		Activity partners = AppStart.tap(circle.findViewById(R.id.community_friends_layout));
		Activity card = AppStart.tapRow((ListView) partners.findViewById(R.id.doctor_list), "李秀英");
		return (ChatForDocActivity) AppStart.tap(card.findViewById(R.id.chat_doc_btn));
	}

	/** 李秀英 (102) writes to 王建国 by push; extra fields go in Data. */
	static void fromLi(String mid, String extra) throws Exception {
		// Pushes a type 19 message with id mid from user 102; extra is a fragment of JSON members
		// such as "MCONTENT":"...", not a whole object.
		Chats.push(19, mid, "102", "李秀英", extra);
	}

	@Test
	public void herMessageComesByPushTheAnswerGoesToHerAndTheListBadgeAndHistoryFollow() throws Exception {
		ChatForDocActivity chat = li();
		assertEquals("李秀英", AppStart.text(chat, R.id.header_title));
		fromLi("961", "\"MCONTENT\":\"这位患者的肾穿结果出来了\"");
		assertTrue(Chats.shows(chat, "这位患者的肾穿结果出来了"));
		// Log lines for TO_LI are counted first so logged can tell the new send from earlier ones.
		long sent = Chats.lines(TO_LI);
		Chats.send(chat, "好的，我看一下");
		assertTrue(Chats.logged(TO_LI, sent));
		assertTrue(Chats.shows(chat, "好的，我看一下"));
		AppStart.back(chat);

		// the conversation list of the 同行 tab: on top and read; a new message marks it unread
		Activity main = BaseApplication.getInstance().mMainTabActivity;
		ListView chats = (ListView) BaseApplication.getInstance().mCommunityMainActivity.findViewById(R.id.community_main_list);
		View row = AppStart.rowView(chats, "李秀英");
		assertTrue(AppStart.findText(row, "好的，我看一下") != null);
		// The row's unread counter is hidden after the user's own reply.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.patient_chat_item_count).getVisibility());
		fromLi("962", "\"MCONTENT\":\"谢谢王主任\"");
		row = AppStart.rowView(chats, "李秀英");
		assertTrue(AppStart.findText(row, "谢谢王主任") != null);
		// One new push after the reply makes the tab badge show 1.
		assertEquals("1", AppStart.text(main, R.id.tab_tonghang_notice));

		// opened again from the list, it shows the whole conversation and is read
		chat = (ChatForDocActivity) AppStart.tapRow(chats, "李秀英");
		for (String text : new String[] { "这位患者的肾穿结果出来了", "好的，我看一下", "谢谢王主任" }) {
			assertTrue(text, Chats.shows(chat, text));
		}
		AppStart.back(chat);
		// The main screen is resumed by hand before its badge is read.
		AppStart.resume(main);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tab_tonghang_notice).getVisibility());
	}

	@Test
	public void aFileOverThirtyMegabytesIsRefused() throws Exception {
		ChatForDocActivity chat = li();
		File big = new File(chat.getExternalCacheDir(), "透析录像.mp4");
		RandomAccessFile data = new RandomAccessFile(big, "rw");
		// 30 * 1024 * 1024 + 1 = 31457281 bytes, one byte over the 30M limit named in the toast,
		// so the smallest size that must be refused is tried.
		data.setLength(30 * 1024 * 1024 + 1);
		data.close();
		// Clears recorded dialogs so the null check below sees only dialogs opened by this choice.
		ShadowDialog.reset();
		Chats.plus(chat, 2);
		Chats.choose(chat, big);
		assertEquals("选择的文件不能超过30M!", AppStart.toast("选择的文件不能超过30M!"));
		assertNull(ShadowDialog.getLatestDialog());
		// No message row is added for a refused file.
		assertEquals(0, AppStart.rows(Chats.list(chat)));
	}

	@Test
	public void aReceivedFileIsDownloadedOnceConfirmedAndThenOpens() throws Exception {
		ChatForDocActivity chat = li();
		// The file is uploaded as another account and its stored name goes into the pushed card's
		// URL.
		String name = Chats.upload("13800000002", "病理报告.txt", "IgA肾病 Lee分级III级".getBytes(StandardCharsets.UTF_8));
		// A TYPE 4 card shows a file state here; MCONTENT "25B" matches the 25 UTF-8 bytes of the
		// uploaded text, ten ASCII characters plus five Chinese characters at three bytes each.
		fromLi("963", "\"CONTENTENTITY\":{\"TYPE\":4,\"TITLE\":\"病理报告.txt\",\"MCONTENT\":\"25B\",\"URL\":\""
				+ ApiModel.URI_GETFILE + "?filename=" + name + "\"}");
		View bubble = AppStart.rowView(Chats.list(chat), "病理报告.txt");
		assertEquals("未下载", ((TextView) bubble.findViewById(R.id.file_state)).getText().toString());
		bubble.findViewById(R.id.message_layout_messagecontainer).performClick();
		assertTrue(PatientSteps.shows(ShadowDialog.getLatestDialog(), "下载文件:病理报告.txt"));
		AppStart.dialog("确定");
		// Polls the last row's file_state for up to 5000 ms, since the download completes in the
		// background.
		assertTrue(AppStart.until(() -> "已下载".equals(state(chat)), 5000));

		AppStart.rowView(Chats.list(chat), "病理报告.txt").findViewById(R.id.message_layout_messagecontainer).performClick();
		// The second tap no longer asks to download but starts a VIEW intent on the saved copy,
		// whose bytes are compared with what was uploaded.
		Intent open = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("IgA肾病 Lee分级III级", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()), StandardCharsets.UTF_8));

		// forwarded to 张伟, it keeps its address: tapped there, it opens the same file
		Activity send = share(chat, "病理报告.txt");
		send.findViewById(R.id.searchbar_edit).requestFocus();
		pick(send, "张", "张伟");
		// Counted before sending so the check after it needs a new line to user 103.
		long toZhang = Chats.lines("message 19 from 101 to 103");
		send.findViewById(R.id.header_right_btn).performClick();
		AppStart.dialog("确定");
		// Confirming opens the chat with the chosen partner, awaited for up to 5000 ms.
		ChatForDocActivity zhangChat = (ChatForDocActivity) AppStart.next(5000);
		assertTrue(Chats.logged("message 19 from 101 to 103", toZhang));
		AppStart.rowView(Chats.list(zhangChat), "病理报告.txt").findViewById(R.id.message_layout_messagecontainer).performClick();
		// Compared by data URI with the intent captured from the first open.
		assertEquals(open.getData(), shadowOf(BaseApplication.getInstance()).getNextStartedActivity().getData());
	}

	/** Long-presses the message with this text and taps 分享: the screen to choose whom to send it to. */
	static TransmitArticalActivity share(ChatForDocActivity chat, String text) throws Exception {
		AppStart.pressRow(Chats.list(chat), text);
		// The long press shows a popup menu; the latest popup the shadow application recorded is
		// taken as that menu.
		PopupWindow menu = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
		return (TransmitArticalActivity) AppStart.tap(AppStart.findText(menu.getContentView(), "分享"));
	}

	/** The download state the last message of the chat shows. */
	private static String state(Activity chat) {
		ListView list = Chats.list(chat);
		// getView builds the last row afresh with no recycled view, so it reflects the adapter's
		// current data.
		View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) last.findViewById(R.id.file_state)).getText().toString();
	}

	/**
	 * A TYPE 3 article card with content id 502, pushed in two tests and once renamed through
	 * replace.
	 */
	static final String ARTICLE = "\"CONTENTENTITY\":{\"TYPE\":3,\"CID\":\"502\",\"TITLE\":\"IgA肾病诊疗进展\","
			+ "\"MCONTENT\":\"近年IgA肾病治疗的新认识。\",\"URL\":\"http://www.kidney-app.example/news/502.html\"}";

	/** Searches the partners and groups for this text (the search bar is in use) and ticks the result that shows this name. */
	private static void pick(Activity send, String key, String name) throws Exception {
		EditText search = (EditText) send.findViewById(R.id.searchbar_edit);
		search.setText(key);
		// Fires the search action as the keyboard's search key would; idle gives the results time
		// to appear.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppStart.idle(100);
		View row = result(send.getWindow().getDecorView(), name);
		// The match is the TextView itself, so the walk climbs parents until it reaches the
		// clickable row that ticks the recipient.
		while (!row.isClickable()) {
			row = (View) row.getParent();
		}
		row.performClick();
	}

	/** The search result under root that shows this text (the recent conversations' list left out), or null. */
	private static View result(View root, String text) {
		// A ListView is skipped whole, which keeps the recent conversations out of the search.
		if (root instanceof ListView) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// Depth-first through children in order, so the first match in layout order is returned.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = result(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void aReceivedArticleIsForwardedToAGroupAndAnotherPartner() throws Exception {
		ChatForDocActivity chat = li();
		// A group message arrives before the article, so the group has spoken when the forwarding
		// screen opens.
		ChatForGroupActivityTest.fromZhang("971", "内瘘杂音正常吗？");
		fromLi("964", ARTICLE);
		TransmitArticalActivity send = share(chat, "IgA肾病诊疗进展");

		// found by name in the search bar: the group (it spoke just now) and 张伟
		send.findViewById(R.id.searchbar_edit).requestFocus();
		pick(send, "透析", "透析通路交流");
		pick(send, "张", "张伟");
		long toZhang = Chats.lines("message 19 from 101 to 103");
		// Group sends log as type 13 to group 402; both counts are taken before the send.
		long toGroup = Chats.lines("message 13 from 101 to group 402");
		send.findViewById(R.id.header_right_btn).performClick();
		AppStart.dialog("确定");

		// The send button's label counts the two recipients chosen.
		assertEquals("确定(2)", AppStart.text(send, R.id.header_right_btn));
		// the last one chosen opens in a chat, which sends it there; the group gets it from here
		ChatForDocActivity zhangChat = (ChatForDocActivity) AppStart.next(5000);
		assertEquals("张伟", AppStart.text(zhangChat, R.id.header_title));
		assertTrue(Chats.logged("message 19 from 101 to 103", toZhang));
		assertTrue(Chats.shows(zhangChat, "IgA肾病诊疗进展"));
		assertTrue(Chats.logged("message 13 from 101 to group 402", toGroup));
	}

	@Test
	public void anArticleCardOpensItsPageAndAPictureCardsThumbnailItsPicture() throws Exception {
		ChatForDocActivity chat = li();
		fromLi("965", ARTICLE);
		Activity page = AppStart.tap(AppStart.rowView(Chats.list(chat), "IgA肾病诊疗进展")
				.findViewById(R.id.message_layout_messagecontainer));
		assertTrue(String.valueOf(page), page instanceof SystemHelpActivity);
		WebView web = AppStart.first(page.getWindow().getDecorView(), WebView.class);
		assertEquals("http://www.kidney-app.example/news/502.html", shadowOf(web).getLastLoadedUrl());

		// one sent three days ago carries that day's date, in China's time
		long earlier = System.currentTimeMillis() / 1000 - 3 * 86400;
		// CDATE is the earlier time in seconds plus 28800; the expected text is formatted from the
		// unshifted earlier time.
		AppStart.push("{\"ISPROMISE\":2,\"Data\":{\"MID\":\"967\",\"MTYPE\":19,\"MFROM\":\"102\",\"MTO\":\"101\",\"CDATE\":"
				+ (earlier + 28800) + ",\"FROMUSERNAME\":\"李秀英\",\"FROMPIC\":\"\"," + ARTICLE.replace("IgA肾病诊疗进展", "往期文章") + "}}");
		// The expected date uses a year, month and day pattern in GMT+8, whatever the machine's
		// zone.
		SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd");
		day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		assertEquals(day.format(new Date(earlier * 1000)), AppStart.text(AppStart.rowView(Chats.list(chat), "往期文章"), R.id.txtDate));

		// A PNG is uploaded and its stored name becomes THUMBURL of a TYPE 2 card.
		String picture = Chats.upload("13800000002", "肾穿.png", Chats.png());
		fromLi("966", "\"CONTENTENTITY\":{\"TYPE\":2,\"TITLE\":\"肾穿病理图\",\"MCONTENT\":\"系膜增生\",\"THUMBURL\":\"" + picture + "\"}");
		Activity image = AppStart.tap(AppStart.rowView(Chats.list(chat), "肾穿病理图").findViewById(R.id.imgThumb));
		assertTrue(String.valueOf(image), image instanceof ImageBrowserActivity);
		ImageView shown = AppStart.first(image.getWindow().getDecorView(), ImageView.class);
		// The picture loads in the background, so the drawable is polled until it is a bitmap.
		assertTrue(AppStart.until(() -> shown.getDrawable() instanceof BitmapDrawable, 5000));
	}
}
