package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.material.widget.cubeRefresh.PtrFrameLayout;

/** The taps the patient tab's tests share: the tab, its pages, the header, what a screen or dialog shows, the server's log, pushes. */
public class PatientSteps {

	/** Logs in as 王建国 (verified, patients 陈静 and 杨帆) and opens the patient tab. */
	public static PatientActivity tab() throws Exception {
		// Tab 0 of the main screen is the patient tab.
		return (PatientActivity) AppStart.tab(AppStart.logIn("13800000001"), 0);
	}

	/** The tab's "全部患者" page, once its list has come. */
	public static ListView all(PatientActivity tab) throws Exception {
		tab.findViewById(R.id.patient_tab_all).performClick();
		ListView list = (ListView) tab.findViewById(R.id.patient_all_list);
		// The result is dropped; the call only waits for a seeded row, so callers get a loaded
		// list.
		AppStart.row(list, "陈静(陈阿姨)");
		return list;
	}

	/** From the tab's all page, the detail screen of the patient whose row shows this text. */
	public static PatientDetailActivity detail(String row) throws Exception {
		PatientDetailActivity detail = (PatientDetailActivity) AppStart.tapRow(all(tab()), row);
		// The result of the wait is not checked, so after 5 s the caller goes on with whatever the
		// screen shows.
		AppStart.until(() -> AppStart.text(detail, R.id.patient_name).length() > 0
				&& !AppStart.text(detail, R.id.patient_detail_huayan_level).contains("加载")
				&& !AppStart.text(detail, R.id.patient_detail_drug_level).contains("加载"), 5000);
		return detail;
	}

	/** Taps the screen's header button on the right (its menu, edit or save). */
	public static void header(Activity activity) throws Exception {
		// The button is looked up inside layout_header, so only the header's button is taken.
		activity.findViewById(R.id.layout_header).findViewById(R.id.header_right_btn).performClick();
		AppStart.idle(100);
	}

	/** Whether the screen shows this text somewhere. */
	public static boolean shows(Activity activity, String text) {
		return AppStart.findText(activity.getWindow().getDecorView(), text) != null;
	}

	/** Whether the dialog is up and shows this text somewhere. */
	public static boolean shows(Dialog dialog, String text) {
		// getLatestDialog still returns a dismissed dialog, so isShowing is checked as well.
		return dialog != null && dialog.isShowing() && AppStart.findText(dialog.getWindow().getDecorView(), text) != null;
	}

	/** Whether the dialog is up and one of its texts holds this part. */
	public static boolean mentions(Dialog dialog, String part) {
		// A substring match, for dialogs whose text holds more around the part.
		return dialog != null && dialog.isShowing() && AppStart.first(dialog.getWindow().getDecorView(), TextView.class,
				view -> view.getText().toString().contains(part)) != null;
	}

	/** How many times the stand-in server has answered this endpoint. */
	public static long calls(String endpoint) {
		// The "/" before and the space after stop "GetTreatInfo" from also counting a line for
		// "/GetTreatInfoX ".
		return AppStart.server().log().stream().filter(line -> line.contains("/" + endpoint + " ")).count();
	}

	/** How many times the stand-in server has logged exactly this line. */
	public static long logged(String line) {
		// Whole lines must be equal, so a count taken before and after one action shows how many
		// that action added.
		return AppStart.server().log().stream().filter(line::equals).count();
	}

	/** Pulls the screen's list down to refresh it, until the server has answered this endpoint again. */
	public static void pull(Activity activity, String endpoint) throws Exception {
		// Counted before the pull, so only a new answer ends the wait.
		long before = calls(endpoint);
		((PtrFrameLayout) activity.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh();
		assertTrue(AppStart.until(() -> calls(endpoint) > before, 5000));
		// After the answer, a further 300 ms lets the list take in the result before the caller
		// reads it.
		AppStart.idle(300);
	}

	/** The seed's follow-up request (MID 902) of 周丽 (203) to 王建国, as it is pushed. */
	public static void followRequest() throws Exception {
		AppStart.push("{\"MPROSTATE\":1,\"Data\":{\"MID\":\"902\",\"MTYPE\":0,\"MFROM\":\"203\",\"MTO\":\"101\","
				+ "\"CDATE\":1734076800,\"MCONTENT\":\"王医生您好，我想加入您的随访。\",\"FROMUSERNAME\":\"周丽\","
				+ "\"FROMPIC\":\"\",\"FROMGENDER\":\"f\"}}");
	}
}
