/*
 * Checks the question detail screen in four states. These are a question this doctor took, shown
 * with the patient, the doctor and the reply thread; an open question that this doctor claims; one
 * that another doctor claimed first; and one taken by a doctor with no name. A last test follows
 * an answer's photos from the picker grid to the full-size preview. Other doctors act through
 * Discovery.phone, which calls the server as that doctor.
 */
package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.photoselector.ui.PhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailActivityTest {

	private static final String OPEN = "尿蛋白两个加号，需要做肾穿刺吗？";

	/**
	 * True only when the view is VISIBLE, so INVISIBLE and GONE both count as hidden.
	 */
	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void takenQuestionShowsThePatientItsDoctorAndTheThread() throws Exception {
		DiscoveryMainActivity tab = Discovery.tab("13800000001");
		Discovery.tap(tab.findViewById(R.id.question_detail_layout));
		// The list of this doctor's taken questions lives in a fragment held on the application
		// object, so the test reaches it there rather than through an activity.
		ListView mine = (ListView) BaseApplication.getInstance().mReplyFragment.getView().findViewById(R.id.list);
		int row = AppStart.row(mine, "肌酐升高后饮食上要注意什么？");
		// The tap goes to the row's layout_details view, not to the row itself.
		mine.getAdapter().getView(row, null, mine).findViewById(R.id.layout_details).performClick();
		QuestionDetailActivity detail = (QuestionDetailActivity) AppStart.next(5000);
		assertTrue(AppStart.until(() -> shown(detail, R.id.layout_question_info), 5000));

		View root = detail.getWindow().getDecorView();
		assertEquals("陈**  女 42岁", AppStart.text(root, R.id.question_detail_from));
		assertEquals("解决中", AppStart.text(root, R.id.question_detail_state));
		assertEquals("我", AppStart.text(root, R.id.detail_doc_name));
		assertEquals("北京协和医院", AppStart.text(root, R.id.detail_doc_hospital));
		ViewGroup thread = (ViewGroup) detail.findViewById(R.id.question_detail_reply_laypout);
		assertEquals(2, thread.getChildCount());
		assertNotNull(AppStart.findText(thread, "鸡蛋每天可以吃几个？"));
		assertTrue(shown(detail, R.id.question_detail_comment_layout));
		// A taken question offers comments but no claim button.
		assertTrue(!shown(detail, R.id.question_detail_race_layout));
		AppStart.shot(detail);
	}

	@Test
	public void claimingAnOpenQuestionMakesItTheDoctorsAndOpensTheAnswer() throws Exception {
		QuestionDetailActivity detail = Discovery.question(Discovery.tab("13800000001"), OPEN);
		assertEquals("待解决", AppStart.text(detail.getWindow().getDecorView(), R.id.question_detail_state));
		assertTrue(shown(detail, R.id.question_detail_race_layout));

		assertNotNull(Discovery.claim(detail));
		String question = Discovery.phone("13800000001", "GetQuestionInfoByTID?tID=601", null);
		// The claim is checked on the server through the API rather than on the screen.
		assertTrue(question, question.contains("\"DID\":\"101\"") && question.contains("\"STATE\":0"));
	}

	@Test
	public void claimingAQuestionAnotherDoctorTookFirstIsRefused() throws Exception {
		QuestionDetailActivity detail = Discovery.question(Discovery.tab("13800000001"), OPEN);
		// Another doctor claims the question from his own phone after this detail has loaded, so
		// the screen still shows the claim button.
		Discovery.phone("13800000003", "RaceToGainQuestion", "{\"DATA\":{\"TID\":\"601\"}}");

		detail.findViewById(R.id.question_detail_race).performClick();
		assertEquals("该问题已被其他医生抢答", AppStart.toast("该问题已被其他医生抢答"));
		assertTrue(!shown(detail, R.id.question_detail_race_layout));
		assertTrue(shown(detail, R.id.question_detail_hint));
		// No answer screen opens: nothing is started within 300 ms.
		assertNull(AppStart.next(300));
	}

	@Test
	public void questionTakenByADoctorWithoutANameShowsThemAsDoctor() throws Exception {
		DiscoveryMainActivity tab = Discovery.tab("13800000001");
		// 张伟 has left his name out of his profile and takes the question from his phone
		Discovery.phone("13800000003", "UpdateUserBasicInfo", "{\"Data\":{\"USERNAME\":null}}");
		Discovery.phone("13800000003", "RaceToGainQuestion", "{\"DATA\":{\"TID\":\"601\"}}");

		QuestionDetailActivity detail = Discovery.question(tab, OPEN);
		View root = detail.getWindow().getDecorView();
		assertEquals("解决中", AppStart.text(root, R.id.question_detail_state));
		// With no name on the profile, the name field shows the generic word for doctor.
		assertEquals("医生", AppStart.text(root, R.id.detail_doc_name));
		assertEquals("复旦大学附属中山医院", AppStart.text(root, R.id.detail_doc_hospital));
		// Neither the claim nor the comment area is offered on a question another doctor holds.
		assertTrue(!shown(detail, R.id.question_detail_race_layout) && !shown(detail, R.id.question_detail_comment_layout));
	}

	@Test
	public void anAnswersPhotoOpensFullSize() throws Exception {
		QuestionDetailActivity detail = Discovery.question(Discovery.tab("13800000001"), OPEN);
		AnswerQuestionActivity answer = Discovery.claim(detail);
		((android.widget.EditText) answer.findViewById(R.id.answer_content)).setText("请先复查尿常规。");
		Discovery.pickPhotos(answer, 2);
		// a picked photo before it is sent
		GridView grid = (GridView) answer.findViewById(R.id.answer_pic_gv);
		((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0).performClick();
		PhotoPreviewActivity picked = (PhotoPreviewActivity) AppStart.next(5000);
		// The preview's counter reads 1/2, the first of the two picked photos.
		assertNotNull(AppStart.findText(picked.getWindow().getDecorView(), "1/2"));
		picked.finish();
		// After the preview closes, the grid still holds the two photos plus the add tile at
		// position 2.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(R.id.layout_add_pic_vc, grid.getAdapter().getView(2, null, grid).getId());

		answer.findViewById(R.id.header_right_btn).performClick();
		// Waits up to 5 s for sending to finish the answer screen.
		assertTrue(AppStart.until(answer::isFinishing, 5000));
		AppStart.resume(detail);

		ViewGroup thread = (ViewGroup) detail.findViewById(R.id.question_detail_reply_laypout);
		assertTrue(AppStart.until(() -> AppStart.findText(thread, "请先复查尿常规。") != null, 5000));
		ViewGroup photos = (ViewGroup) thread.findViewById(R.id.layout_imgs);
		assertEquals(2, photos.getChildCount());
		// Taps the second photo, so the preview opens on 2/2.
		photos.getChildAt(1).performClick();
		PhotoPreviewActivity preview = (PhotoPreviewActivity) AppStart.next(5000);
		assertNotNull(AppStart.findText(preview.getWindow().getDecorView(), "2/2"));
		// The preview's pager is the first child of the first child of the content view.
		ViewGroup pages = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup pager = (ViewGroup) pages.getChildAt(0);
		// Passes once the pager has exactly two pages and every page has an image loaded.
		assertTrue(AppStart.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return pager.getChildCount() == 2;
		}, 5000));
		AppStart.shot(preview);
	}
}
