/*
 * Robolectric tests of the patient question centre reached from the discovery tab. A verified
 * account sees the open questions through the list that AskFragment registers on the application,
 * the count badge, and the reply tab with its follow-up state, and the open list survives a
 * recreate. An unverified account gets a toast for both the list and a single question, and no new
 * screen opens.
 */
package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

	@Test
	public void questionCentreListsOpenQuestionsAndTheDoctorsReplies() throws Exception {
		DiscoveryMainActivity tab = Discovery.tab("13800000001");
		QuestionActivity centre = (QuestionActivity) Discovery.tap(tab.findViewById(R.id.question_detail_layout));
		assertEquals("患者答疑", AppStart.text(centre.getWindow().getDecorView(), R.id.header_title));
		// The list is reached through the fragment the application holds, which AskFragment sets
		// in its onCreateView.
		ListView open = (ListView) BaseApplication.getInstance().mAskFragment.getView().findViewById(R.id.list);
		assertTrue(AppStart.row(open, "尿蛋白两个加号，需要做肾穿刺吗？") >= 0);
		// The badge is polled for up to 5000 ms rather than read once.
		assertTrue(AppStart.until(() -> centre.findViewById(R.id.question_count).getVisibility() == View.VISIBLE, 5000));

		centre.findViewById(R.id.question_reply).performClick();
		AppStart.idle(200);
		assertTrue(centre.findViewById(R.id.question_reply).isSelected());
		ListView mine = (ListView) BaseApplication.getInstance().mReplyFragment.getView().findViewById(R.id.list);
		int row = AppStart.row(mine, "肌酐升高后饮食上要注意什么？");
		// getView builds the row afresh from the adapter, so the state label is read from current
		// data.
		assertEquals("有追问", AppStart.text(mine.getAdapter().getView(row, null, mine), R.id.la_state));

		// turned round, the centre is built again and still lists the open questions
		centre.recreate();
		AppStart.idle(300);
		// Read again through the application field, which the rebuilt fragment overwrites in its
		// onCreateView.
		ListView again = (ListView) BaseApplication.getInstance().mAskFragment.getView().findViewById(R.id.list);
		assertTrue(AppStart.row(again, "尿蛋白两个加号，需要做肾穿刺吗？") >= 0);
		AppStart.shot(centre);
	}

	@Test
	public void unverifiedDoctorIsHeldBackFromQuestionsWithAToast() throws Exception {
		DiscoveryMainActivity tab = Discovery.tab("13800000004");
		tab.findViewById(R.id.question_detail_layout).performClick();
		assertEquals("您的账户尚未认证，故不能查看问题列表，请去个人中心，点击右上角进行医生认证。", AppStart.toast());
		Discovery.row((ViewGroup) tab.findViewById(R.id.question_container), "尿蛋白两个加号，需要做肾穿刺吗？").performClick();
		assertEquals("您的账户尚未认证，故不能查看问题详情，请去个人中心，点击右上角进行医生认证。", AppStart.toast());
		// Null within 300 ms means neither tap started an activity.
		assertNull(AppStart.next(300));
	}
}
