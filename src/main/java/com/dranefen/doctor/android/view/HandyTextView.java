/*
 * TextView subclass that only passes on the three standard constructors, giving layouts one shared
 * class name with no extra behaviour.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 应用里统一使用的 TextView(角标、标签等)
 */
public class HandyTextView extends TextView {

	public HandyTextView(Context context) {
		super(context);
	}

	public HandyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
