/*
 * Computes (urine sodium / blood sodium) / (urine creatinine / blood creatinine) as a percentage.
 * getResult stops with a toast and null on the first empty field or on unparsable input. Otherwise
 * it returns an HTML line with the value and a reading: one message above 2, another below 1, and
 * a third for anything in between.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * 尿钠排泄分数
 */
public class ToolFormulaNnpxfsActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvUNa;
    private BootstrapEditText mTvBNa;
    private BootstrapEditText mTvUCre;
    private BootstrapEditText mTvBCre;

    private final String mHelpText = "尿钠排泄分数 = (尿钠/血钠)/(尿肌酐/血肌酐)<br/>（单位：钠mmol/L，肌酐umol/L）<br/><br/>结果解读：<br/>大于2%支持急性肾小管坏死<br/>小于1%支持肾前性肾衰竭";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_nnpxfs);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvUNa = (BootstrapEditText) findViewById(R.id.urine_na);
        mTvBNa = (BootstrapEditText) findViewById(R.id.bld_na);
        mTvUCre = (BootstrapEditText) findViewById(R.id.urine_cre);
        mTvBCre = (BootstrapEditText) findViewById(R.id.bld_cre);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("尿钠排泄分数");
        setHelpText(mHelpText);
    }

    @Override
    protected String getResult() {
        if (mTvUNa.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入尿钠数值");
            return null;
        }
        if (mTvBNa.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入血钠数值");
            return null;
        }
        if (mTvUCre.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入尿肌酐数值");
            return null;
        }
        if (mTvBCre.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入血肌酐数值");
            return null;
        }

        try {
            // No unit conversion is done. The help text asks for sodium in mmol/L and creatinine
            // in umol/L, and each ratio cancels its own units as long as both values share them.
            double na_u = Double.parseDouble(mTvUNa.getText().toString().trim());
            double na_b = Double.parseDouble(mTvBNa.getText().toString().trim());
            double cre_u = Double.parseDouble(mTvUCre.getText().toString().trim());
            double cre_b = Double.parseDouble(mTvBCre.getText().toString().trim());

            // Multiplying by 100 gives a percentage. Example: 40/140 = 0.2857 and 2000/200 = 10,
            // so 0.02857 × 100 gives 2.9%, which is above 2.
            double result = (na_u / na_b) / (cre_u / cre_b) * 100;
            String res = "尿钠排泄分数: <b>" + String.format("%.1f", result) + "%</b>";
            // The thresholds compare the unrounded value, so 2.04 shows as 2.0% yet takes the
            // first branch. Exactly 1 or exactly 2 falls to the last branch.
            if (result > 2) {
                res += "，支持急性肾小管坏死";
            } else if (result < 1) {
                res += "，支持肾前性肾衰竭";
            } else {
                res += "，无法判断肾衰原因";
            }

            return res;
        } catch (Exception e) {
            MyToast.showCustomToast("数据格式错误，请检查");
            return null;
        }
    }
}
