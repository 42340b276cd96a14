/*
 * Drives the doctor's patient tab under Robolectric through three scenarios: the chat page's
 * request and news rows with their unread badges, filtering the all-patients list from the search
 * bar, and ending a follow-up by long-press. Each test logs in and opens the tab through
 * PatientSteps.tab(), then acts through pushes, taps and typed searches. It checks row counts,
 * badge texts and the server's log, so the assertions rely on the all-patients list starting with
 * two rows.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatientActivityTest {

	/** A kidney-news article (肾医消息) as the server pushes it. */
	static final String NEWS = "{\"Data\":{\"MID\":\"950\",\"MTYPE\":21,\"MFROM\":\"0\",\"MTO\":\"101\",\"CDATE\":1734076800,"
			+ "\"CONTENTENTITY\":{\"CID\":\"501\",\"TYPE\":3,\"TITLE\":\"慢性肾脏病患者的饮食管理\",\"MCONTENT\":\"低盐、优质低蛋白饮食要点。\","
			+ "\"URL\":\"http://www.kidney-app.example/news/501.html\",\"CANBECOLLECTED\":true}}}";

	@Test
	public void chatPageShowsTheRequestAndNewsRowsWithTheirBadges() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		assertTrue(PatientSteps.shows(tab, "随访申请") && PatientSteps.shows(tab, "肾医消息"));
		// Before any push the follow-up badge is hidden, so the later VISIBLE check shows that the
		// push alone makes it appear.
		assertEquals(View.GONE, tab.findViewById(R.id.patient_chat_sf_count).getVisibility());

		// One follow-up request push and one news push each raise their own badge by one, so both
		// counts read "1".
		PatientSteps.followRequest();
		AppStart.push(NEWS);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.patient_chat_sf_count).getVisibility());
		assertEquals("1", AppStart.text(tab, R.id.patient_chat_sf_count));
		assertEquals("1", AppStart.text(tab, R.id.patient_chat_kidney_count));

		assertTrue(AppStart.tap(tab.findViewById(R.id.patient_chat_sf_layout)) instanceof PatientSuiFangActivity);
	}

	@Test
	public void allPatientsFilterByNameNicknamePinyinAndInitials() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		ListView list = PatientSteps.all(tab);
		assertTrue(AppStart.row(list, "杨帆") >= 0);
		assertEquals(2, AppStart.rows(list));
		// Each pair is a query and the only row it should leave, which must then be row 0: a name
		// prefix, part of the parenthesised nickname, full pinyin, upper-case initials and
		// lower-case initials.
		String[][] searches = { { "杨", "杨帆" }, { "陈阿", "陈静(陈阿姨)" }, { "yang", "杨帆" }, { "CJ", "陈静(陈阿姨)" }, { "yf", "杨帆" } };
		EditText edit = (EditText) tab.findViewById(R.id.patient_search_keyword).findViewById(R.id.searchbar_edit);
		for (String[] search : searches) {
			edit.setText(search[0]);
			// The search action is fired explicitly after setting the text, then
			// AppStart.idle(100) lets the filter run before the rows are counted.
			edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			AppStart.idle(100);
			assertEquals(search[0], 1, AppStart.rows(list));
			assertEquals(search[0], 0, AppStart.row(list, search[1]));
		}
		// The box is cleared without firing a search action, yet both rows must come back, so the
		// filter follows text changes as well as the search key.
		edit.setText("");
		AppStart.idle(100);
		assertEquals(2, AppStart.rows(list));
	}

	@Test
	public void endingAFollowUpTakesThePatientOffTheListAndTheServer() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		ListView list = PatientSteps.all(tab);
		AppStart.pressRow(list, "杨帆");
		AppStart.dialog("确定");
		assertEquals("操作成功", AppStart.toast("操作成功"));
		// The row leaves the list only after the server answers, so the count is polled with a
		// 5000 limit instead of read at once.
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 1, 5000));

		// A pull-to-refresh reloads the list from GetPatientsInfoOfDoc, proving the follow-up
		// ended on the server and not only in the local list.
		PatientSteps.pull(tab, "GetPatientsInfoOfDoc");
		assertEquals(1, AppStart.rows(list));
		assertEquals(0, AppStart.row(list, "陈静(陈阿姨)"));
	}
}
