/*
 * Body surface area calculator using the DuBois formula in its help text. getResult requires
 * height in cm and weight in kg, toasting and returning null when either is blank or unparsable.
 * Otherwise it returns the area in m² to two decimals as HTML.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * 体表面积
 */
public class ToolFormulaTbmjActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvSg;
    private BootstrapEditText mTvTz;

    private final String mHelpText = "体表面积（DuBois公式）：<br/>体表面积(m<sup>2</sup>) = 0.007184×身高(cm)<sup>0.725</sup>×体重(kg)<sup>0.425</sup>";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_tbmj);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvSg = (BootstrapEditText) findViewById(R.id.sg);
        mTvTz = (BootstrapEditText) findViewById(R.id.tz);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("体表面积");
        setHelpText(mHelpText);
    }

    @Override
    protected String getResult() {
        if (mTvSg.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入身高数值");
            return null;
        }
        if (mTvTz.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入体重数值");
            return null;
        }

        try {
            double sg = Double.parseDouble(mTvSg.getText().toString().trim());
            double weight = Double.parseDouble(mTvTz.getText().toString().trim());

            // Example: 170 cm and 65 kg give 0.007184 × 41.41 × 5.895 ≈ 1.75 m².
            double tbmj = 0.007184 * Math.pow(sg, 0.725) * Math.pow(weight, 0.425);
            return "体表面积: <b>" + String.format("%.2f", tbmj) + "</b> m<sup>2</sup>";
        } catch (Exception e) {
            MyToast.showCustomToast("数据格式错误，请检查");
            return null;
        }
    }
}
