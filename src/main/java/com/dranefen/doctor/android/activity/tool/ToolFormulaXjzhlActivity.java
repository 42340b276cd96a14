/*
 * Plasma exchange volume calculator. It reads body weight in kg and hematocrit as a percentage,
 * estimates plasma volume as 0.065 × weight × (1 - hct), and returns that volume plus an exchange
 * range of 1 to 1.5 times it as HTML. Blank or unparsable input gives null after a toast.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * 血浆置换量
 */
public class ToolFormulaXjzhlActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvTz;
    private BootstrapEditText mTvHct;

    private final String mHelpText = "血浆容量(L) = 0.065×体重(kg)×(1-红细胞压积)<br/><br/>结果解读：<br/>单次血浆置换量一般为1～1.5倍血浆容量";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_xjzhl);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvTz = (BootstrapEditText) findViewById(R.id.tz);
        mTvHct = (BootstrapEditText) findViewById(R.id.hct);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("血浆置换量");
        setHelpText(mHelpText);
    }

    @Override
    protected String getResult() {
        if (mTvTz.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入体重数值");
            return null;
        }
        if (mTvHct.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入红细胞压积数值");
            return null;
        }

        try {
            double weight = Double.parseDouble(mTvTz.getText().toString().trim());
            // 红细胞压积按百分数输入
            double hct = Double.parseDouble(mTvHct.getText().toString().trim()) / 100;

            // Example: 60 kg and hematocrit 40 give 0.065 × 60 × 0.6 = 2.34 L.
            double volume = 0.065 * weight * (1 - hct);
            // The range runs from 1× to 1.5× the volume, so 2.34 L shows 2.34～3.51 L.
            return "血浆容量: <b>" + String.format("%.2f", volume) + "</b> L<br/>置换量: <b>"
                    + String.format("%.2f", volume) + "～" + String.format("%.2f", volume * 1.5) + "</b> L";
        } catch (Exception e) {
            MyToast.showCustomToast("数据格式错误，请检查");
            return null;
        }
    }
}
