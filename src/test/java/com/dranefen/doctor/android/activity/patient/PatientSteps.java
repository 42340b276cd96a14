package com.dranefen.doctor.android.activity.patient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.getui.PushReceiver;
import com.material.widget.cubeRefresh.PtrFrameLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The taps the patient tab's tests share: the tab, its pages, rows, menus, dialogs and pushes. */
public class PatientSteps {

	/** Logs in as 王建国 (verified, patients 陈静 and 杨帆) and opens the patient tab. */
	public static PatientActivity tab() throws Exception {
		return (PatientActivity) AppStart.tab(AppStart.logIn("13800000001"), 0);
	}

	/** The tab's "全部患者" page, once its list has come. */
	public static ListView all(PatientActivity tab) throws Exception {
		tab.findViewById(R.id.patient_tab_all).performClick();
		ListView list = (ListView) tab.findViewById(R.id.patient_all_list);
		row(list, "陈静(陈阿姨)");
		return list;
	}

	/** From the tab's all page, the detail screen of the patient whose row shows this text. */
	public static PatientDetailActivity detail(String row) throws Exception {
		PatientDetailActivity detail = (PatientDetailActivity) tapRow(all(tab()), row);
		AppStart.until(() -> text(detail, R.id.patient_name).length() > 0
				&& !text(detail, R.id.patient_detail_huayan_level).contains("加载"), 5000);
		return detail;
	}

	/** Taps the view; answers the screen it opens. */
	public static Activity tap(View view) throws Exception {
		assertNotNull(view);
		view.performClick();
		return AppStart.next(5000);
	}

	/** Taps the screen's header button on the right (its menu, edit or save). */
	public static void header(Activity activity) throws Exception {
		activity.findViewById(R.id.layout_header).findViewById(R.id.header_right_btn).performClick();
		AppStart.idle(100);
	}

	/** Taps the item with this text in the latest pop-up menu; answers the screen it opens. */
	public static Activity menu(String item) throws Exception {
		PopupWindow popup = shadowOf(BaseApplication.getInstance()).getLatestPopupWindow();
		return tap(AppStart.findText(popup.getContentView(), item));
	}

	/** Taps the button with this word in the latest dialog. */
	public static void dialog(String word) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View button = AppStart.findText(dialog.getWindow().getDecorView(), word);
		assertNotNull("no " + word, button);
		button.performClick();
		AppStart.idle(100);
	}

	public static String text(Activity activity, int id) {
		return String.valueOf(((TextView) activity.findViewById(id)).getText());
	}

	/** Whether the screen shows this text somewhere. */
	public static boolean shows(Activity activity, String text) {
		return AppStart.findText(activity.getWindow().getDecorView(), text) != null;
	}

	/** Whether the dialog is up and shows this text somewhere. */
	public static boolean shows(Dialog dialog, String text) {
		return dialog != null && dialog.isShowing() && AppStart.findText(dialog.getWindow().getDecorView(), text) != null;
	}

	/** Whether the dialog is up and one of its texts holds this part. */
	public static boolean mentions(Dialog dialog, String part) {
		return dialog != null && dialog.isShowing() && holding(dialog.getWindow().getDecorView(), part);
	}

	private static boolean holding(View root, String part) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
			return true;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (holding(((ViewGroup) root).getChildAt(i), part)) {
				return true;
			}
		}
		return false;
	}

	/** The screen comes to the front again, as when the one it started closes. */
	public static void resume(Activity activity) throws Exception {
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		host.callActivityOnPause(activity);
		host.callActivityOnResume(activity);
		AppStart.idle(100);
	}

	/** The first view of this kind under root (depth first), or null. */
	public static <T extends View> T first(View root, Class<T> kind) {
		if (kind.isInstance(root)) {
			return kind.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** How many rows the list shows (its header and footer views left out). */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The position of the first row of the list that shows this text, once it shows (-1 after 5 s). */
	public static int row(ListView list, String text) throws Exception {
		int[] found = { -1 };
		AppStart.until(() -> {
			ListAdapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				if (AppStart.findText(adapter.getView(i, null, list), text) != null) {
					found[0] = i;
					return true;
				}
			}
			return false;
		}, 5000);
		return found[0];
	}

	/** The row with this text as the list builds it (its buttons work). */
	public static View rowView(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	/** Taps the row with this text, as a finger on the list does; answers the screen it opens. */
	public static Activity tapRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		return AppStart.next(5000);
	}

	/** Long-presses the row with this text. */
	public static void pressRow(ListView list, String text) throws Exception {
		int i = row(list, text);
		assertTrue("no row " + text, i >= 0);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i,
				list.getAdapter().getItemId(i));
		AppStart.idle(100);
	}

	/** How many times the stand-in server has answered this endpoint. */
	public static long calls(String endpoint) {
		return AppStart.server().log().stream().filter(line -> line.contains("/" + endpoint + " ")).count();
	}

	/** How many times the stand-in server has logged exactly this line. */
	public static long logged(String line) {
		return AppStart.server().log().stream().filter(line::equals).count();
	}

	/** Pulls the screen's list down to refresh it, until the server has answered this endpoint again. */
	public static void pull(Activity activity, String endpoint) throws Exception {
		long before = calls(endpoint);
		((PtrFrameLayout) activity.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh();
		assertTrue(AppStart.until(() -> calls(endpoint) > before, 5000));
		AppStart.idle(300);
	}

	/** A push as the Getui SDK delivers it to the app's receiver: action 10001 with the PushMsg JSON. */
	public static void push(String pushMsgJson) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		bundle.putByteArray("payload", pushMsgJson.getBytes("UTF-8"));
		Intent intent = new Intent(BaseApplication.getInstance(), PushReceiver.class).putExtras(bundle);
		new PushReceiver().onReceive(BaseApplication.getInstance(), intent);
		AppStart.idle(200);
	}

	/** The seed's follow-up request (MID 902) of 周丽 (203) to 王建国, as it is pushed. */
	public static void followRequest() throws Exception {
		push("{\"MPROSTATE\":1,\"Data\":{\"MID\":\"902\",\"MTYPE\":0,\"MFROM\":\"203\",\"MTO\":\"101\","
				+ "\"CDATE\":1734076800,\"MCONTENT\":\"王医生您好，我想加入您的随访。\",\"FROMUSERNAME\":\"周丽\","
				+ "\"FROMPIC\":\"\",\"FROMGENDER\":\"f\"}}");
	}
}
