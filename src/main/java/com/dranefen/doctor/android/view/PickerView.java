/*
 * Vertical wheel picker. setData stores the list and selects its middle item, and onDraw places
 * items around the centre, offset by the current drag. onTouchEvent moves the selection each time
 * the drag passes half a row, then snaps back and reports the item on release. mCurrentSelected
 * and mMoveLen are shared by drawing and touch handling.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动选择的滚轮: 中间一行为选中项,开始时选中列表中间那项;
 * 松手后停到最近的一项并回调 onSelect
 */
public class PickerView extends View {

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint;
	private float mItemHeight;
	private float mMoveLen = 0;
	private float mLastDownY;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = 40 * getResources().getDisplayMetrics().density;
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		// Middle index, e.g. 5 items select index 2; an empty list gives 0 and nothing is drawn.
		mCurrentSelected = datas.size() / 2;
		mMoveLen = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float textSize = mItemHeight / 2;
		for (int i = 0; i < mDataList.size(); i++) {
			float y = centerY + (i - mCurrentSelected) * mItemHeight + mMoveLen;
			// Rows more than one row height past either edge are skipped.
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			// 离中间越远字越小越淡
			float scale = Math.max(0, 1 - Math.abs(y - centerY) / getHeight());
			mPaint.setTextSize(textSize * (0.6f + 0.4f * scale));
			mPaint.setColor(i == mCurrentSelected ? 0xFF333333 : 0xFF999999);
			// Alpha is set after setColor because setColor also replaces the alpha; scale 1 at the
			// centre gives 255, fading toward 80.
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Shifting by half of ascent plus descent centres the glyphs on y.
			canvas.drawText(mDataList.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// 滑过半行就换选中项
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps back with no animation and reports on every release, even if the selection did
			// not change; the size check keeps an empty list from calling back.
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
