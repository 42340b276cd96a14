/*
 * Computes urine sodium divided by the urine-to-blood creatinine ratio, with no unit conversion.
 * getResult checks the three fields in order. It toasts and returns null at the first empty one or
 * on a parse failure. Otherwise it returns an HTML line with the value and a reading split at 1.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * 肾衰指数
 */
public class ToolFormulaSszsActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvUNa;
    private BootstrapEditText mTvUCre;
    private BootstrapEditText mTvBCre;

    private final String mHelpText = "肾衰指数 = 尿钠/(尿肌酐/血肌酐)<br/>（单位：尿钠mmol/L，肌酐umol/L）<br/><br/>结果解读：<br/>大于1支持急性肾小管坏死<br/>小于1支持肾前性肾衰竭";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_sszs);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvUNa = (BootstrapEditText) findViewById(R.id.urine_na);
        mTvUCre = (BootstrapEditText) findViewById(R.id.urine_cre);
        mTvBCre = (BootstrapEditText) findViewById(R.id.bld_cre);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("肾衰指数");
        setHelpText(mHelpText);
    }

    @Override
    protected String getResult() {
        if (mTvUNa.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入尿钠数值");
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
            double na = Double.parseDouble(mTvUNa.getText().toString().trim());
            double cre_u = Double.parseDouble(mTvUCre.getText().toString().trim());
            double cre_b = Double.parseDouble(mTvBCre.getText().toString().trim());

            // Written as na × blood creatinine / urine creatinine, which equals na /
            // (urine/blood). Example: 30 × 200 / 3000 = 2.0, which is above 1.
            double result = (na * cre_b) / cre_u;
            // 0.96 prints as 1.0 but still takes the below-1 branch, because the tests use the
            // unrounded value.
            String res = "肾衰指数: <b>" + String.format("%.1f", result) + "</b>";
            // A value of exactly 1 matches neither comparison and gets the third message. Zero
            // urine creatinine with a positive numerator yields Infinity, which takes this first
            // branch.
            if (result > 1) {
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
