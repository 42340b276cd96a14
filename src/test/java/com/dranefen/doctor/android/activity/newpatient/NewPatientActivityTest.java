/*
 * Tests the new-patient form, opened from the patient tab's header menu. The first test fills
 * name, phone, area, birth date and gender, confirms, and follows the app through the tips screen
 * to the new patient's detail page and into the refreshed patient list. The second checks that a
 * missing name and a short phone number are refused with a toast and cause no NewPatientByDoctor
 * request.
 */
package com.dranefen.doctor.android.activity.newpatient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.AreaSelectedActivity;
import com.dranefen.doctor.android.activity.patient.PatientActivity;
import com.dranefen.doctor.android.activity.patient.PatientDetailActivity;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NewPatientActivityTest {

	@Test
	public void createdPatientGetsTheTipThenItsDetailAndJoinsTheList() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		ListView list = PatientSteps.all(tab);
		PatientSteps.header(tab);
		// The header menu item opens the form.
		NewPatientActivity form = (NewPatientActivity) AppStart.menu("新建患者");
		((EditText) form.findViewById(R.id.creatept_name)).setText("赵磊");
		((EditText) form.findViewById(R.id.creatept_tel)).setText("13712345678");
		Activity area = AppStart.tap(form.findViewById(R.id.creatept_city));
		assertTrue(area instanceof AreaSelectedActivity);
		ListView areas = (ListView) area.findViewById(R.id.area_list);
		// The same list view shows both area levels: item 0 on the first level, then item 5 on the
		// second, gives the city and district shown below.
		areas.performItemClick(null, 0, 0);
		areas.performItemClick(null, 5, 5);
		// Picking the second level closes the area screen, so the form is resumed to read the
		// choice.
		assertTrue(area.isFinishing());
		AppStart.resume(form);
		assertEquals("北京市海淀区", AppStart.text(form, R.id.creatept_city));
		form.findViewById(R.id.creatept_age).performClick();
		// DatePicker months count from 0, so month 4 gives May and the field reads 1980-05-01.
		AppStart.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(1980, 4, 1);
		AppStart.dialog("确定");
		assertEquals("1980-05-01", AppStart.text(form, R.id.creatept_age));
		// Gender is chosen by tapping the option whose text is "女".
		AppStart.findText(form.getWindow().getDecorView(), "女").performClick();

		form.findViewById(R.id.creatept_ok_btn).performClick();
		// Submitting first asks for confirmation in a dialog titled "新建患者".
		assertTrue(AppStart.until(() -> PatientSteps.shows(ShadowDialog.getLatestDialog(), "新建患者"), 5000));
		AppStart.dialog("确定");
		Activity tips = AppStart.next(5000);
		assertTrue(tips instanceof CreatePatientTipsActivity);
		// The tips screen's button leads to the detail page, which loads asynchronously.
		PatientDetailActivity detail = (PatientDetailActivity) AppStart.tap(tips.findViewById(R.id.editinfo_btn));
		assertTrue(AppStart.until(() -> "赵磊".equals(AppStart.text(detail, R.id.patient_name)), 5000));
		// The phone field begins with the gender and a spaced comma.
		assertTrue(AppStart.text(detail, R.id.patient_tel).startsWith("女 , "));

		PatientSteps.pull(tab, "GetPatientsInfoOfDoc");
		// After the pull the list has 3 rows, the new patient among them.
		assertEquals(3, AppStart.rows(list));
		assertTrue(AppStart.row(list, "赵磊") >= 0);
	}

	@Test
	public void nameIsRequiredAndThePhoneChecked() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		// Baseline count of NewPatientByDoctor requests. Both refused submissions must leave it
		// unchanged.
		long sent = PatientSteps.calls("NewPatientByDoctor");
		PatientSteps.header(tab);
		NewPatientActivity form = (NewPatientActivity) AppStart.menu("新建患者");
		form.findViewById(R.id.creatept_ok_btn).performClick();
		assertEquals("请填写患者姓名！", AppStart.toast("请填写患者姓名！"));
		((EditText) form.findViewById(R.id.creatept_name)).setText("赵磊");
		((EditText) form.findViewById(R.id.creatept_tel)).setText("1371234567");
		form.findViewById(R.id.creatept_ok_btn).performClick();
		assertEquals("手机号格式错误", AppStart.toast("手机号格式错误"));
		// Waits 300 ms so a request started by the taps would have been logged before the counts
		// are compared.
		AppStart.idle(300);
		assertEquals(sent, PatientSteps.calls("NewPatientByDoctor"));
	}
}
