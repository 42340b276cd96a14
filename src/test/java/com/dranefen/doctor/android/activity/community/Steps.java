package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

/** The taps the colleagues tab's tests share: the tab, the circle, rows by the start of their text, searches, pushes. */
class Steps {

	/** Logs in as this seed doctor and opens the colleagues (同行) tab. */
	static CommunityMainActivity tab(String tel) throws Exception {
		// Tab index 1 is the colleagues tab.
		return (CommunityMainActivity) AppStart.tab(AppStart.logIn(tel), 1);
	}

	/** The tab's "圈子" row: the overview, once its counts have come. */
	static CommunityActivity circle(String tel) throws Exception {
		CommunityMainActivity tab = tab(tel);
		CommunityActivity circle = (CommunityActivity) AppStart.tap(tab.findViewById(R.id.community_main_circle_layout));
		// The counts load later. Once they have come, the friends line contains "医生". After 5 s
		// the overview is returned either way.
		AppStart.until(() -> AppStart.text(circle, R.id.community_friends).contains("医生"), 5000);
		return circle;
	}

	/** Types the text in the screen's search bar and presses search. */
	static void search(Activity activity, String text) throws Exception {
		EditText edit = (EditText) activity.findViewById(R.id.searchbar_edit);
		edit.setText(text);
		// Fires the search as the keyboard's search key would.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Gives the search and the list time to settle.
		AppStart.idle(100);
	}

	/** The position of the first row of the list with a text that starts with this one now, or -1. */
	static int at(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter yet counts as having no rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A fresh row is built with no view to reuse, and its text is matched by its start.
			if (AppStart.findStart(adapter.getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The position of the first row of the list that shows this text, once it shows (-1 after 5 s). */
	static int row(ListView list, String text) throws Exception {
		// Waits up to 5 s, then looks again, so the answer is the row's position at return.
		AppStart.until(() -> at(list, text) >= 0, 5000);
		return at(list, text);
	}

	/** The row with this text as the list builds it (its buttons work). */
	static View rowView(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		// A new row view from the adapter, carrying the listeners the adapter sets on its buttons.
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row with this text, as a finger on the list does; answers the screen it opens. */
	static Activity tapRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		// The adapter's own item id is passed, so a listener that reads the id sees the real one.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		return AppStart.next(5000);
	}

	/** Long-presses the row with this text. */
	static void pressRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		// The list must have a long-click listener: the call goes straight to it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i,
				list.getAdapter().getItemId(i));
		AppStart.idle(100);
	}

	/** Hands the result the started screen finished with back to the screen that started it. */
	static void back(Activity caller, Activity started) throws Exception {
		// A screen hosted inside a parent receives results through the parent.
		Activity host = caller.getParent() != null ? caller.getParent() : caller;
		shadowOf(host).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		AppStart.idle(100);
	}

	/** What another seed doctor does from their own phone: posts this JSON to the server's endpoint. */
	static void otherDoctor(String tel, String endpoint, String json) throws Exception {
		// Fails unless the server returns a body.
		assertNotNull(AppStart.phone(tel, "123456", "UserInfoAPI/" + endpoint, json));
	}

	/** The push of the seed's invitation MID from a doctor (105 赵敏, 106 孙磊) to 王建国. */
	static void invitation(String mid, String from, String name, String hospital) throws Exception {
		// Values are joined into the JSON unescaped, so none may contain a quote or backslash.
		AppStart.push("{\"ISPROMISE\":2,\"Data\":{\"MID\":\"" + mid + "\",\"MTYPE\":4,\"MFROM\":\"" + from
				+ "\",\"MTO\":\"101\",\"FROMUSERNAME\":\"" + name + "\",\"FROMHOSPITAL\":\"" + hospital
				+ "\",\"FROMDEPARTMENT\":\"肾内科\",\"FROMPIC\":\"\"}}");
	}

	/** The tab's header menu, then "添加好友/讨论组": the add hub. */
	static AddFriendOrGroupActivity addHub(CommunityMainActivity tab) throws Exception {
		tab.findViewById(R.id.header_right_btn).performClick();
		return (AddFriendOrGroupActivity) AppStart.menu("添加好友/讨论组");
	}

	/** The list of a screen that shows one, as the user sees it. */
	static android.widget.ListView list(Activity activity, int id) {
		return (android.widget.ListView) activity.findViewById(id);
	}

	/** Whether the stand-in server logged this line (a message sent, a request answered). */
	static boolean logged(String line) throws Exception {
		// Polls the server log for up to 5 s, then answers false.
		return AppStart.until(() -> AppStart.server().log().contains(line), 5000);
	}

	/** The overview's "我的讨论组" row: my groups. */
	static MyDiscussionGroupActivity myGroups(CommunityActivity circle) throws Exception {
		return (MyDiscussionGroupActivity) AppStart.tap(circle.findViewById(R.id.community_groups_layout));
	}

	/** My groups, then the group whose row starts with this text: its chat. */
	static com.dranefen.doctor.android.activity.message.ChatForGroupActivity groupChat(String tel, String row) throws Exception {
		MyDiscussionGroupActivity groups = myGroups(circle(tel));
		// The cast fails if the row opens anything but a group chat.
		return (com.dranefen.doctor.android.activity.message.ChatForGroupActivity) tapRow(list(groups, R.id.doctor_group), row);
	}
}
