/*
 * TextView subclass that only adds the two standard constructors; emoji in the text are ordinary
 * Unicode characters and draw as normal text.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示带表情的聊天文字，表情是文本中的 Unicode 字符
 */
public class EmoticonsTextView extends TextView {

    public EmoticonsTextView(Context context) {
        super(context);
    }

    public EmoticonsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
