/*
 * Searches the server for a patient from the add-patient screen and invites the single result. The
 * test then checks the button state, the logged invitation and that a rebuilt row keeps the sent
 * state.
 */
package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddPatientActivityTest {

	@Test
	public void serverSearchFindsAPatientAndInvitesHim() throws Exception {
		PatientActivity tab = PatientSteps.tab();
		PatientSteps.header(tab);
		AddPatientActivity add = (AddPatientActivity) AppStart.menu("添加患者");
		((EditText) add.findViewById(R.id.patient_add_keyword)).setText("周丽");
		// The search button opens a results screen with the server's matches.
		SearchResultActivity found = (SearchResultActivity) AppStart.tap(add.findViewById(R.id.patient_add_search_btn));
		ListView list = (ListView) found.findViewById(R.id.list);
		assertEquals(1, AppStart.rows(list));
		View row = AppStart.rowView(list, "周丽");
		Button invite = (Button) row.findViewById(R.id.search_btn_add);
		assertEquals("邀请", invite.getText().toString());
		invite.performClick();
		// The button text changes only after the server answers, so the test waits up to 5 s.
		assertTrue(AppStart.until(() -> "已发送".equals(invite.getText().toString()), 5000));
		// The invitation is logged as a type-7 message from 101 to 203.
		assertTrue(AppStart.server().log().contains("message 7 from 101 to 203"));
		// A freshly built row still reads "已发送", so the sent state is kept in the adapter's data,
		// not only on the clicked button.
		assertEquals("已发送", ((Button) AppStart.rowView(list, "周丽").findViewById(R.id.search_btn_add)).getText().toString());
	}
}
