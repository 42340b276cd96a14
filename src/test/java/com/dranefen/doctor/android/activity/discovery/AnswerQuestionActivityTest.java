/*
 * Checks the answer screen reached by claiming an open question from the discovery tab. An answer
 * with text and photos is posted and then shows on the question's detail and on its row in the
 * tab. A blank answer sends no request, and the photo picker caps the selection at nine. Each test
 * starts from a fresh login and the same open question, which Discovery.claim turns into an answer
 * screen.
 */
package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionActivityTest {

	/**
	 * The open question's text, used to find its row on the tab.
	 */
	private static final String OPEN = "尿蛋白两个加号，需要做肾穿刺吗？";

	@Test
	public void answerWithTextAndPhotosIsPostedAndTheQuestionFollows() throws Exception {
		DiscoveryMainActivity tab = Discovery.tab("13800000001");
		QuestionDetailActivity detail = Discovery.question(tab, OPEN);
		AnswerQuestionActivity answer = Discovery.claim(detail);
		assertEquals("答复问题", AppStart.text(answer.getWindow().getDecorView(), R.id.header_title));
		((EditText) answer.findViewById(R.id.answer_content)).setText("建议先复查24小时尿蛋白定量。");
		Discovery.pickPhotos(answer, 2);
		AppStart.shot(answer);
		answer.findViewById(R.id.header_right_btn).performClick();
		assertEquals("回复成功", AppStart.toast("回复成功"));
		assertTrue(answer.isFinishing());
		// Reads the question back through the server's API as the same doctor, so this check does
		// not depend on what the screen shows.
		String question = Discovery.phone("13800000001", "GetQuestionInfoByTID?tID=601", null);
		assertTrue(question, question.contains("建议先复查24小时尿蛋白定量。") && question.contains("\"HAS_IMAGE\":1"));

		// Resumes the detail screen so it can show the posted reply; the check below polls for up
		// to 5 s.
		AppStart.resume(detail);
		ViewGroup thread = (ViewGroup) detail.findViewById(R.id.question_detail_reply_laypout);
		assertTrue(AppStart.until(() -> AppStart.findText(thread, "建议先复查24小时尿蛋白定量。") != null, 5000));
		View root = detail.getWindow().getDecorView();
		assertEquals("解决中", AppStart.text(root, R.id.question_detail_state));
		assertEquals("我", AppStart.text(root, R.id.detail_doc_name));
		assertEquals(2, ((ViewGroup) thread.findViewById(R.id.layout_imgs)).getChildCount());

		Discovery.back(tab, detail);
		View row = Discovery.row((ViewGroup) tab.findViewById(R.id.question_container), OPEN);
		assertEquals("解决中", AppStart.text(row, R.id.question_state));
	}

	@Test
	public void anEmptyAnswerIsNotSent() throws Exception {
		AnswerQuestionActivity answer = Discovery.claim(Discovery.question(Discovery.tab("13800000001"), OPEN));
		((EditText) answer.findViewById(R.id.answer_content)).setText("   ");
		// Records the log's length before the tap, so only requests made after the tap are
		// searched below.
		int sent = AppStart.server().log().size();
		answer.findViewById(R.id.header_right_btn).performClick();
		assertEquals("请填写回复内容", AppStart.toast());
		// Waits 300 ms so that a request sent late would still be in the log when it is checked.
		AppStart.idle(300);
		assertFalse(answer.isFinishing());
		List<String> log = AppStart.server().log();
		assertFalse(log.subList(sent, log.size()).toString().contains("ReplyOrAskQuestion"));
	}

	@Test
	public void photosStopAtNine() throws Exception {
		AnswerQuestionActivity answer = Discovery.claim(Discovery.question(Discovery.tab("13800000001"), OPEN));
		Intent pick = Discovery.pickPhotos(answer, 9);
		assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's limit is passed in the key_max extra.
		assertEquals(9, pick.getIntExtra("key_max", 0));
		GridView grid = (GridView) answer.findViewById(R.id.answer_pic_gv);
		assertEquals(9, grid.getAdapter().getCount());
		// nine photos: the grid offers no tile to add another
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			assertFalse(grid.getAdapter().getView(i, null, grid).getId() == R.id.layout_add_pic_vc);
		}

		// Opening the picker again passes the nine photos already chosen, so the picker starts
		// from the full selection.
		answer.findViewById(R.id.answer_select_pic).performClick();
		Intent again = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
		assertEquals(9, again.getIntExtra("key_max", 0));
		assertEquals(9, ((List<?>) again.getSerializableExtra("key_selected_photos")).size());
	}
}
