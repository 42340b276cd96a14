/*
 * Hosts two tabs, add-friend and add-group, in a pager whose pages are the two fragments created
 * in init. Tapping a tab button moves the pager. The page-change listener then passes the new
 * position to setCurrentPage, which marks the matching button as selected. Index 0 is the friend
 * tab and 1 the group tab, in the fragment list, the click handler and setCurrentPage alike.
 */
package com.dranefen.doctor.android.activity.community;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseFragment;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.ViewPagerAdapter;
import com.dranefen.doctor.android.labcheck.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class AddFriendOrGroupActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager mVpContent; // 内容区域
    private Button mAddFriend;
    private Button mAddGroup;
    private AddGroupFragment mAddGroupFragment;
    private AddFriendFragment mAddFriendFragment;
    public List<BaseFragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_addfriendorgroup);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mVpContent = (NoScrollViewPager) findViewById(R.id.add_friendorgroup_content);
        mAddFriend = (Button) findViewById(R.id.community_tab_friend);
        mAddGroup = (Button) findViewById(R.id.community_tab_group);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        mAddFriend.setOnClickListener(this);
        mAddGroup.setOnClickListener(this);
    }


    /**
     * 设置当前所处于的是哪一个页面（主要是按钮的切换）
     *
     * @param current 当前所处的页面
     */
    private void setCurrentPage(int current) {
        // Only positions 0 and 1 change the buttons; any other value leaves their selection as it
        // was.
        if (current == 0) {
            mAddFriend.setSelected(true);
            mAddGroup.setSelected(false);
        } else if (current == 1) {
            mAddFriend.setSelected(false);
            mAddGroup.setSelected(true);
        }
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("添加");
        mLayoutHeader.setBackArrow();
        fragments = new ArrayList<BaseFragment>();
        fragments.clear();
        mAddFriendFragment = new AddFriendFragment(mApplication, this, this);
        mAddGroupFragment = new AddGroupFragment(mApplication, this, this);
        // Insertion order fixes the page indices: the friend fragment is at 0 and the group
        // fragment at 1.
        fragments.add(mAddFriendFragment);
        fragments.add(mAddGroupFragment);
        // With only two pages, keeping one page offscreen means the page not being shown stays
        // retained when switching tabs.
        mVpContent.setOffscreenPageLimit(1);
        mVpContent.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fragments));
        mVpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentPage(position);
            }
        });
        // ViewPager does not call onPageSelected for the initial page, so the starting button
        // selection is set here by hand.
        mAddFriend.setSelected(true);
        mAddGroup.setSelected(false);
    }


    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.community_tab_friend: // 切换到添加好友
                // Moving the pager leads to onPageSelected, which updates the button selection, so
                // this handler only needs to change the page.
                mVpContent.setCurrentItem(0, true);
                break;
            case R.id.community_tab_group: // 切换到添加讨论组
                mVpContent.setCurrentItem(1, true);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
