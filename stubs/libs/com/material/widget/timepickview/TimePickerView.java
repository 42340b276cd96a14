// Stands in for the material-widget fork of Android-PickerView's TimePickerView (bigkoo): a bottom dialog to pick a
// date; the fork adds a "至今" (up to now) choice, read back through isEver.
package com.material.widget.timepickview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    /** Whether the last choice was "至今" rather than a date. */
    public boolean isEver;

    private final Dialog mDialog;
    private final TextView mTitle;
    private final DatePicker mDatePicker;
    private final Button mEver;
    private OnTimeSelectListener mListener;

    /**
     * The type argument is not read here: this stub has only YEAR_MONTH_DAY and always shows a
     * platform DatePicker, whereas Android-PickerView's TimePickerView offers several types and
     * lays out its own wheel views for the one given.
     */
    public TimePickerView(Context context, Type type) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);
        mDatePicker = new DatePicker(context);
        root.addView(mDatePicker);
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        addButton(buttons, "取消").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mEver = addButton(buttons, "至今");
        mEver.setVisibility(View.GONE);
        mEver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(true);
            }
        });
        addButton(buttons, "确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(false);
            }
        });
        mDialog.setContentView(root);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(row.getContext());
        button.setText(text);
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void select(boolean ever) {
        isEver = ever;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        mDialog.dismiss();
        if (mListener != null) {
            mListener.onTimeSelect(calendar.getTime());
        }
    }

    /** Cancelable: a tap outside or back closes the picker without a choice. */
    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    /** The date the picker opens at. */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Offers the "至今" choice. */
    public void setEverVisible(boolean visible) {
        mEver.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }
}
