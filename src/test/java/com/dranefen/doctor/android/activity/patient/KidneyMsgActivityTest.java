/*
 * Checks that a pushed news item appears in the news list opened from the patient tab. It also
 * checks that the tab's news counter is gone and that tapping the item opens its article in a web
 * view.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KidneyMsgActivityTest {

	@Test
	public void receivedNewsAreListedAndOneOpensItsArticle() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		// The news push arrives before the list is opened, so the list must show it on first load.
		AppStart.push(PatientActivityTest.NEWS);
		KidneyMsgActivity news = (KidneyMsgActivity) AppStart.tap(tab.findViewById(R.id.patient_chat_kidney_layout));
		ListView list = (ListView) news.findViewById(R.id.kidney_msg_list);
		View row = AppStart.rowView(list, "慢性肾脏病患者的饮食管理");
		assertTrue(AppStart.findText(row, "低盐、优质低蛋白饮食要点。") != null);
		// The counter is GONE rather than INVISIBLE after the list has been opened.
		assertEquals(View.GONE, tab.findViewById(R.id.patient_chat_kidney_count).getVisibility());

		Activity article = AppStart.tap(row.findViewById(R.id.txtClick));
		// The message names the actual activity if it is not the help screen.
		assertTrue(String.valueOf(article), article instanceof SystemHelpActivity);
		WebView web = AppStart.first(article.getWindow().getDecorView(), WebView.class);
		// The web view's last loaded URL is the article page for this news item.
		assertEquals("http://www.kidney-app.example/news/501.html", shadowOf(web).getLastLoadedUrl());
	}
}
