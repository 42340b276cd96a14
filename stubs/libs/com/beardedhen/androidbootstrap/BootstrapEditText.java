// Stands in for Android-Bootstrap's BootstrapEditText (1.x): a plain EditText (layouts give android:hint / android:text).
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BootstrapEditText extends EditText {

    public BootstrapEditText(Context context) {
        super(context);
    }

    public BootstrapEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
