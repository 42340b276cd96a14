/*
 * EditText that drops its default background and draws a 2-pixel light grey line along its bottom
 * edge after the text.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 只在底部画一条线的输入框
 */
public class LineEditText extends EditText {

	private Paint mPaint;

	public LineEditText(Context context) {
		super(context);
		init();
	}

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundDrawable(null);
		mPaint = new Paint();
		mPaint.setColor(0xFFCCCCCC);
		mPaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The canvas uses scrolled content coordinates, so adding the scroll offsets keeps the
		// line at the visible bottom while the text scrolls.
		int y = getHeight() - 1 + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mPaint);
	}
}
