/*
 * Sends one broadcast that carries the badge count, the app's package name and, when the package
 * has a launch intent, its launcher activity class name; launchers listening for that action can
 * show the number. remove sends a count of 0.
 */
package com.dranefen.doctor.android.util.badger;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：发送常见启动器的角标广播
 */
public class ShortcutBadger {

	private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
	private static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
	private static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

	private Context mContext;

	private ShortcutBadger(Context context) {
		mContext = context;
	}

	public static ShortcutBadger with(Context context) {
		return new ShortcutBadger(context);
	}

	public void count(int badgeCount) {
		Intent intent = new Intent(INTENT_ACTION);
		intent.putExtra(INTENT_EXTRA_BADGE_COUNT, badgeCount);
		intent.putExtra(INTENT_EXTRA_PACKAGENAME, mContext.getPackageName());
		Intent launcher = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		// Without a launch intent, the class-name extra is left out.
		if (launcher != null) {
			intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, launcher.getComponent().getClassName());
		}
		mContext.sendBroadcast(intent);
	}

	public void remove() {
		count(0);
	}
}
