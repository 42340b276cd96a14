package com.dranefen.doctor.android.activity.tool;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.robolectric.shadows.ShadowDialog;

/** The steps the tools tab's tests share: the tab, typing and reading the app's dialog. */
class Tools {

	/** Logs in as a seed doctor from the launcher and taps the 工具 tab. */
	static Activity open() throws Exception {
		// Tab index 3 is the tools tab.
		return AppStart.tab(AppStart.logIn("13800000001"), 3);
	}

	/**
	 * Replaces whatever the field held, so typing again overwrites rather than appends.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The message of the app's dialog showing now (its title, then its text). */
	static String dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when the latest dialog is already closed.
		return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_generic_title)).getText() + ": "
				+ ((TextView) dialog.findViewById(R.id.dialog_generic_message)).getText() : null;
	}
}
