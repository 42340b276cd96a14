/*
 * Robolectric tests of the tools tab. The first test taps each of the tab's three rows and checks
 * which activity class opens and that the screen's header title is the row's text. The second test
 * checks the web page the kidney-injury screen loads, and checks that its header back button steps
 * back through the WebView's history before it finishes the screen.
 */
package com.dranefen.doctor.android.activity.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolActivityTest {

	@Test
	public void theTabListsItsToolsAndEachOpensItsScreen() throws Exception {
		Activity tools = Tools.open();
		assertEquals("工具", AppStart.text(tools, R.id.header_title));
		String[] rows = { "医学计算公式", "文献求助", "急性肾损伤鉴别诊断" };
		// rows and screens are parallel arrays: entry i of one belongs to entry i of the other, so
		// they must change together.
		Class<?>[] screens = { ToolFormulaListActivity.class, LiteratureHelpActivity.class, PGGJActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Activity screen = AppStart.tapRow(tools, rows[i]);
			assertEquals(screens[i], screen.getClass());
			assertEquals(rows[i], AppStart.text(screen, R.id.header_title));
			// Each opened screen is finished before the next tap, so every pass of the loop starts
			// again from the tab.
			screen.finish();
		}
	}

	@Test
	public void akiDiagnosisPageLoadsAndBackStepsItsHistoryFirst() throws Exception {
		Activity aki = AppStart.tapRow(Tools.open(), "急性肾损伤鉴别诊断");
		WebView web = (WebView) aki.findViewById(R.id.base_web_webview);
		// shadowOf exposes the last URL the WebView was asked to load; the screen loads its page
		// as soon as it opens.
		assertEquals("http://www.medtool.example:8080/home/AKIDignosisTool", shadowOf(web).getLastLoadedUrl());

		// the doctor follows a link of the page (the engine keeps both pages in its history), then taps
		// the header's back arrow twice
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// shouldOverrideUrlLoading is called the way a link tap would call it. The next assertion
		// shows that the client loads the link into the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.medtool.example:8080/home/AKIDignosisTool?step=2");
		assertEquals("http://www.medtool.example:8080/home/AKIDignosisTool?step=2", shadowOf(web).getLastLoadedUrl());
		// Pushing both loaded URLs gives the shadow WebView a two-entry history for the back
		// button to step through.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		aki.findViewById(R.id.header_left_btn).performClick();
		// The first back tap goes back one page inside the WebView instead of closing the screen.
		assertFalse(aki.isFinishing());
		assertEquals("http://www.medtool.example:8080/home/AKIDignosisTool", web.getOriginalUrl());
		aki.findViewById(R.id.header_left_btn).performClick();
		// With only one page left, the second back tap finishes the activity.
		assertTrue(aki.isFinishing());
	}
}
