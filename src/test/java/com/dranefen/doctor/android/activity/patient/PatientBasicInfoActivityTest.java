/*
 * Tests the patient basic-information screen: showing, editing and saving a patient's condition,
 * and a colleague joining the patient's discussion group from that screen. The first test opens it
 * from a patient's detail page, edits fields in ConditionActivity and saves. It then resumes the
 * basic screen and checks the new values while the age text stays unchanged. The second logs in as
 * a different doctor, reaches the same screen from the add-group menu, and counts JoinInGroup
 * calls in the server's log to prove that one join went out.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatForGroupActivity;
import com.dranefen.doctor.android.labcheck_new.ConditionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientBasicInfoActivityTest {

	@Test
	public void conditionIsShownEditedAndSavedAndTheViewFollows() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		PatientBasicInfoActivity basic = (PatientBasicInfoActivity) AppStart.tap(detail.findViewById(R.id.patient_detail_basicinfo_layout));
		// The diagnosis is polled because the screen fills in only after its data loads.
		assertTrue(AppStart.until(() -> "慢性肾脏病3期".equals(AppStart.text(basic, R.id.pbi_tv_Clinicaldiagnosis)), 5000));
		// This screen renders the concurrent diseases with a trailing space after each item, while
		// the edit screen shows them without it and joins newly chosen ones with commas.
		assertEquals("高血压 高尿酸血症 ", AppStart.text(basic, R.id.pbi_tv_concurrent));
		assertEquals("180 mmol/L", AppStart.text(basic, R.id.pbi_tv_xjg));
		assertEquals("未透析", AppStart.text(basic, R.id.pbi_tv_tx));
		// The age text is kept so the final check can prove that saving other fields leaves it
		// unchanged.
		String born = AppStart.text(basic, R.id.pbi_tv_age);

		ConditionActivity edit = (ConditionActivity) AppStart.tap(basic.findViewById(R.id.header_right_btn));
		assertEquals("高血压 高尿酸血症", AppStart.text(edit, R.id.txtOthers));
		((EditText) edit.findViewById(R.id.txtCrea)).setText("200");
		edit.findViewById(R.id.txtOthers).performClick();
		ListView others = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// scrolled through, as a user reading the whole list does: each row shows its tick
		for (int i = 0; i < others.getAdapter().getCount(); i++) {
			others.getAdapter().getView(i, null, others);
		}
		// Rows 0 and 1 toggle: the list changes from 高血压 高尿酸血症 to 糖尿病,高尿酸血症 with 高尿酸血症 untouched,
		// so the two taps added 糖尿病 and removed 高血压.
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		others.performItemClick(others.getAdapter().getView(1, null, others), 1, 1);
		AppStart.dialog("确定");
		assertEquals("糖尿病,高尿酸血症", AppStart.text(edit, R.id.txtOthers));
		edit.findViewById(R.id.rbHemoDialysis).performClick();
		edit.findViewById(R.id.header_right_btn).performClick();
		assertEquals("保存成功!", AppStart.toast("保存成功!"));
		// A successful save both shows the toast and finishes the edit screen.
		assertTrue(edit.isFinishing());

		// After resume the value typed into txtCrea must come back in pbi_tv_xjg with its unit:
		// 200 becomes "200 mmol/L". It is polled because it arrives from the server.
		AppStart.resume(basic);
		assertTrue(AppStart.until(() -> "200 mmol/L".equals(AppStart.text(basic, R.id.pbi_tv_xjg)), 5000));
		assertEquals("糖尿病 高尿酸血症 ", AppStart.text(basic, R.id.pbi_tv_concurrent));
		// Ticking rbHemoDialysis shows as 血透, replacing the earlier 未透析.
		assertEquals("血透", AppStart.text(basic, R.id.pbi_tv_tx));
		assertEquals(born, AppStart.text(basic, R.id.pbi_tv_age));
	}

	@Test
	public void aDoctorJoinsThePatientsDiscussionGroupFromItsCondition() throws Exception {
		// A different account opens tab 1 of its main screen, whose header menu leads to the
		// add-friend/group screen.
		Activity colleagues = AppStart.tab(AppStart.logIn("13800000003"), 1);
		PatientSteps.header(colleagues);
		Activity add = AppStart.menu("添加好友/讨论组");
		add.findViewById(R.id.community_tab_group).performClick();
		PatientBasicInfoActivity basic = (PatientBasicInfoActivity) AppStart.tapRow(
				(ListView) add.findViewById(R.id.group_intrested_list), "参与医生：王建国(等2位)");
		assertTrue(AppStart.until(() -> "慢性肾脏病3期".equals(AppStart.text(basic, R.id.pbi_tv_Clinicaldiagnosis)), 5000));
		// The visible join button shows this doctor is not yet a member of the group.
		assertEquals(View.VISIBLE, basic.findViewById(R.id.join_btn_layout).getVisibility());
		// The count is taken before the tap, so the check below sees exactly one new JoinInGroup
		// request whatever earlier calls were logged.
		long joins = PatientSteps.calls("JoinInGroup");

		Activity chat = AppStart.tap(basic.findViewById(R.id.join_btn));
		assertTrue(String.valueOf(chat), chat instanceof ChatForGroupActivity);
		// Joining replaces the basic screen with the group chat, so the basic screen finishes.
		assertTrue(basic.isFinishing());
		assertEquals(joins + 1, PatientSteps.calls("JoinInGroup"));
	}
}
