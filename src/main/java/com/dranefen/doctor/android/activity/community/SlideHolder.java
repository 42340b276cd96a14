/*
 * A FrameLayout that treats child 0 as a menu and child 1 as content. Opening makes the menu
 * visible and shifts the content right by the menu's width; closing hides the menu and removes the
 * shift. Horizontal drags longer than mTouchSlop are taken from the children and toggle the state.
 * While open, a tap on the content closes the menu unless setDispatchTouchWhenOpened(true) was
 * called.
 */
package com.dranefen.doctor.android.activity.community;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单容器：第一个子控件是左侧菜单，第二个是内容。向右滑打开菜单，向左滑关闭。
 */
public class SlideHolder extends FrameLayout {

	private boolean mOpened = false;
	private boolean mDispatchWhenOpened = false;
	private float mDownX;
	private int mTouchSlop;

	public SlideHolder(Context context) {
		super(context);
		// 24 dp converted to pixels: 72 px at density 3.0.
		mTouchSlop = (int) (24 * context.getResources().getDisplayMetrics().density);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = (int) (24 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * 菜单打开时，内容区域是否仍然接收触摸事件
	 */
	public void setDispatchTouchWhenOpened(boolean dispatch) {
		mDispatchWhenOpened = dispatch;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The state is reapplied after every layout, because the menu's width is only known then.
		layoutState();
	}

	private void layoutState() {
		// With fewer than two children nothing is shown or shifted.
		if (getChildCount() < 2) {
			return;
		}
		View menu = getChildAt(0);
		View content = getChildAt(1);
		menu.setVisibility(mOpened ? View.VISIBLE : View.INVISIBLE);
		content.setTranslationX(mOpened ? menu.getWidth() : 0);
	}

	private void setOpened(boolean opened) {
		mOpened = opened;
		layoutState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			// 菜单打开且不分发时，点在内容上直接关闭菜单
			if (mOpened && !mDispatchWhenOpened && getChildCount() > 1
					&& ev.getX() > getChildAt(0).getWidth()) {
				// Taking the down event sends the rest of the gesture to onTouchEvent, where the
				// tap is checked on ACTION_UP.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Only a drag that would change the state is taken: rightward while closed, leftward
			// while open. With a 72 px slop, a 100 px rightward drag opens the menu, and a 100 px
			// leftward drag while closed is left to the children.
			if ((!mOpened && dx > mTouchSlop) || (mOpened && dx < -mTouchSlop)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// The state flips as soon as the drag passes the slop. mDownX is not reset, so the
			// rest of the same drag cannot flip it back.
			if (!mOpened && dx > mTouchSlop) {
				setOpened(true);
			} else if (mOpened && dx < -mTouchSlop) {
				setOpened(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mOpened && !mDispatchWhenOpened && getChildCount() > 1
					&& Math.abs(ev.getX() - mDownX) < mTouchSlop && ev.getX() > getChildAt(0).getWidth()) {
				setOpened(false);
			}
			break;
		}
		// Returning true keeps the whole gesture in this view once it reaches onTouchEvent.
		return true;
	}
}
