/*
 * Thin subclass that only forwards both constructors to the library pager, letting layouts name it
 * under this package.
 */
package com.dranefen.doctor.android.labcheck;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不能用手指滑动的 ViewPager,由代码(setCurrentItem)切页;
 * 与 com.material.widget.NoScrollViewPager 同一个东西,由它实现
 */
public class NoScrollViewPager extends com.material.widget.NoScrollViewPager {

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
