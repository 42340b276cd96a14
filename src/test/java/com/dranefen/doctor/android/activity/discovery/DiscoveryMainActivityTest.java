/*
 * Checks the discovery tab after login: an article row, and an open question with its patient line
 * and its waiting state. It also checks that a question this doctor already took is absent, and
 * that the badge for a patient's new question appears.
 */
package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryMainActivityTest {

	@Test
	public void tabShowsArticlesOpenQuestionsAndTheNewQuestionBadge() throws Exception {
		DiscoveryMainActivity tab = Discovery.tab("13800000001");
		Discovery.row((ViewGroup) tab.findViewById(R.id.artical_container), "慢性肾脏病患者的饮食管理");
		ViewGroup questions = (ViewGroup) tab.findViewById(R.id.question_container);
		// Discovery.row returns the clickable row around the matched text, so that row's own
		// fields can be read.
		View open = Discovery.row(questions, "尿蛋白两个加号，需要做肾穿刺吗？");
		// The patient line is the masked name, the gender and the age, separated by single spaces.
		assertEquals("杨** 男 34岁", AppStart.text(open, R.id.question_for));
		assertEquals("待解决", AppStart.text(open, R.id.question_state));
		// the question this doctor has taken is no longer open
		assertNull(AppStart.findText(questions, "肌酐升高后饮食上要注意什么？"));
		// the patient asked again on his question: the badge shows
		assertTrue(AppStart.until(() -> tab.findViewById(R.id.question_count).getVisibility() == View.VISIBLE, 5000));
		AppStart.shot(tab);
	}
}
