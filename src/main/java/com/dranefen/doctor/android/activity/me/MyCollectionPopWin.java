/*
 * A small popup menu with forward and delete entries for one collected article. Tapping either
 * entry dismisses the popup and then calls the matching method of the listener set through
 * setOnMyCollectItemClickListner. The owner decides which item the callbacks act on.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dranefen.doctor.android.BasePopupWindow;
import com.dranefen.doctor.android.R;

public class MyCollectionPopWin extends BasePopupWindow implements View.OnClickListener {

    private TextView laForwardTo;
    private TextView laDelete;

    public MyCollectionPopWin(Context context, int width, int height) {
        // The menu layout is inflated without a parent and handed to the base popup with the
        // requested width and height.
        super(LayoutInflater.from(context).inflate(R.layout.include_my_collection_deal, null), width, height);
        setAnimationStyle(R.style.Popup_Animation_DownScale);
    }

    public interface OnMyCollectItemClickListner {
        public void onForwardTo(View v);

        public void onDelete(View v);
    }

    @Override
    public void initViews() {
        laForwardTo = (TextView) findViewById(R.id.txt_forsardto);
        laDelete = (TextView) findViewById(R.id.txt_delete);
    }

    @Override
    public void initEvents() {
        laForwardTo.setOnClickListener(this);
        laDelete.setOnClickListener(this);
    }

    @Override
    public void init() {
    }

    private OnMyCollectItemClickListner mOnMyCollectItemClickListner;

    public void setOnMyCollectItemClickListner(OnMyCollectItemClickListner l) {
        mOnMyCollectItemClickListner = l;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_forsardto:
                // With no listener set, a tap does nothing and the popup stays open.
                if (mOnMyCollectItemClickListner != null) {
                    // The popup is dismissed before the callback runs, so any dialog the callback
                    // opens appears with the menu already closed.
                    dismiss();
                    mOnMyCollectItemClickListner.onForwardTo(v);
                }
                break;

            case R.id.txt_delete:
                if (mOnMyCollectItemClickListner != null) {
                    dismiss();
                    mOnMyCollectItemClickListner.onDelete(v);
                }
                break;
        }
    }

}
