/*
 * EditText subclass that only adds the two standard constructors; emoji sit in its text as plain
 * Unicode characters, as EmoteInputView inserts them.
 */
package com.dranefen.doctor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天输入框，表情以 Unicode 字符直接写入文本
 */
public class EmoticonsEditText extends EditText {

    public EmoticonsEditText(Context context) {
        super(context);
    }

    public EmoticonsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
