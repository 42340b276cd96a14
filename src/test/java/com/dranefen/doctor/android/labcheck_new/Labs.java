package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.LabCheckActivity;
import com.dranefen.doctor.android.activity.patient.PatientDetailActivity;
import com.dranefen.doctor.android.activity.patient.PatientHisDrugActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import org.robolectric.shadows.ShadowDialog;

/** The taps the lab-check, record and drug tests share, from a seed patient's detail screen on. */
public class Labs {

	/** 王建国's patient whose row shows this text: the lab overview from its detail's lab row. */
	public static LabCheckActivity overview(String patient) throws Exception {
		// Opens the detail of the patient whose row shows this text, then taps its lab row.
		return (LabCheckActivity) AppStart.tap(PatientSteps.detail(patient).findViewById(R.id.patient_detail_huayancheck_layout));
	}

	/** From the overview, the group (实验室检查, 影像学检查, 病理学检查) with this row id: its items. */
	public static CheckActivity group(LabCheckActivity overview, int row) throws Exception {
		return (CheckActivity) AppStart.tap(overview.findViewById(row));
	}

	/** 王建国's patient's records of the lab item with this name: its trend charts, then 列表. */
	public static CheckListActivity records(String patient, String item) throws Exception {
		CheckActivity labs = group(overview(patient), R.id.patient_detail_labcheck_layout);
		// The item's row opens its trend charts first; the list is only reachable from the charts'
		// header.
		Activity charts = AppStart.tapRow((ListView) labs.findViewById(R.id.check_main_listview), item);
		PatientSteps.header(charts);
		return (CheckListActivity) AppStart.next(5000);
	}

	/** From the detail screen, the patient's drug list. */
	public static PatientHisDrugActivity drugs(PatientDetailActivity detail) throws Exception {
		return (PatientHisDrugActivity) AppStart.tap(detail.findViewById(R.id.patient_detail_drug_layout));
	}

	/** The detail screen's header menu item with this text; answers the screen it opens. */
	public static Activity menu(PatientDetailActivity detail, String item) throws Exception {
		PatientSteps.header(detail);
		return AppStart.menu(item);
	}

	/** Taps the item with this text in the latest pop-up menu, when it opens no screen. */
	public static void popup(String item) throws Exception {
		// Takes the latest pop-up in the whole app, so call this right after the menu opens.
		PopupWindow popup = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
		AppStart.findText(popup.getContentView(), item).performClick();
		// Idles briefly so the tap's effects run before the caller checks them.
		AppStart.idle(100);
	}

	/** Taps the row with this text in the list dialog shown last (a picker of items). */
	public static void choose(String item) throws Exception {
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int i = AppStart.row(items, item);
		assertTrue("no " + item, i >= 0);
		// The row view is built from the adapter to click it, since the dialog's list may not have
		// laid out its rows. The position also serves as the id.
		items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
		AppStart.idle(100);
	}

	/** Types this text into the field of the list row whose label starts with key. */
	public static void fill(ListView list, String key, String value) throws Exception {
		field(list, key).setText(value);
	}

	/** The field of the row whose label starts with key, as the list builds the row (it works). */
	public static EditText field(ListView list, String key) throws Exception {
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built fresh from the adapter, so rows off screen are searched too. The
			// first label match wins.
			View row = list.getAdapter().getView(i, null, list);
			if (AppStart.findStart(row, key) != null) {
				return (EditText) row.findViewById(R.id.trli_value);
			}
		}
		// No matching row fails the test with the key named.
		throw new AssertionError("no row " + key);
	}

	/** Picks this date (month 1-12) in the date picker the screen opened, and confirms it. */
	public static void date(int year, int month, int day) throws Exception {
		Dialog picker = ShadowDialog.getLatestDialog();
		// DatePicker months run 0-11, hence month - 1: date(2024, 12, 1) sets month 11.
		AppStart.first(picker.getWindow().getDecorView(), DatePicker.class).updateDate(year, month - 1, day);
		AppStart.dialog("确定");
	}

	/** What 王建国's own phone gets from the stand-in server for this MedicalRecordAPI query. */
	public static String world(String query) throws Exception {
		// A null json makes this a GET with no body.
		return phone(query, null);
	}

	/** What 王建国's own phone gets for this MedicalRecordAPI query (a POST of json, or a GET when it is null). */
	public static String phone(String query, String json) throws Exception {
		// Queries go under MedicalRecordAPI/. For example, world("GetMRTaskList?PATIENTID=201")
		// asks for MedicalRecordAPI/GetMRTaskList?PATIENTID=201.
		String body = AppStart.phone("13800000001", "123456", "MedicalRecordAPI/" + query, json);
		// A null body fails the test, with the query as the message.
		assertNotNull(query, body);
		return body;
	}
}
