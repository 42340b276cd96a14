// Stands in for KProgressHUD (kaopiz): a dialog with a spinner and a label on a dark rounded box over a dimmed screen.
package com.material.widget.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog mDialog;
    private final TextView mLabel;

    private KProgressHUD(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCancelable(false);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(pad / 2f);
        box.setBackgroundDrawable(background);
        box.addView(new ProgressBar(context));
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setVisibility(TextView.GONE);
        box.addView(mLabel);
        mDialog.setContentView(box);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Only the spinning style is offered, and it is the one shown. */
    public KProgressHUD setStyle(Style style) {
        // The style is ignored here, unlike KProgressHUD, which swaps its indicator by style.
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        mLabel.setVisibility(label == null ? TextView.GONE : TextView.VISIBLE);
        return this;
    }

    /** How dark the screen behind gets, 0 (not at all) to 1 (black). */
    public KProgressHUD setDimAmount(float dimAmount) {
        mDialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        mDialog.show();
        return this;
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
