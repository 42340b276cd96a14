// Stands in for material-widget's PaperButton (a flat "paper" button): a plain Button; layouts give android:text.
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperButton extends Button {

    public PaperButton(Context context) {
        super(context);
    }

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
