/*
 * Computes the ratio of blood urea nitrogen to creatinine. When a value's SI option is chosen,
 * that value is first converted to mg/dl, and both SI options are preselected in init. getResult
 * returns an HTML line with the ratio and one of two readings split at 20. It returns null after a
 * toast on empty or unparsable input.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;
import android.widget.RadioButton;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * 尿素氮肌酐比（BUN/Cre）
 */
public class ToolFormulaNsjgbActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvBun;
    private BootstrapEditText mTvCre;
    private RadioButton mRbUSBun;
    private RadioButton mRbUSCre;
    private RadioButton mRbSIBun;
    private RadioButton mRbSICre;

    private final String mHelpText = "尿素氮肌酐比 = 血尿素氮(mg/dl)/血肌酐(mg/dl)<br><br>结果解读：<br>>20支持肾前性肾衰竭<br><20支持肾性肾衰竭";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_nsjgb);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvBun = (BootstrapEditText) findViewById(R.id.bun);
        mTvCre = (BootstrapEditText) findViewById(R.id.cre);
        mRbUSBun = (RadioButton) findViewById(R.id.us_bun);
        mRbUSCre = (RadioButton) findViewById(R.id.us_cre);
        mRbSIBun = (RadioButton) findViewById(R.id.si_bun);
        mRbSICre = (RadioButton) findViewById(R.id.si_cre);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("尿素氮肌酐比");
        setHelpText(mHelpText);
        // SI is the default for both values. The US buttons are never read afterwards, so only the
        // SI state decides whether a value is converted.
        mRbSIBun.setChecked(true);
        mRbSICre.setChecked(true);
    }

    @Override
    protected String getResult() {
        if (mTvBun.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入尿素数值");
            return null;
        }
        if (mTvCre.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入肌酐数值");
            return null;
        }

        try {
            double bun = Double.parseDouble(mTvBun.getText().toString().trim());
            double cre = Double.parseDouble(mTvCre.getText().toString().trim());
            boolean si_bun = mRbSIBun.isChecked();
            boolean si_cre = mRbSICre.isChecked();

            // Dividing urea by 0.357 and creatinine by 88.4 gives mg/dl. Example: 7.14 and 88.4
            // become 20 and 1.0, for a ratio of 20.0.
            if (si_bun) bun = bun / 0.357;
            if (si_cre) cre = cre / 88.4;

            double result = bun / cre;
            String res = "尿素氮肌酐比: <b>" + String.format("%.1f", result) + "</b>";

            // The test is strictly greater than 20, so the example's exact 20.0 takes the second
            // reading. So does a NaN from two zero inputs, while zero creatinine alone gives
            // Infinity and the first reading.
            if (result > 20) {
                res += "，支持肾前性肾衰竭";
            } else {
                res += "，支持肾性肾衰竭";
            }

            return res;
        } catch (Exception e) {
            MyToast.showCustomToast("数据格式错误，请检查");
            return null;
        }
    }
}
