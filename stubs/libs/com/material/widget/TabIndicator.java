// Stands in for material-widget's TabIndicator: a scrolling row of tab titles under which the selected one is underlined;
// it follows a ViewPager whose adapter gives the titles (TabTextProvider).
package com.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabIndicator extends HorizontalScrollView {

    public interface TabTextProvider {
        String getText(int position);
    }

    private static final int TEXT_COLOR = Color.DKGRAY;
    private static final int SELECTED_COLOR = 0xFF3F9FE0;

    private final LinearLayout mTabs;
    private final Paint mUnderline = new Paint();
    private ViewPager mViewPager;
    private int mSelected;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mUnderline.setColor(SELECTED_COLOR);
    }

    /** Builds one tab per page of the pager's adapter, which must be a TabTextProvider. */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        TabTextProvider provider = (TabTextProvider) adapter;
        mTabs.removeAllViews();
        int pad = dp(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(provider.getText(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : TEXT_COLOR);
        }
        View tab = mTabs.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = mTabs.getChildAt(mSelected);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), mUnderline);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
