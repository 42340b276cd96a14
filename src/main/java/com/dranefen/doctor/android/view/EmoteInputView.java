/*
 * Emoji picker showing 28 symbols as four rows in a seven-column grid; tapping one inserts that
 * string into the EmoticonsEditText given through setEditText.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * 表情输入面板：点击表情插入到绑定的输入框光标处
 */
public class EmoteInputView extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final String[] EMOTES = {"😀", "😁", "😂", "😊", "😍", "😘", "😜", "😎",
            "😏", "😔", "😢", "😭", "😡", "😱", "😴", "😷", "👍", "👎", "👏", "🙏", "💪",
            "🌹", "❤", "💔", "☕", "🎉", "👌", "✌"};

    /**
     * Must be set before the first tap, because onItemClick uses it without a null check.
     */
    private EmoticonsEditText mEditText;

    public EmoteInputView(Context context) {
        super(context);
        init(context);
    }

    public EmoteInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        GridView gvEmotes = new GridView(context);
        gvEmotes.setNumColumns(7);
        // The adapter is built on EMOTES itself, so a click position indexes straight into that
        // array.
        gvEmotes.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, EMOTES));
        gvEmotes.setOnItemClickListener(this);
        addView(gvEmotes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEditText(EmoticonsEditText editText) {
        mEditText = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 插入到光标处
        mEditText.getText().insert(Math.max(mEditText.getSelectionStart(), 0), EMOTES[position]);
    }
}
