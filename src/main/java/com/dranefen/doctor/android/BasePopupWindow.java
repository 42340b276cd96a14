package com.dranefen.doctor.android;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类：点击窗口外关闭，构造时依次执行initViews、initEvents、init
 */
public abstract class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(View contentView, int width, int height) {
		// true makes the window focusable, so it takes input before the screen behind it.
		super(contentView, width, height, true);
		// A background is set so that touches outside the window dismiss it.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setTouchable(true);
		setOutsideTouchable(true);
		// These hooks run inside this constructor, before any subclass constructor body or field
		// initializer.
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}
}
