/*
 * Vertical index bar of 27 entries, # and then A to Z. onDraw spreads them evenly over the height,
 * and onTouchEvent maps the touch height to an entry, highlights it and tells the listener.
 * mChoose holds the highlighted index, with -1 for none, and both methods use it.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母滑动选择控件：竖排 # A-Z，按下或滑动到某个字母时回调
 */
public class MyLetterListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener mListener;
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		// Text size is 80% of the smaller of slot height and width, so letters fit in a bar that
		// is either narrow or short.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			// 选中的字母高亮
			mPaint.setColor(i == mChoose ? Color.rgb(0x3A, 0x8F, 0xD9) : Color.GRAY);
			// The baseline sits 20% of a slot above the bottom of that slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: height 540 and y 45 give 45 / 540 * 27 = 2.25, so index 2, which is B.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Calls back only when the entry changes, so sliding within one slot fires once;
			// indexes from touches past the bottom or well above the top are ignored.
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				mChoose = c;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[c]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			break;
		}
		// Always consumes the event, so move and up events keep arriving.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
