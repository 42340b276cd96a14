/*
 * Holds one QuickAction entry: an action id and a Drawable icon, both fixed at construction, plus
 * a title that setTitle can replace later.
 */
package com.dranefen.doctor.android;

import android.graphics.drawable.Drawable;

/**
 * QuickAction 中的一项: 编号、标题和图标
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
