/*
 * Checks the hospital picker: choosing a province from a list loads that province's hospitals into
 * an auto-complete field, and the save takes a name picked from that list. A typed name and a
 * picked name changed by hand are both refused with the same toast. Restoring the exact picked
 * name lets the save through, after which the server, the saved user file and the doctor's page
 * all show it.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserSettingHospitalActivityTest {

	@Test
	public void hospitalPickedFromTheProvincesListIsSavedAndShownOnMyPage() throws Exception {
		UserCenterActivity me = MeTab.open("13800000001");
		UserSettingHospitalActivity screen = (UserSettingHospitalActivity) AppStart.tapRow(AppStart.tapRow(me, "个人资料"), "医院");
		screen.findViewById(R.id.prov).performClick();
		AppStart.pick(2);
		assertEquals("上海市", AppStart.text(screen, R.id.prov));
		AutoCompleteTextView hos = (AutoCompleteTextView) screen.findViewById(R.id.hos);
		// The province's hospitals load asynchronously, and the seeded list for this province has
		// two entries.
		assertTrue(AppStart.until(() -> hos.getAdapter() != null && hos.getAdapter().getCount() == 2, 5000));

		// a name typed, not picked from the list, is refused
		hos.setText("上海市第一人民医院");
		// Saving checks that the text came from a list pick, so a plausible name typed directly
		// still fails.
		MeTab.headerRight(screen).performClick();
		assertEquals("您需要点击选择医院，而不是直接输入!!", AppStart.toast());

		// typing narrows the province's list, a touch opens it, and the doctor picks the hospital
		hos.setText("瑞金");
		// The adapter filters as the text changes, and typing these two characters leaves one
		// matching hospital.
		assertTrue(AppStart.until(() -> hos.getAdapter().getCount() == 1, 3000));
		// A touch-down inside the field opens the suggestion popup. The application shadow then
		// returns the latest ListPopupWindow, so its row can be clicked.
		hos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ListPopupWindow list = shadowOf(screen.getApplication()).getLatestListPopupWindow();
		// The popup's list view exists only once it is shown, hence the null check before counting
		// its single row.
		assertTrue(AppStart.until(() -> list.getListView() != null && list.getListView().getChildCount() == 1, 3000));
		list.performItemClick(0);
		assertEquals("上海交通大学医学院附属瑞金医院", hos.getText().toString());

		// a picked name then changed by hand is refused as well
		hos.setText("上海交通大学医学院附属瑞金医院分院");
		// Resetting toasts keeps the earlier, identical refusal from satisfying the next check.
		ShadowToast.reset();
		MeTab.headerRight(screen).performClick();
		assertEquals("您需要点击选择医院，而不是直接输入!!", AppStart.toast());
		hos.setText("上海交通大学医学院附属瑞金医院");
		MeTab.headerRight(screen).performClick();
		assertEquals("保存成功", AppStart.toast("保存成功"));
		assertTrue(screen.isFinishing());
		assertEquals("上海交通大学医学院附属瑞金医院", MeTab.server("13800000001", "123456").get("HOSPITAL").getAsString());
		// The saved user file for id 101 is rewritten with the new hospital as well.
		assertTrue(FileUtils.readTxtFile(screen, "101").contains("上海交通大学医学院附属瑞金医院"));

		UserPageActivity page = (UserPageActivity) AppStart.tapRow(me, "我的主页");
		assertEquals("上海交通大学医学院附属瑞金医院", AppStart.text(page, R.id.user_hos));
	}
}
