/*
 * Subclass of the library's circular image view that only passes on the three constructors, so
 * layouts can use it under this app's package.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像,由 de.hdodenhof.circleimageview 实现(属性 civ_border_width、civ_border_color)
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
