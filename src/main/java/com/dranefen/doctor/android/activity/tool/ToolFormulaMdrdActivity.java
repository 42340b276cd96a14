/*
 * Computes an eGFR with the MDRD formula from age, serum creatinine, sex and creatinine unit, with
 * SI preselected as the unit in init. getResult validates the inputs with one toast per problem.
 * It converts creatinine from umol/L to mg/dl when the SI unit is chosen. It returns an HTML
 * string for display, or null on any failure.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;
import android.widget.RadioButton;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * MDRD公式
 */
public class ToolFormulaMdrdActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvAge;
    private BootstrapEditText mTvCre;
    private RadioButton mRbMale;
    private RadioButton mRbFemale;
    private RadioButton mRbUS;
    private RadioButton mRbSI;

    private final String mHelpText = "MDRD公式：<br/>GFR = 175×肌酐(mg/dl)<sup>-1.234</sup>×年龄(岁)<sup>-0.179</sup>×性别(女性=0.79, 男性=1)<br/><br/>1mg/dl = 88.4umol/L";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_mdrd);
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
        mLayoutHeader.setHeaderTitle("eGFR:MDRD公式");
        mRbSI.setChecked(true);
        setHelpText(mHelpText);
    }

    @Override
    protected String getResult() {
        // Checks run in this order and stop at the first problem, so only one toast is shown per
        // attempt.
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
            // Age is parsed as an integer, so a decimal such as 45.5 throws and reaches the catch
            // below.
            int age = Integer.parseInt(mTvAge.getText().toString().trim());
            double cre = Double.parseDouble(mTvCre.getText().toString().trim());
            boolean female = mRbFemale.isChecked();
            boolean us = mRbUS.isChecked();

            if (!us) {
                // Example: 88.4 umol/L becomes 1.0 mg/dl. With age 50 and male, 175 × 1 ×
                // 50^-0.179 gives 86.9, and female multiplies that by 0.79 to give 68.6.
                cre = cre / 88.4;
            }
            double sex = female? 0.79 : 1;
            // A zero creatinine or age makes Math.pow return Infinity rather than throw, so it is
            // formatted as is instead of reaching the catch.
            double eGFR = 175 * Math.pow(cre, -1.234) * Math.pow(age, -0.179) * sex;
            return "eGFR: <b>" + String.format("%.1f", eGFR) + "</b> ml/min/1.73m<sup>2</sup>";
        } catch (Exception e) {
            MyToast.showCustomToast("数据格式错误，请检查");
            return null;
        }
    }
}
