/*
 * Fixed four-item action panel in a four-column GridView; the host attaches its item-click
 * listener to the public mGvDisplay, and positions 0 to 3 follow the array order.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * 患者聊天的加号面板，位置依次为：拍照、相册、化验分析、文件
 */
public class ChatPlusView extends LinearLayout {

    public GridView mGvDisplay;

    public ChatPlusView(Context context) {
        super(context);
        init(context);
    }

    public ChatPlusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGvDisplay = new GridView(context);
        mGvDisplay.setNumColumns(4);
        // The adapter wraps this array in a fixed-size list, so no items can be added later.
        mGvDisplay.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"拍照", "相册", "化验分析", "文件"}));
        addView(mGvDisplay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
