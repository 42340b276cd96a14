/*
 * Plus-button panel that shows action labels in a four-column GridView; the host responds to taps
 * through the public mGvDisplay.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 医生聊天和群聊的加号面板，位置依次为：拍照、相册、文件；病患群另有转诊、会诊
 */
public class ChatPlusForGroupView extends LinearLayout {

    public GridView mGvDisplay;
    /**
     * Wrapped in an ArrayList because the adapter holds this same list and showConsultItems adds
     * to it; the fixed-size Arrays.asList result would throw on add.
     */
    private List<String> mItems = new ArrayList<String>(Arrays.asList("拍照", "相册", "文件"));

    public ChatPlusForGroupView(Context context) {
        super(context);
        init(context);
    }

    public ChatPlusForGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGvDisplay = new GridView(context);
        mGvDisplay.setNumColumns(4);
        mGvDisplay.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mItems));
        addView(mGvDisplay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 病患群加上转诊(位置3)和会诊(位置4)
     */
    public void showConsultItems() {
        // Each call adds both labels again, so call it only once per view.
        mItems.add("转诊");
        mItems.add("会诊");
        ((ArrayAdapter<?>) mGvDisplay.getAdapter()).notifyDataSetChanged();
    }
}
