/*
 * Exercises the all-doctors search screen. Confirming with nothing picked is refused with a toast.
 * Then two searches, one by hospital text and one by name, each narrow the list to a single
 * doctor, who is ticked. Both picks survive the second search: a single confirm sends messages to
 * 105 and 106 and then finishes the activity.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllDoctorActivityTest {

	@Test
	public void searchByHospitalAndByNameThenInviteBoth() throws Exception {
		AddFriendOrGroupActivity hub = Steps.addHub(Steps.tab("13800000001"));
		AllDoctorActivity all = (AllDoctorActivity) AppStart.tap(hub.findViewById(R.id.fragment_addfriend_search));
		all.findViewById(R.id.doc_invite_ok).performClick();
		assertEquals("您未选择需要邀请的医生", AppStart.toast("您未选择需要邀请的医生"));

		ListView list = Steps.list(all, R.id.doc_invite_list);
		// the first page comes before the search, or it would be added after the search's rows
		AppStart.until(() -> AppStart.rows(list) > 1, 5000);
		Steps.search(all, "瑞金");
		// A hospital-name query should leave exactly one matching doctor.
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 1, 5000));
		Steps.rowView(list, "赵敏").performClick();
		Steps.search(all, "孙磊");
		// This also checks that the lone row is the searched name, so a leftover row from the
		// previous search cannot satisfy the count.
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 1 && Steps.at(list, "孙磊") == 0, 5000));
		Steps.rowView(list, "孙磊").performClick();
		all.findViewById(R.id.doc_invite_ok).performClick();
		assertEquals("成功发送邀请", AppStart.toast("成功发送邀请"));
		assertTrue(Steps.logged("message 4 from 101 to 105"));
		assertTrue(Steps.logged("message 4 from 101 to 106"));
		// After a successful send the screen closes itself.
		assertTrue(all.isFinishing());
	}
}
