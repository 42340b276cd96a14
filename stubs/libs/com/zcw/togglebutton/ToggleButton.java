// Stands in for zcw's ToggleButton (an iOS-like switch): a rounded track, green when on and grey when off, with a white
// knob; a tap toggles it and reports the new state; setToggleOn/Off set it without reporting.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = 0xFF4EBB7F;
    private static final int OFF_COLOR = 0xFFDADBDA;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mToggleOn;
    private OnToggleChanged mListener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mToggleOn = !mToggleOn;
                invalidate();
                if (mListener != null) {
                    mListener.onToggle(mToggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        mListener = onToggleChanged;
    }

    public void setToggleOn() {
        mToggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        mToggleOn = false;
        invalidate();
    }

    /** 50x30dp unless the layout sizes it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        mRect.set(0, 0, getWidth(), height);
        mPaint.setColor(mToggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mToggleOn ? getWidth() - radius : radius, radius, radius - 2, mPaint);
    }
}
