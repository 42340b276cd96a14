/*
 * Robolectric tests of the literature-help screen opened from the tools tab. The first test saves
 * a request, then checks that the history page lists it with its state next to an earlier finished
 * request. The second test checks the unsaved-changes prompt shown on leaving the screen. Both
 * tests open the screen with Tools.open and AppStart.tapRow, drive it by clicking views, and read
 * results through AppStart's toast, dialog and server-log helpers. The private rows helper turns
 * the history list into text, so one assertEquals can compare the whole page.
 */
package com.dranefen.doctor.android.activity.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiteratureHelpTest {

	/** The history page's rows as "state | email | content | reason" lines. */
	private static String rows(Activity history) {
		ListView list = (ListView) history.findViewById(android.R.id.list);
		// The cast only succeeds if the list carries header or footer views and so has a
		// HeaderViewListAdapter. getWrappedAdapter unwraps it, so getCount and getView cover data
		// rows only and not the header views.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row view is built with a null convertView, so the text read comes from the
			// adapter's data now and not from a recycled view.
			View row = adapter.getView(i, null, list);
			// The reason is read only when its layout is VISIBLE; otherwise an empty string is
			// appended. A row without a reason therefore ends in " | " and the newline, as the
			// second expected line shows.
			rows.append(((TextView) row.findViewById(R.id.lit_state)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.lit_email)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.lit_content)).getText()).append(" | ")
					.append(row.findViewById(R.id.lit_reason_layout).getVisibility() == View.VISIBLE
							? ((TextView) row.findViewById(R.id.lit_reason_name)).getText() : "")
					.append('\n');
		}
		return rows.toString();
	}

	@Test
	public void aRequestIsSavedWithTheProfilesEmailAndTheHistoryShowsItsState() throws Exception {
		Activity tools = Tools.open();
		Activity help = AppStart.tapRow(tools, "文献求助");
		// The email field is already filled from the logged-in doctor's profile before anything is
		// typed.
		assertEquals("wangjg@hospital.example", AppStart.text(help, R.id.dochelp_email_content));
		Tools.type(help, R.id.dochelp_edt_content, "Nephrol Dial Transplant 2019; 34(2): 208-230");
		help.findViewById(R.id.help_btn_save).performClick();
		assertEquals("保存成功", AppStart.toast("保存成功"));
		// Saving finishes the screen, so the next tap on the row opens a fresh instance.
		assertTrue(help.isFinishing());

		Activity again = AppStart.tapRow(tools, "文献求助");
		again.findViewById(R.id.header_right_btn).performClick();
		Activity history = AppStart.next(3000);
		assertEquals("文献求助历史", AppStart.text(history, R.id.header_title));
		// The test polls for up to 5000 ms instead of reading once, until exactly two rows exist:
		// the seeded finished request and the one just saved.
		assertTrue(AppStart.until(() -> rows(history).split("\n").length == 2, 5000));
		AppStart.shot(history);
		// The finished request comes first and the new in-progress one last; the new one's reason
		// column is empty.
		assertEquals("求助成功 | wangjg@hospital.example | KDIGO 2012 CKD指南全文 | 完成时间：\n"
				+ "求助中 | wangjg@hospital.example | Nephrol Dial Transplant 2019; 34(2): 208-230 | \n", rows(history));
	}

	@Test
	public void leavingWithUnsavedTextAsksFirstAndAnEmptyRequestIsNotSent() throws Exception {
		Activity help = AppStart.tapRow(Tools.open(), "文献求助");
		// The server log size is taken now so that the last assertion searches only requests made
		// during this test.
		int logged = AppStart.server().log().size();
		// typed, then wiped again: 保存 in the question asks for the text instead of sending nothing
		Tools.type(help, R.id.dochelp_edt_content, "Kidney Int 2021");
		// Setting the text back to empty still counts as a change, so the prompt appears even
		// though the field ends as it started.
		Tools.type(help, R.id.dochelp_edt_content, "");
		help.findViewById(R.id.header_left_btn).performClick();
		assertEquals("提示: 内容已经修改，是否保存?", Tools.dialog());
		AppStart.dialog("保存");
		assertEquals("请填写求助内容！", AppStart.toast("请填写求助内容！"));
		// The validation toast keeps the screen open, so the same instance is used for the second
		// half.
		assertFalse(help.isFinishing());

		Tools.type(help, R.id.dochelp_edt_content, "Kidney Int 2021");
		help.findViewById(R.id.header_left_btn).performClick();
		assertEquals("提示: 内容已经修改，是否保存?", Tools.dialog());
		// 放弃 discards the text and closes the screen.
		AppStart.dialog("放弃");
		assertTrue(help.isFinishing());
		List<String> log = AppStart.server().log();
		// Only entries added after the count was taken are searched, so a save from another test
		// cannot affect the result.
		assertFalse(log.subList(logged, log.size()).contains("POST /api/UserInfoAPI/AddOrUpdateLiteratureHelp -> 200"));
	}
}
