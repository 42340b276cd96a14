/*
 * Robolectric tests of a patient's detail screen and the screens it opens, all but one starting
 * from the detail of the same patient; the email test uses an account with none stored. They check
 * the header fields and counters, the chat button, mailing the record sheet, the diagnosis web
 * page, the kidney function chart, the warning list, the symptom diary, and that a pull on the
 * diary ends when the server is stopped. Server-side effects are checked through exact lines in
 * the server log.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.ChatActivity;
import com.dranefen.doctor.android.model.ApiModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientDetailActivityTest {

	@Test
	public void detailShowsNameAgeCompletenessAndCountsAndItsChatButtonOpensTheChat() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		assertEquals("陈静(陈阿姨)", AppStart.text(detail, R.id.patient_name));
		// Gender and age are matched by pattern, any number of digits with an optional suffix, so
		// the exact age is not fixed by the test.
		assertTrue(AppStart.text(detail, R.id.patient_tel), AppStart.text(detail, R.id.patient_tel).matches("女 , \\d+岁?"));
		assertEquals("78%", AppStart.text(detail, R.id.patient_detail_basicinfo_level));
		// Only the first counter is polled; the other two are expected to be set by the time it
		// shows.
		assertTrue(AppStart.until(() -> "1".equals(AppStart.text(detail, R.id.patient_detail_drug_level)), 5000));
		assertEquals("1", AppStart.text(detail, R.id.patient_detail_huayan_level));
		assertEquals("1", AppStart.text(detail, R.id.patient_detail_bptrend_level));

		Activity chat = AppStart.tap(detail.findViewById(R.id.patient_detail_chat));
		assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
		assertTrue(PatientSteps.shows(chat, "陈阿姨"));
	}

	@Test
	public void recordIsMailedToTheDoctorsAddress() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		detail.findViewById(R.id.patient_detail_down).performClick();
		assertTrue(AppStart.until(() -> PatientSteps.shows(ShadowDialog.getLatestDialog(), "病历下载成功,已发送到您的邮箱!!"), 5000));
		// The log line names the patient id list and the address stored on the account.
		assertTrue(AppStart.server().log().contains("record sheet of [\"201\"] mailed to wangjg@hospital.example"));
	}

	@Test
	public void withoutAnEmailItAsksForOneAndSavesItFirst() throws Exception {
		PatientActivity tab = (PatientActivity) AppStart.tab(AppStart.logIn("13800000006"), 0);
		tab.findViewById(R.id.patient_tab_all).performClick();
		PatientDetailActivity detail = (PatientDetailActivity) AppStart.tapRow((ListView) tab.findViewById(R.id.patient_all_list), "杨帆");
		assertTrue(AppStart.until(() -> "杨帆".equals(AppStart.text(detail, R.id.patient_name)), 5000));
		detail.findViewById(R.id.patient_detail_down).performClick();
		// Without a stored email the download first opens a dialog asking for one.
		assertTrue(PatientSteps.shows(ShadowDialog.getLatestDialog(), "为了接收病历，请修改你的邮箱！"));
		AppStart.dialog("完成");
		// Confirming with an empty field is refused with a toast.
		assertEquals("请输入邮箱", AppStart.toast("请输入邮箱"));

		// The second attempt fills the dialog's field before confirming.
		detail.findViewById(R.id.patient_detail_down).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etName)).setText("sunl@hospital.example");
		AppStart.dialog("完成");
		assertTrue(AppStart.until(() -> PatientSteps.shows(ShadowDialog.getLatestDialog(), "病历下载成功,已发送到您的邮箱!!"), 5000));
		assertTrue(AppStart.server().log().contains("record sheet of [\"202\"] mailed to sunl@hospital.example"));
		AppStart.dialog("确定");
		// A third download goes straight to success, which shows the address was saved on the
		// account.
		detail.findViewById(R.id.patient_detail_down).performClick();
		assertTrue(AppStart.until(() -> PatientSteps.shows(ShadowDialog.getLatestDialog(), "病历下载成功,已发送到您的邮箱!!"), 5000));
	}

	@Test
	public void intelligentDiagnosisLoadsThePatientsPage() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		Activity page = AppStart.tap(detail.findViewById(R.id.patient_detail_analysis));
		assertTrue(page instanceof MedicalResultAnalysisActivity);
		assertTrue(PatientSteps.shows(page, "智能诊疗分析"));
		WebView web = AppStart.first(page.getWindow().getDecorView(), WebView.class);
		// The loaded address carries this patient's id as the patientID parameter.
		assertEquals("http://portal.example:8080/Home/IntelligentTreatment?patientID=201", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void kidneyFunctionTrendChartsTheRecords() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		// her own app sent one more at 23:59:30 on the day of the first: both points carry that day
		new ApiModel().AddOrUpdateMedicalRecordEx(new JSONObject("{\"Data\":{\"TDATE\":1734047970,\"EGFR\":36.0,\"CCR\":38.0},"
				+ "\"RecordName\":\"RENALFUNC\",\"PATIENTID\":\"201\"}"));
		// The record was written straight through ApiModel before the history opens, so the chart
		// must include it.
		Activity his = AppStart.tap(detail.findViewById(R.id.patient_detail_his_layout));
		assertTrue(his instanceof PatientHisDetailActivity);
		assertTrue(AppStart.until(() -> PatientSteps.shows(his, "估算肾小球滤过率(mL/min/1.73m²)"), 5000));
		assertTrue(PatientSteps.shows(his, "肌酐清除率(mL/min)"));
		LineChart chart = AppStart.first(his.getWindow().getDecorView(), LineChart.class);
		// The chart's data is read through reflection on its mData field to compare the x labels.
		java.lang.reflect.Field data = LineChart.class.getDeclaredField("mData");
		data.setAccessible(true);
		// Two x labels, one per record, and both equal.
		assertEquals(Arrays.asList("20241212", "20241212"), ((LineData) data.get(chart)).getXVals());
	}

	@Test
	public void warningsListThePatientsOutOfRangeValues() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		Activity warn = AppStart.tap(detail.findViewById(R.id.patient_detail_warn_layout));
		assertTrue(warn instanceof PatientHisWarnActivity);
		assertTrue(PatientSteps.shows(warn, "陈静预警信息"));
		ListView list = (ListView) warn.findViewById(R.id.list);
		// The actual value is looked for inside the row holding that warning text.
		assertNotNull(AppStart.findText(AppStart.rowView(list, "收缩压高于正常范围，请注意控制血压。"), "实际值:145.0"));
	}

	@Test
	public void symptomDiaryListsWhatThePatientNoted() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		Activity diary = AppStart.tap(detail.findViewById(R.id.patient_detail_symptom_layout));
		assertTrue(diary instanceof PatientSymptomActivity);
		ListView list = (ListView) diary.findViewById(R.id.list_symptom);
		assertTrue(AppStart.row(list, "夜尿增多，双下肢轻度水肿") >= 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every built row either lacks the empty-state text or is not visible, so the
			// placeholder never shows beside real entries.
			assertTrue(AppStart.findText(row, "没有症状信息!") == null || row.getVisibility() != View.VISIBLE);
		}
	}

	@Test
	public void symptomDiaryPullEndsWhenTheServerCantBeReached() throws Exception {
		PatientDetailActivity detail = PatientSteps.detail("陈静(陈阿姨)");
		Activity diary = AppStart.tap(detail.findViewById(R.id.patient_detail_symptom_layout));
		ListView list = (ListView) diary.findViewById(R.id.list_symptom);
		assertTrue(AppStart.until(() -> AppStart.rows(list) > 0, 5000));
		// Stopping the server makes the pull's request fail.
		AppStart.server().stop();
		try {
			AppStart.pull(list);
			assertNotNull(AppStart.findText(list, "正在刷新..."));
			// The refreshing text must go within 5000 ms, so a failed request still closes the
			// header.
			assertTrue(AppStart.until(() -> AppStart.findText(list, "正在刷新...") == null, 5000));
		} finally {
			// Runs even when an assertion fails, so later tests in the same process can reach the
			// server again.
			AppStart.server().listenAgain();
		}
	}
}
