/*
 * Tests the points screen in the profile tab. It waits for the score and rank to load, then checks
 * that the store and privilege buttons each open a web screen on the portal page for the user id.
 * page asserts that the opened screen is that web screen and returns the URL its WebView last
 * loaded.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.MedicalResultAnalysisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyScoreTest {

	private static String page(Activity web) {
		assertTrue(web instanceof MedicalResultAnalysisActivity);
		return shadowOf((WebView) web.findViewById(R.id.base_web_webview)).getLastLoadedUrl();
	}

	@Test
	public void pointsShowRankAndScoreAndLeadToTheStoreAndPrivileges() throws Exception {
		MyScore score = (MyScore) AppStart.tapRow(MeTab.open("13800000003"), "我的积分");
		// The score arrives after a server answer, so the label is polled for up to five seconds.
		assertTrue(AppStart.until(() -> "40".equals(AppStart.text(score, R.id.score_value)), 5000));
		assertEquals("医师", AppStart.text(score, R.id.score_level));
		AppStart.shot(score);

		// Both URLs carry userID 103, the id of the account that is logged in.
		assertEquals("http://portal.example:8080/Home/ShowPointStore?userID=103", page(AppStart.tap(score.findViewById(R.id.score_marker))));
		assertEquals("http://portal.example:8080/Home/ShowPointPrivilege?userID=103", page(AppStart.tap(score.findViewById(R.id.btn_score_limit))));
	}
}
