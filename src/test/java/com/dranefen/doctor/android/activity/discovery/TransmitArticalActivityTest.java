/*
 * Checks forwarding an article to doctor partners. The share grid's first target opens the send
 * screen, where partners are searched for and ticked, counted on the confirm button, confirmed in
 * a dialog and sent. The helper pick runs one search and taps the named row, and ticking the same
 * partner twice must not raise the count. Delivery is proven from the server log, which has to
 * record the message to both partner ids.
 */
package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForDocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TransmitArticalActivityTest {

	/** Searches the partners for this text and ticks the one with this name. */
	private static void pick(TransmitArticalActivity send, String key, String name) throws Exception {
		EditText search = (EditText) send.findViewById(R.id.searchbar_edit);
		search.requestFocus();
		search.setText(key);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The row is found by its name anywhere under the window's decor view, whichever list the
		// search filled.
		Discovery.row((ViewGroup) send.getWindow().getDecorView(), name).performClick();
	}

	@Test
	public void forwardingAnArticleSendsItToEachChosenPartner() throws Exception {
		Discovery.openArticleMenu();
		Discovery.menu("分享");
		GridView targets = (GridView) AppStart.next(5000).findViewById(R.id.share_gv);
		assertEquals("医生好友", AppStart.text(targets.getChildAt(0), R.id.share_name));
		targets.performItemClick(targets.getChildAt(0), 0, 0);
		TransmitArticalActivity send = (TransmitArticalActivity) AppStart.next(5000);
		assertEquals("发送到", AppStart.text(send.getWindow().getDecorView(), R.id.header_title));

		pick(send, "李", "李秀英");
		pick(send, "张", "张伟");
		// The button label carries the number ticked: two partners give 确定(2).
		assertEquals("确定(2)", AppStart.text(send.getWindow().getDecorView(), R.id.header_right_btn));
		// ticked again in a new search, a partner still counts once
		pick(send, "李", "李秀英");
		assertEquals("确定(2)", AppStart.text(send.getWindow().getDecorView(), R.id.header_right_btn));
		AppStart.shot(send);
		send.findViewById(R.id.header_right_btn).performClick();
		View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog lists the chosen names joined by a comma, in the order they were first
		// ticked.
		assertTrue(AppStart.findText(confirm, "李秀英,张伟") != null);
		AppStart.findText(confirm, "确定").performClick();

		// the last one chosen opens in a chat, which sends it there; the others are sent from here
		Activity chat = AppStart.next(5000);
		assertTrue(chat instanceof ChatForDocActivity);
		// Both ids have to appear for message 19 from sender 101; polling for up to five seconds
		// allows for the chat screen sending its copy after it opens.
		assertTrue(AppStart.until(() -> AppStart.server().log().contains("message 19 from 101 to 102")
				&& AppStart.server().log().contains("message 19 from 101 to 103"), 5000));
	}
}
