// Stands in for AlertView (bigkoo, package com.example.alertview): an iOS-like alert in the middle of the screen or an
// action sheet at its bottom, with a cancel button, destructive (red) and other buttons; built in code on a Dialog.
package com.example.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library's AlertView, which inflates its layouts into the activity's content view and
 * plays enter and exit animations, this one builds its views in code, lives in its own Dialog
 * window and shows or closes without those animations.
 */
public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private static final int CANCEL_POSITION = -1;

    private final Dialog mDialog;
    private final LinearLayout mRoot;
    private final LinearLayout mExtView;
    private final OnItemClickListener mListener;
    private final float mDensity;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context,
            Style style, OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
        mDensity = context.getResources().getDisplayMetrics().density;
        List<String> items = new ArrayList<String>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }

        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundDrawable(rounded(Color.WHITE));
        mRoot.addView(box);
        if (title != null) {
            TextView titleView = text(context, title, Color.BLACK, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(titleView);
        }
        if (msg != null) {
            box.addView(text(context, msg, Color.DKGRAY, 15));
        }
        mExtView = new LinearLayout(context);
        mExtView.setOrientation(LinearLayout.VERTICAL);
        box.addView(mExtView);

        boolean inRow = style == Style.Alert && items.size() + (cancel == null ? 0 : 1) <= 2;
        LinearLayout buttons = box;
        if (inRow) {
            buttons = new LinearLayout(context);
            box.addView(buttons);
        }
        if (cancel != null && inRow) {
            addButton(buttons, cancel, Color.GRAY, CANCEL_POSITION, true);
        }
        for (int i = 0; i < items.size(); i++) {
            int color = destructive != null && i < destructive.length ? 0xFFFF3B30 : 0xFF007AFF;
            addButton(buttons, items.get(i), color, i, inRow);
        }
        if (cancel != null && !inRow) {
            LinearLayout parent = box;
            if (style == Style.ActionSheet) {
                parent = new LinearLayout(context);
                parent.setBackgroundDrawable(rounded(Color.WHITE));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(8);
                mRoot.addView(parent, lp);
            }
            addButton(parent, cancel, Color.GRAY, CANCEL_POSITION, false);
        }

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mRoot);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(style == Style.ActionSheet ? Gravity.BOTTOM : Gravity.CENTER);
        mRoot.setPadding(dp(style == Style.ActionSheet ? 10 : 40), 0, dp(style == Style.ActionSheet ? 10 : 40), dp(10));
        setCancelable(false);
    }

    private int dp(int value) {
        return (int) (value * mDensity);
    }

    private GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(8));
        return drawable;
    }

    private TextView text(Context context, String text, int color, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(15), dp(12), dp(15), dp(4));
        return view;
    }

    private void addButton(LinearLayout parent, String label, int color, final int position, boolean inRow) {
        TextView button = text(parent.getContext(), label, color, 17);
        button.setPadding(dp(10), dp(12), dp(10), dp(12));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        parent.addView(button, inRow ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Cancelable: a tap outside or back closes it without a click being reported. */
    public AlertView setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    /** Adds a view (e.g. a form) under the message. */
    public AlertView addExtView(View extView) {
        mExtView.addView(extView);
        return this;
    }

    /** Lifts the alert by marginBottom pixels, e.g. above the soft keyboard. */
    public void setMarginBottom(int marginBottom) {
        mRoot.setPadding(mRoot.getPaddingLeft(), 0, mRoot.getPaddingRight(), dp(10) + marginBottom);
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
