/*
 * Two-state toggle drawn as a pill-shaped track with a white knob at one end. A click flips
 * mSwitchStatus, redraws and notifies the listener, while setStatus changes the state without
 * notifying anyone.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关
 */
public class SlideSwitch extends View {

	public static final int SWITCH_OFF = 0;// 关闭状态
	public static final int SWITCH_ON = 1;// 打开状态

	private int mSwitchStatus = SWITCH_OFF;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();
	private OnSwitchChangedListener mOnSwitchChangedListener;

	public SlideSwitch(Context context) {
		super(context);
		// Being clickable makes a tap call performClick, which does the toggling.
		setClickable(true);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		// 轨道：打开为绿色，关闭为灰色
		mPaint.setColor(mSwitchStatus == SWITCH_ON ? Color.rgb(0x19, 0xBE, 0x6B) : Color.rgb(0xCC, 0xCC, 0xCC));
		mRect.set(0, 0, w, h);
		// A corner radius of half the height gives round ends when the view is wider than it is
		// tall.
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		// 滑块
		mPaint.setColor(Color.WHITE);
		float cx = mSwitchStatus == SWITCH_ON ? w - h / 2 : h / 2;
		// The knob centre sits half a height in from the chosen end, with a radius 2 pixels
		// smaller than half the height to leave a rim of track.
		canvas.drawCircle(cx, h / 2, h / 2 - 2, mPaint);
	}

	@Override
	public boolean performClick() {
		mSwitchStatus = mSwitchStatus == SWITCH_ON ? SWITCH_OFF : SWITCH_ON;
		invalidate();
		if (mOnSwitchChangedListener != null) {
			mOnSwitchChangedListener.onSwitchChanged(this, mSwitchStatus);
		}
		// The state is flipped and reported before super runs any OnClickListener, so a click
		// listener already sees the new status.
		return super.performClick();
	}

	public void setStatus(boolean on) {
		mSwitchStatus = on ? SWITCH_ON : SWITCH_OFF;
		invalidate();
	}

	public int getStatus() {
		return mSwitchStatus;
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mOnSwitchChangedListener = listener;
	}

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SlideSwitch obj, int status);
	}
}
