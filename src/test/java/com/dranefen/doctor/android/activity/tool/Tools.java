package com.dranefen.doctor.android.activity.tool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.robolectric.shadows.ShadowDialog;

/** The steps the tools tab's tests share: the tab, its rows, typing and reading a screen. */
class Tools {

	/** Logs in as a seed doctor from the launcher and taps the 工具 tab. */
	static Activity open() throws Exception {
		return AppStart.tab(AppStart.logIn("13800000001"), 3);
	}

	/** Taps the row that shows this text (or its clickable parent) and answers the screen it opens. */
	static Activity row(Activity screen, String text) throws Exception {
		View view = AppStart.findText(screen.getWindow().getDecorView(), text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		return AppStart.next(3000);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The message of the app's dialog showing now (its title, then its text). */
	static String dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_generic_title)).getText() + ": "
				+ ((TextView) dialog.findViewById(R.id.dialog_generic_message)).getText() : null;
	}

	/** Taps the button of the dialog showing now that has this word. */
	static void answer(String word) {
		AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word).performClick();
	}
}
