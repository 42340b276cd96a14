/*
 * A dialog with two pickers, one for the day part and one for the count part of a dosing
 * frequency, that keeps the combined text in the public returnValue. Each picker selection
 * replaces its own half and rebuilds the string. Callers attach a handler with setOnOKListener and
 * read returnValue from it.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.view.PickerView;

import java.util.List;

public class DrugRateDialog extends Dialog {

    private PickerView pvDay;
    private PickerView pvCi;
    private TextView btnOk;
    private RelativeLayout drug_freq_pv;
    private List<String> dataDay;
    private List<String> dataCi;
    public String returnValue;
    private String selDay;
    private String selCi;

    /**
     * day and ci set the starting value of returnValue before either picker moves. The two lists
     * go straight to the pickers.
     */
    public DrugRateDialog(Context context, List<String> dataDay, List<String> dataCi,String day,String ci) {
        super(context, R.style.CustomDialog);
        this.dataDay = dataDay;
        this.dataCi = dataCi;
        this.selDay =day;
        this.selCi =ci;
        setCustomDialog();
    }

    private void setCustomDialog() {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.drug_rate_dialog, null);
        pvDay = (PickerView)mView.findViewById(R.id.drug_freq_pv_day);
        pvCi = (PickerView)mView.findViewById(R.id.drug_freq_pv_ci);
        btnOk=(TextView) mView.findViewById(R.id.btnOk);
        drug_freq_pv=(RelativeLayout) mView.findViewById(R.id.drug_freq_pv);
        // The picker row is made visible here, whatever its visibility in the layout.
        drug_freq_pv.setVisibility(View.VISIBLE);
        pvDay.setData(dataDay);
        pvCi.setData(dataCi);
        // The text is built as "一", then the day part, then the count part, then "次"; for example,
        // a day part of "日" and a count part of "三" give "一日三次".
        returnValue="一"+selDay+selCi+"次";

        pvDay.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selDay=text;
                returnValue="一"+selDay+selCi+"次";
            }
        });
        pvCi.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selCi=text;
                returnValue="一"+selDay+selCi+"次";
            }
        });
        // The superclass method is called directly, because this class's own setContentView
        // overrides do nothing.
        super.setContentView(mView);
    }

    // The content view is fixed in setCustomDialog(); outside calls are ignored
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }

    /**
     * btnOk is bound in the constructor, so this can be called any time after construction. Each
     * call replaces the previous listener.
     */
    public void setOnOKListener(View.OnClickListener listener) {
        btnOk.setOnClickListener(listener);
    }

    @Override
    public void setContentView(int layoutResID) {
    }
}
