/*
 * Abstract base screen for formula calculators. A subclass supplies getResult and may pass help
 * text through setHelpText. initViews looks up the go button and the result view. initEvents wires
 * the header's right button to a help dialog and the go button to display the result, so it needs
 * initViews to have run first because it attaches a listener to the button found there. init sets
 * the back arrow and labels the header's right button "？".
 */
package com.dranefen.doctor.android.activity.tool;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.R;

public abstract class BaseFormulaActivity extends BaseActivity {

    private BootstrapButton mBtnGo;// 计算按钮
    /**
     * Returns HTML-formatted text for the result view; returning null leaves the result view's
     * text and visibility as they were.
     */
    protected abstract String getResult();// 获取公式运算结果

    // 帮助提示
    private BaseDialog mHelpDialog;
    /**
     * Starts empty, so the help dialog body is empty unless a subclass calls setHelpText before
     * the help button is first tapped.
     */
    private String mHelpText = "";
    protected void setHelpText(String text) {
        mHelpText = text;
    }

    // 结果文本
    private TextView mTvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();

        mBtnGo = (BootstrapButton) this.findViewById(R.id.go);
        mTvResult = (TextView) this.findViewById(R.id.result);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        // 显示帮助提示
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and then reused, so its text is fixed at
                // whatever mHelpText held at that moment; later setHelpText calls do not change
                // it.
                if (mHelpDialog == null) {
                    mHelpDialog = BaseDialog.getDialog(BaseFormulaActivity.this,
                            "帮助",
                            Html.fromHtml(mHelpText),
                            "确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
                mHelpDialog.show();
            }
        });

        // 点击计算系数
        mBtnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String result = getResult();
                if (result != null) {
                    // The result is parsed as HTML, so subclasses can use simple tags for emphasis
                    // or line breaks.
                    mTvResult.setText(Html.fromHtml(result));
                    mTvResult.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void init() {
        super.init();

        mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("？");
    }

}
