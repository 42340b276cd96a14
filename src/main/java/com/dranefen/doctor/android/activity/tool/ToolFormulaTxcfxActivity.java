/*
 * Hemodialysis adequacy calculator. It reads pre- and post-dialysis urea nitrogen, session hours,
 * ultrafiltration in litres and post-dialysis weight. getResult computes Kt/V by the Daugirdas
 * formula and URR from the post/pre ratio R. It labels the session adequate only when Kt/V ≥ 1.2
 * and URR ≥ 65, returning HTML, or null after a toast for blank or unparsable input.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

/**
 * 血液透析充分性（Kt/V、尿素下降率）
 */
public class ToolFormulaTxcfxActivity extends BaseFormulaActivity {
    private BootstrapEditText mTvPreBun;
    private BootstrapEditText mTvPostBun;
    private BootstrapEditText mTvTime;
    private BootstrapEditText mTvUf;
    private BootstrapEditText mTvTz;

    private final String mHelpText = "血液透析充分性（Daugirdas公式）：<br/>Kt/V = -ln(R-0.008×t)+(4-3.5×R)×UF/W<br/>URR = (1-R)×100%<br/>R：透后尿素氮/透前尿素氮；t：透析时间(小时)；UF：超滤量(L)；W：透后体重(kg)<br/><br/>结果解读：<br/>Kt/V≥1.2且URR≥65%为透析充分";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_formula_txcfx);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvPreBun = (BootstrapEditText) findViewById(R.id.pre_bun);
        mTvPostBun = (BootstrapEditText) findViewById(R.id.post_bun);
        mTvTime = (BootstrapEditText) findViewById(R.id.txsj);
        mTvUf = (BootstrapEditText) findViewById(R.id.uf);
        mTvTz = (BootstrapEditText) findViewById(R.id.tz);
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setHeaderTitle("血液透析充分性");
        setHelpText(mHelpText);
    }

    @Override
    protected String getResult() {
        if (mTvPreBun.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入透前尿素氮数值");
            return null;
        }
        if (mTvPostBun.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入透后尿素氮数值");
            return null;
        }
        if (mTvTime.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入透析时间");
            return null;
        }
        if (mTvUf.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入超滤量数值");
            return null;
        }
        if (mTvTz.getText().toString().trim().equals("")) {
            MyToast.showCustomToast("请输入透后体重数值");
            return null;
        }

        try {
            double preBun = Double.parseDouble(mTvPreBun.getText().toString().trim());
            double postBun = Double.parseDouble(mTvPostBun.getText().toString().trim());
            double time = Double.parseDouble(mTvTime.getText().toString().trim());
            double uf = Double.parseDouble(mTvUf.getText().toString().trim());
            double weight = Double.parseDouble(mTvTz.getText().toString().trim());

            // R is the fraction of urea left after dialysis; both Kt/V and URR are derived from
            // it.
            double r = postBun / preBun;
            // Worked example: pre 60, post 20, 4 h, 2 L, 60 kg gives R ≈ 0.333. Then -ln(0.301) ≈
            // 1.200, plus 2.833 × 2 / 60 ≈ 0.094, so Kt/V ≈ 1.29. When R - 0.008×t is not
            // positive, Math.log returns NaN or negative infinity instead of throwing.
            double ktv = -Math.log(r - 0.008 * time) + (4 - 3.5 * r) * uf / weight;
            // For the same inputs, URR = (1 - 0.333) × 100 ≈ 66.7, so the example meets both
            // thresholds.
            double urr = (1 - r) * 100;
            String res = "Kt/V: <b>" + String.format("%.2f", ktv) + "</b><br/>URR: <b>" + String.format("%.1f", urr) + "%</b>";
            // Both conditions must hold. NaN compares false, so a NaN Kt/V or URR always takes the
            // inadequate branch.
            if (ktv >= 1.2 && urr >= 65) {
                res += "<br/>透析充分";
            } else {
                res += "<br/>透析不充分";
            }
            return res;
        } catch (Exception e) {
            MyToast.showCustomToast("数据格式错误，请检查");
            return null;
        }
    }
}
