/*
 * Fills the device's contacts provider with a fixed phone book and opens the contacts screen from
 * the add hub. The screen must list only the contacts whose numbers belong to registered doctors.
 * It marks an existing partner as added and offers an invitation to the other doctor, which is
 * then sent.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	/** The device's phone book, as the test fills it: names and numbers. */
	public static class PhoneBook extends Device.Provider {
		/**
		 * Ignores the uri, selection and sort and returns the same four rows for any query.
		 * MatrixCursor.addRow throws if a row's length differs from the column count, so the
		 * screen must ask for exactly two columns, a name and then a number.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor rows = new MatrixCursor(projection);
			// This number carries a prefix that the list is expected to strip.
			rows.addRow(new Object[] { "赵老师", "+8613800000005" });
			rows.addRow(new Object[] { "李秀英", "13800000002" });
			rows.addRow(new Object[] { "物业", "13900000009" });
			rows.addRow(new Object[] { "总机", "010-6529" });
			return rows;
		}
	}

	@Test
	public void registeredDoctorsAmongTheContactsAreListedToInvite() throws Exception {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		AddFriendOrGroupActivity hub = Steps.addHub(Steps.tab("13800000001"));
		ContactsActivity contacts = (ContactsActivity) AppStart.tap(hub.findViewById(R.id.fragment_addfriend_search_contacts_layout));
		ListView list = Steps.list(contacts, R.id.listview);
		// Two of the four contacts match doctors. The other two are left out of the list.
		assertTrue(AppStart.until(() -> AppStart.rows(list) == 2, 5000));
		// The contact who is already a partner shows the added marker.
		assertEquals(View.VISIBLE, Steps.rowView(list, "李秀英").findViewById(R.id.contacts_added).getVisibility());
		View zhao = Steps.rowView(list, "赵老师");
		// The shown number has lost the prefix it had in the phone book.
		assertEquals("13800000005", AppStart.text(zhao, R.id.contacts_phone));
		zhao.findViewById(R.id.contacts_add).performClick();
		assertEquals("邀请发送成功", AppStart.toast("邀请发送成功"));
		assertTrue(Steps.logged("message 4 from 101 to 105"));
	}
}
