/*
 * Activity that corrects blood calcium for albumin from two fields and shows it in bold to one
 * decimal, or returns null after a toast.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

public class ToolFormulaJzgndActivity extends BaseFormulaActivity {

	private final String mHelpText =
				"校正钙浓度(mmol/L)= 血钙mmol/L+0.02×(40-白蛋白g/L)";

	private BootstrapEditText mTvCa;
	private BootstrapEditText mTvAlb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so it exists when the base setup runs.
		setContentView(R.layout.activity_formula_jzgnd);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mTvCa = (BootstrapEditText) findViewById(R.id.ca);
		mTvAlb = (BootstrapEditText) findViewById(R.id.alb);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("校正钙浓度");
		setHelpText(mHelpText);
	}

	@Override
	protected String getResult() {
		String value = null;

		if (mTvCa.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入血钙数值");
			return value;
		}

		if (mTvAlb.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入白蛋白数值");
			return value;
		}

		try
		{
			double ca = Double.parseDouble(mTvCa.getText().toString().trim());
			double alb = Double.parseDouble(mTvAlb.getText().toString().trim());
			// Albumin below 40 g/L raises the value and above 40 lowers it. Example: calcium 2.0
			// with albumin 30 gives 2.0 + 0.02 × 10 = 2.2.
			double caAdj = ca + 0.02 * (40 - alb);
			// The result is rounded to one decimal and wrapped in bold tags around the number
			// only.
			value = "校正钙浓度: <b>" + String.format("%.1f", caAdj) + "</b> mmol/L";
		}
		catch (Exception e)
		{
			MyToast.showCustomToast("数据格式错误，请检查");
		}

		return value;
	}
}
