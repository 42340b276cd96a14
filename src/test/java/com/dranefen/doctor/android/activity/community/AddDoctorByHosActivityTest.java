/*
 * Checks the search by area and hospital. The hospital list first shows a default province's
 * hospitals. Changing the province spinner moves the area spinner to the new province's first
 * district and reloads the hospitals. A doctor from one of the reloaded hospitals is then invited,
 * and the result is read from the toast and the server log.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDoctorByHosActivityTest {

	@Test
	public void provinceAreaThenHospitalListsItsDoctorsToInvite() throws Exception {
		AddFriendOrGroupActivity hub = Steps.addHub(Steps.tab("13800000001"));
		Activity ways = AppStart.tap(hub.findViewById(R.id.fragment_addfriend_search_more_layout));
		AddDoctorByHosActivity byArea = (AddDoctorByHosActivity) Steps.tapRow(Steps.list(ways, R.id.check_main_listview), "按地区及医院查找");
		ListView hospitals = Steps.list(byArea, R.id.check_main_listview);
		assertTrue(Steps.row(hospitals, "北京协和医院") >= 0);

		Spinner province = (Spinner) byArea.findViewById(R.id.spinner_prov);
		// Index 2 of the province spinner is the province that the next assertion pins by name.
		province.setSelection(2);
		// The selection listener, and the area spinner's update that follows it, need time to run
		// before either selection is read.
		AppStart.idle(200);
		assertEquals("上海市", province.getSelectedItem());
		assertEquals("黄浦区", ((Spinner) byArea.findViewById(R.id.spinner_area)).getSelectedItem());
		// The hospital list reloads asynchronously, and once the first province's hospital is gone
		// the new province's list has replaced it.
		assertTrue(AppStart.until(() -> Steps.at(hospitals, "北京协和医院") < 0, 5000));
		DoctorListActivity doctors = (DoctorListActivity) Steps.tapRow(hospitals, "上海交通大学医学院附属瑞金医院");
		ListView list = Steps.list(doctors, R.id.doc_invite_list);
		Steps.rowView(list, "赵敏").performClick();
		doctors.findViewById(R.id.doc_invite_ok).performClick();
		assertEquals("成功发送邀请", AppStart.toast("成功发送邀请"));
		assertTrue(Steps.logged("message 4 from 101 to 105"));
	}
}
