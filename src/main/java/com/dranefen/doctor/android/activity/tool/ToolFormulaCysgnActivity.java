/*
 * Residual renal function calculator. It reads urine and blood urea nitrogen, urine and blood
 * creatinine, and 24-hour urine volume in litres. getResult validates the fields in order and
 * returns null after a toast at the first blank one. It then averages the urea and creatinine
 * urine/blood ratios and scales the average by the volume per minute, returning an HTML string in
 * ml/min.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * 残余肾功能
 */
public class ToolFormulaCysgnActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvNnsd;
    private BootstrapEditText mTvXnsd;
    private BootstrapEditText mTvNjg;
    private BootstrapEditText mTvXjg;
    private BootstrapEditText mTvMrnl;

    private final String mHelpText = "残余肾功能 = (尿素清除率+肌酐清除率)/2<br/>尿素清除率 = 尿尿素氮/血尿素氮×24小时尿量(ml)/1440<br/>肌酐清除率 = 尿肌酐/血肌酐×24小时尿量(ml)/1440<br/><br/>注：尿与血的单位需一致，尿量单位为L";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_cysgn);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvNnsd = (BootstrapEditText) findViewById(R.id.nnsd);
        mTvXnsd = (BootstrapEditText) findViewById(R.id.xnsd);
        mTvNjg = (BootstrapEditText) findViewById(R.id.njg);
        mTvXjg = (BootstrapEditText) findViewById(R.id.xjg);
        mTvMrnl = (BootstrapEditText) findViewById(R.id.mrnl);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("残余肾功能");
        setHelpText(mHelpText);
    }

    @Override
    protected String getResult() {
        // Fields are checked in this order, and only the first blank field is reported.
        if (mTvNnsd.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入尿尿素氮数值");
            return null;
        }
        if (mTvXnsd.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入血尿素氮数值");
            return null;
        }
        if (mTvNjg.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入尿肌酐数值");
            return null;
        }
        if (mTvXjg.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入血肌酐数值");
            return null;
        }
        if (mTvMrnl.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入24小时尿量数值");
            return null;
        }

        // Parsing all five values inside one try means any bad entry gives the same generic
        // format-error toast.
        try {
            double nnsd = Double.parseDouble(mTvNnsd.getText().toString().trim());
            double xnsd = Double.parseDouble(mTvXnsd.getText().toString().trim());
            double njg = Double.parseDouble(mTvNjg.getText().toString().trim());
            double xjg = Double.parseDouble(mTvXjg.getText().toString().trim());
            double mrnl = Double.parseDouble(mTvMrnl.getText().toString().trim());

            // 尿量L换算为每分钟ml
            double rrf = (nnsd / xnsd + njg / xjg) / 2 * mrnl * 1000 / 1440;
            // Worked example: urea ratio 10 and creatinine ratio 20 average to 15. With 0.72 L, 15
            // × 720 ml / 1440 = 7.5 ml/min.
            return "残余肾功能: <b>" + String.format("%.1f", rrf) + "</b> ml/min";
        } catch (Exception e) {
            MyToast.showCustomToast("数据格式错误，请检查");
            return null;
        }
    }
}
