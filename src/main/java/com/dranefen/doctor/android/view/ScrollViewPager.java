/*
 * ViewPager whose swipe paging can be switched off: while it is off, both touch hooks return false
 * before reaching the ViewPager logic, so touches go unhandled here.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动的ViewPager
 */
public class ScrollViewPager extends ViewPager {

	private boolean mEnableTouchScroll = true;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableTouchScroll(boolean enable) {
		// Takes effect from the next touch event; paging from code is not affected.
		mEnableTouchScroll = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return mEnableTouchScroll && super.onInterceptTouchEvent(arg0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return mEnableTouchScroll && super.onTouchEvent(arg0);
	}
}
