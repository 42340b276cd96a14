/*
 * eGFR calculator that uses the CKD-EPI form shown in its help text. init sets the title,
 * preselects the SI creatinine unit and installs the help text. getResult checks the inputs in
 * order and returns null after a toast at the first problem. Otherwise it converts SI creatinine
 * to mg/dl, applies the sex-specific constants and returns an HTML result string.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;
import android.widget.RadioButton;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * CKD-EPI公式
 */
public class ToolFormulaCkdepiActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvAge;
    private BootstrapEditText mTvCre;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private RadioButton mRbUS;
    private RadioButton mRbSI;

    private final String mHelpText = "CKD-EPI公式：<br/>GFR = 141×min(肌酐/κ,1)<sup>α</sup>×max(肌酐/κ,1)<sup>-1.209</sup>×0.993<sup>年龄</sup>×1.018(女性)<br/>肌酐单位为mg/dl；κ：女性0.7，男性0.9；α：女性-0.329，男性-0.411<br/><br/>1mg/dl = 88.4umol/L";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_ckdepi);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvAge = (BootstrapEditText) findViewById(R.id.age);
        mTvCre = (BootstrapEditText) findViewById(R.id.cre);
        mRbMale = (RadioButton) findViewById(R.id.male);
        mRbFemale = (RadioButton) findViewById(R.id.female);
        mRbUS = (RadioButton) findViewById(R.id.us);
        mRbSI = (RadioButton) findViewById(R.id.si);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("eGFR:CKD-EPI公式");
        // With SI checked by default, a user who leaves the unit alone is treated as entering
        // umol/L.
        mRbSI.setChecked(true);
        setHelpText(mHelpText);
    }

    @Override
    protected String getResult() {
        // Each blank check shows one toast and stops, so only the first missing field is reported.
        if (mTvAge.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入年龄");
            return null;
        }
        if (mTvCre.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入肌酐数值");
            return null;
        }
        if (!mRbFemale.isChecked() && !mRbMale.isChecked()) {
            MyToast.showCustomToast("请选择性别");
            return null;
        }
        if (!mRbUS.isChecked() && !mRbSI.isChecked()) {
            MyToast.showCustomToast("请选择肌酐单位");
            return null;
        }

        try {
            double age = Double.parseDouble(mTvAge.getText().toString().trim());
            double cre = Double.parseDouble(mTvCre.getText().toString().trim());
            boolean female = mRbFemale.isChecked();

            // 国际单位先换算为mg/dl
            if (!mRbUS.isChecked()) {
                // Example: 88.4 umol/L becomes 1.0 mg/dl.
                cre = cre / 88.4;
            }
            // Worked case: a female with 1.0 mg/dl has cre/k ≈ 1.43. The min term is then 1, so
            // its α power is 1, and only 1.43^-1.209 from the max term reduces the result.
            double k = female ? 0.7 : 0.9;
            double a = female ? -0.329 : -0.411;
            double eGFR = 141 * Math.pow(Math.min(cre / k, 1), a) * Math.pow(Math.max(cre / k, 1), -1.209)
                    * Math.pow(0.993, age) * (female ? 1.018 : 1);
            // One decimal place, e.g. 92.347 prints as 92.4, wrapped in HTML bold and superscript
            // tags.
            return "eGFR: <b>" + String.format("%.1f", eGFR) + "</b> ml/min/1.73m<sup>2</sup>";
        } catch (Exception e) {
            MyToast.showCustomToast("数据格式错误，请检查");
            return null;
        }
    }
}
