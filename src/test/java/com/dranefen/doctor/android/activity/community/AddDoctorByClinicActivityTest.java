/*
 * Walks from the add hub through the search-by-disease option to the doctors who treat one
 * disease, selects one and confirms the invitation. The test passes only if the success toast
 * appears and the server log records a message from 101 to 106.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDoctorByClinicActivityTest {

	@Test
	public void diseaseListsTheDoctorsWhoTreatItToInvite() throws Exception {
		AddFriendOrGroupActivity hub = Steps.addHub(Steps.tab("13800000001"));
		Activity ways = AppStart.tap(hub.findViewById(R.id.fragment_addfriend_search_more_layout));
		Activity byClinic = Steps.tapRow(Steps.list(ways, R.id.check_main_listview), "按医生拥有的病种查找");
		assertTrue(byClinic instanceof AddDoctorByClinicActivity);
		DoctorListActivity doctors = (DoctorListActivity) Steps.tapRow(Steps.list(byClinic, R.id.check_main_listview), "糖肾");
		ListView list = Steps.list(doctors, R.id.doc_invite_list);
		Steps.rowView(list, "孙磊").performClick();
		// Only one doctor treats this disease, so the list still holds exactly one row after the
		// tap selects it.
		assertEquals(1, AppStart.rows(list));
		doctors.findViewById(R.id.doc_invite_ok).performClick();
		assertEquals("成功发送邀请", AppStart.toast("成功发送邀请"));
		assertTrue(Steps.logged("message 4 from 101 to 106"));
	}
}
