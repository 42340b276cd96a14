// Stands in for Android-Bootstrap's BootstrapButton (1.x): a Button (layouts give android:text) that setBootstrapType colours
// like Bootstrap's buttons; disabled it fades as theirs do.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class BootstrapButton extends Button {

    public BootstrapButton(Context context) {
        super(context);
    }

    public BootstrapButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** "primary" is blue, "danger" red; anything else is Bootstrap's grey default. */
    public void setBootstrapType(String type) {
        // Unlike the library, success, info, warning and inverse fall to grey here.
        int color = "primary".equals(type) ? 0xFF428BCA : "danger".equals(type) ? 0xFFD9534F : 0xFFE6E6E6;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(background);
        setTextColor(color == 0xFFE6E6E6 ? Color.DKGRAY : Color.WHITE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.65f);
    }
}
