package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;

import org.robolectric.shadows.ShadowDialog;

/** The taps the colleagues tab's tests share: the tab, the circle, rows, searches, dialogs and menus. */
class Steps {

	/** Logs in as this seed doctor and opens the colleagues (同行) tab. */
	static CommunityMainActivity tab(String tel) throws Exception {
		return (CommunityMainActivity) AppStart.tab(AppStart.logIn(tel), 1);
	}

	/** The tab's "圈子" row: the overview, once its counts have come. */
	static CommunityActivity circle(String tel) throws Exception {
		CommunityMainActivity tab = tab(tel);
		CommunityActivity circle = (CommunityActivity) tap(tab.findViewById(R.id.community_main_circle_layout));
		AppStart.until(() -> text(circle, R.id.community_friends).contains("医生"), 5000);
		return circle;
	}

	/** Taps the view; answers the screen it opens. */
	static Activity tap(View view) throws Exception {
		assertNotNull(view);
		view.performClick();
		return AppStart.next(5000);
	}

	/** Taps the item with this text in the latest pop-up menu; answers the screen it opens. */
	static Activity menu(String item) throws Exception {
		PopupWindow popup = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
		return tap(AppStart.findText(popup.getContentView(), item));
	}

	/** Taps the button with this word in the latest dialog. */
	static void dialog(String word) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppStart.findText(dialog.getWindow().getDecorView(), word).performClick();
		AppStart.idle(100);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return String.valueOf(((android.widget.TextView) root.findViewById(id)).getText());
	}

	/** Types the text in the screen's search bar and presses search. */
	static void search(Activity activity, String text) throws Exception {
		EditText edit = (EditText) activity.findViewById(R.id.searchbar_edit);
		edit.setText(text);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppStart.idle(100);
	}

	/** How many rows the list shows (its header and footer views left out). */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The position of the first row of the list with a text that starts with this one now, or -1. */
	static int at(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (starts(adapter.getView(i, null, list), text)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean starts(View view, String text) {
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(text)) {
			return true;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			if (starts(((android.view.ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The position of the first row of the list that shows this text, once it shows (-1 after 5 s). */
	static int row(ListView list, String text) throws Exception {
		AppStart.until(() -> at(list, text) >= 0, 5000);
		return at(list, text);
	}

	/** The row with this text as the list builds it (its buttons work). */
	static View rowView(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row with this text, as a finger on the list does; answers the screen it opens. */
	static Activity tapRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		return AppStart.next(5000);
	}

	/** Long-presses the row with this text. */
	static void pressRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i,
				list.getAdapter().getItemId(i));
		AppStart.idle(100);
	}

	/** Hands the result the started screen finished with back to the screen that started it. */
	static void back(Activity caller, Activity started) throws Exception {
		Activity host = caller.getParent() != null ? caller.getParent() : caller;
		shadowOf(host).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		AppStart.idle(100);
	}

	/** The first view of this kind under root (depth first), or null. */
	static <T extends View> T first(View root, Class<T> kind) {
		if (kind.isInstance(root)) {
			return kind.cast(root);
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				T found = first(((android.view.ViewGroup) root).getChildAt(i), kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What another seed doctor does from their own phone: posts this JSON to the server's endpoint. */
	static void otherDoctor(String tel, String endpoint, String json) throws Exception {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
				com.dranefen.doctor.android.model.ApiModel.URI_BASE + "/api/UserInfoAPI/" + endpoint).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		http.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
				.encodeToString((tel + ":123456").getBytes("UTF-8")));
		http.getOutputStream().write(json.getBytes("UTF-8"));
		assertTrue(http.getResponseCode() == 200);
		http.disconnect();
	}

	/** A push as the Getui SDK delivers it to the app's receiver: action 10001 with the PushMsg JSON. */
	static void push(String pushMsgJson) throws Exception {
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putInt("action", 10001);
		bundle.putByteArray("payload", pushMsgJson.getBytes("UTF-8"));
		android.content.Intent intent = new android.content.Intent(BaseApplication.getInstance(),
				com.dranefen.doctor.android.getui.PushReceiver.class).putExtras(bundle);
		new com.dranefen.doctor.android.getui.PushReceiver().onReceive(BaseApplication.getInstance(), intent);
		AppStart.idle(200);
	}

	/** The push of the seed's invitation MID from a doctor (105 赵敏, 106 孙磊) to 王建国. */
	static void invitation(String mid, String from, String name, String hospital) throws Exception {
		push("{\"ISPROMISE\":2,\"Data\":{\"MID\":\"" + mid + "\",\"MTYPE\":4,\"MFROM\":\"" + from
				+ "\",\"MTO\":\"101\",\"FROMUSERNAME\":\"" + name + "\",\"FROMHOSPITAL\":\"" + hospital
				+ "\",\"FROMDEPARTMENT\":\"肾内科\",\"FROMPIC\":\"\"}}");
	}

	/** The tab's header menu, then "添加好友/讨论组": the add hub. */
	static AddFriendOrGroupActivity addHub(CommunityMainActivity tab) throws Exception {
		tab.findViewById(R.id.header_right_btn).performClick();
		return (AddFriendOrGroupActivity) menu("添加好友/讨论组");
	}

	/** The list of a screen that shows one, as the user sees it. */
	static android.widget.ListView list(Activity activity, int id) {
		return (android.widget.ListView) activity.findViewById(id);
	}

	/** Whether the stand-in server logged this line (a message sent, a request answered). */
	static boolean logged(String line) throws Exception {
		return AppStart.until(() -> AppStart.server().log().contains(line), 5000);
	}

	/** The user comes back to this screen (the one on top of it was closed): it pauses and resumes. */
	static void resume(Activity activity) throws Exception {
		android.app.Instrumentation instrumentation = org.robolectric.util.ReflectionHelpers.getField(activity, "mInstrumentation");
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		AppStart.idle(100);
	}

	/** The overview's "我的讨论组" row: my groups. */
	static MyDiscussionGroupActivity myGroups(CommunityActivity circle) throws Exception {
		return (MyDiscussionGroupActivity) tap(circle.findViewById(R.id.community_groups_layout));
	}

	/** My groups, then the group whose row starts with this text: its chat. */
	static com.dranefen.doctor.android.activity.message.ChatForGroupActivity groupChat(String tel, String row) throws Exception {
		MyDiscussionGroupActivity groups = myGroups(circle(tel));
		return (com.dranefen.doctor.android.activity.message.ChatForGroupActivity) tapRow(list(groups, R.id.doctor_group), row);
	}
}
