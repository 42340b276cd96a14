/*
 * Tests the about screen in the profile tab and the feedback it leads to: the version label, the
 * help page URL, sending feedback, its history with replies, and the question asked when leaving
 * with text not yet saved. Screens are reached by tapping rows through AppStart.tapRow, and the
 * server's list is read through MeTab.call.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.FeedbackActivity;
import com.dranefen.doctor.android.activity.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void aboutShowsTheVersionAndLeadsToHelpAndFeedback() throws Exception {
		Activity about = AppStart.tapRow(MeTab.open("13800000001"), "关于");
		// The expected label is built from the package's own versionName, so the check holds for
		// any version.
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("版本: Android " + version, AppStart.text(about, R.id.about_tv_versionname));
		Activity help = AppStart.tapRow(about, "使用帮助");
		assertTrue(help instanceof HelpActivity);
		assertEquals("http://www.kidney-app.example/faq-app-doc.html",
				shadowOf((WebView) help.findViewById(R.id.base_web_webview)).getLastLoadedUrl());
		assertTrue(AppStart.tapRow(about, "意见反馈") instanceof FeedbackActivity);
	}

	@Test
	public void feedbackIsSentAndTheHistoryShowsItWithTheReplies() throws Exception {
		Activity feedback = AppStart.tapRow(AppStart.tapRow(MeTab.open("13800000001"), "关于"), "意见反馈");
		feedback.findViewById(R.id.feedback_btn_save).performClick();
		// Empty text is refused before anything is sent.
		assertEquals("请填写反馈意见", AppStart.toast());

		((EditText) feedback.findViewById(R.id.feedback_edt_content)).setText("希望随访提醒可以自定义时间。");
		feedback.findViewById(R.id.feedback_btn_save).performClick();
		assertEquals("保存成功", AppStart.toast("保存成功"));
		assertTrue(feedback.isFinishing());

		// The history opens from the header's right button of the feedback screen, which is read
		// even though that screen is finishing.
		MeTab.headerRight(feedback).performClick();
		Activity history = AppStart.next(3000);
		ListView list = (ListView) history.findViewById(android.R.id.list);
		assertTrue(AppStart.until(() -> AppStart.findText(list, "希望随访提醒可以自定义时间。") != null, 5000));
		// Entries from the seed data appear next to the new one, together with a reply, so the
		// history shows both sides.
		assertTrue(AppStart.findText(list, "希望增加血压趋势图。") != null);
		assertTrue(AppStart.findText(list, "感谢建议，已在计划中。") != null);
		AppStart.shot(history);
	}

	@Test
	public void leavingUnsavedFeedbackAsksFirstAndAnEmptyOneIsNotSaved() throws Exception {
		Activity about = AppStart.tapRow(MeTab.open("13800000001"), "关于");
		Activity feedback = AppStart.tapRow(about, "意见反馈");
		((EditText) feedback.findViewById(R.id.feedback_edt_content)).setText("列表加载有点慢。");
		feedback.findViewById(R.id.header_left_btn).performClick();
		// With text typed, the back button asks a question instead of closing the screen.
		assertTrue(!feedback.isFinishing());
		AppStart.dialog("放弃");
		assertTrue(feedback.isFinishing());

		// text typed and wiped out: saving from the question sends nothing
		feedback = AppStart.tapRow(about, "意见反馈");
		EditText content = (EditText) feedback.findViewById(R.id.feedback_edt_content);
		content.setText("列表加载有点慢。");
		// The question still appears after the text is wiped, so saving from it has to refuse the
		// empty text by itself.
		content.setText("");
		feedback.findViewById(R.id.header_left_btn).performClick();
		AppStart.dialog("保存");
		assertEquals("请填写反馈意见", AppStart.toast());
		assertTrue(!feedback.isFinishing());
		// A count of one means neither the abandoned text nor the wiped one reached the server.
		assertEquals(1, MeTab.call("13800000001", "123456", "GetFeedbackList", null).getAsJsonArray().size());
	}
}
