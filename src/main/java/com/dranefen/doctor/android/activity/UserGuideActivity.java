/*
 * Shows the first-run guide as swipeable pages with one dot per page beneath them, and an enter
 * button that opens the login screen and appears only on the last page. initViews looks up the
 * pager, the dot row and the button. init attaches the adapter, builds the dots tagged with their
 * page index as a string, and stores the notification defaults. The page-change listener from
 * initEvents then keeps the selected dot and the button's visibility in step with the current
 * page.
 */
package com.dranefen.doctor.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.adapter.UserGuideAdapter;
import com.dranefen.doctor.android.util.LocalCache;
import com.dranefen.doctor.android.view.ScrollViewPager;

// 引导页面（第一次进入程序）
public class UserGuideActivity extends BaseActivity {

    private ScrollViewPager mSvpPager;
    private LinearLayout mLayoutDots;      // 小圆点的父布局
    private UserGuideAdapter mAdapter;     // 图片适配器
    private LocalCache mLc = null;
    private BootstrapButton mBtnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views are inflated before the base
        // class's onCreate runs.
        setContentView(R.layout.activity_userguide);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mSvpPager = (ScrollViewPager) findViewById(R.id.userguide_svp_pager);
        mLayoutDots = (LinearLayout) findViewById(R.id.dot_layout);
        mSvpPager.setEnableTouchScroll(true);
        mBtnStart = (BootstrapButton)findViewById(R.id.userguide_btn_enter);
    }

    @Override
    protected void initEvents() {
        mBtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the guide takes it off the back stack, so Back from the login screen
                // does not return here.
                startActivity(LoginActivity.class);
                finish();
            }
        });

        mSvpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                setCurrentDot(arg0);
                // With four pages getCount() is 4, so only position 3 shows the button. INVISIBLE
                // keeps the button's space in the layout, unlike GONE.
                if(arg0 == mAdapter.getCount() - 1) {
                    mBtnStart.setVisibility(View.VISIBLE);
                } else {
                    mBtnStart.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void init() {
        mAdapter = new UserGuideAdapter(this);
        mSvpPager.setAdapter(mAdapter);

        // initial dots, one per page
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = createViewDot(i);
            mLayoutDots.addView(view);
        }
        // Needs at least one page: with zero pages no dot has the tag "0", and this lookup returns
        // null.
        mLayoutDots.findViewWithTag("0").setSelected(true);

        //引导页最后一页显示进入按钮   默认不显示
        mBtnStart.setVisibility(View.INVISIBLE);

        //设置是否允许推送通知   默认是
        mLc = new LocalCache(getApplicationContext());
        // Both notification switches are set back to on each time this activity's init runs.
        mLc.setBoolean("allowNotice",true);
        mLc.setBoolean("allowNoticeSound",true);
    }

    /**
     * 定位当前点
     */
    private void setCurrentDot(int positon) {
        // Dots are found by the string tag set in createViewDot. For example, position 2 of 4
        // selects tag "2" and clears tags "0", "1" and "3".
        for (int i = 0; i < mAdapter.getCount(); i++) {

            if (i == positon) {
                mLayoutDots.findViewWithTag(String.valueOf(i))
                        .setSelected(true);
            } else {
                mLayoutDots.findViewWithTag(String.valueOf(i)).setSelected(
                        false);
            }
        }
    }

    /**
     * 创建点视图
     */
    private View createViewDot(int i) {
        View view = new View(mActivityContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(10), dp2px(10));
        // The margins are raw pixels, while the size and padding go through dp2px.
        params.setMargins(5, 0, 5, 0);
        view.setLayoutParams(params);
        if (android.os.Build.VERSION.SDK_INT>=16){//API<16,没有setBackground方法
            view.setBackground(getResources().getDrawable(R.drawable.bg_dot));
        } else {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dot));
        }

        view.setPadding(dp2px(5), 0, dp2px(5), 0);
        view.setTag(String.valueOf(i));
        return view;
    }
}
