package com.dranefen.doctor.android;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public class Method {

	/**
	 * 系统下载管理器是否可用(未被停用)
	 */
	public static boolean checkDownloadManage(PackageManager packageManager, Context context) {
		try {
			// Throws IllegalArgumentException when the package is not installed, which is handled
			// below as unavailable.
			int state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
			return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
		} catch (IllegalArgumentException e) {
			// 没有下载管理器
			return false;
		}
	}

	/**
	 * 从 start 起各类检验记录(每格一个 List)的条数之和
	 */
	public static int getRecordSize(Object[] objs, int start) {
		int size = 0;
		// Null slots are skipped and other slots must be Lists; for example, [2 items, null, 3
		// items] from 0 gives 5, and a start past the end gives 0.
		for (int i = start; i < objs.length; i++) {
			if (objs[i] != null) {
				size += ((List<?>) objs[i]).size();
			}
		}
		return size;
	}
}
