/*
 * Activity that computes weekly urea Kt/V for peritoneal dialysis from seven text fields and a sex
 * radio button. It follows the same onCreate, initViews and init setup as the other formula
 * screens. getResult returns a labelled value, or null after a toast when input is missing or not
 * numeric.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;
import android.widget.RadioButton;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

public class ToolFormulaFmtxnsActivity extends BaseFormulaActivity {

	private final String mHelpText =
			"腹透充分性（尿素Kt/V）<br/><br/>" +
					"尿素Kt/V = <br/>" +
					"(尿尿素×每日尿量×7)/(血清尿素×体重×0.6(女性为0.55))+ <br/>" +
					"(腹透出液尿素×每日腹透出液量×每周透析天数)/(血清尿素×体重×0.6(女性为0.55)) <br/>" +
					"注：尿素单位为mmol/L或mg/dl，体重为kg，透析液量及尿量单位为L <br/><br/>" +
					"结果解读：<br/>" +
					"维持性腹透患者总Kt/V应维持在1.5-1.7/周以上<br/><br/>";

	private BootstrapEditText mTvNns;
	private BootstrapEditText mTvMrnl;
	private BootstrapEditText mTvWeight;
	private BootstrapEditText mTvXqns;
	private BootstrapEditText mTvFtcyns;
	private BootstrapEditText mTvMrftcyl;
	private BootstrapEditText mTvMztxts;
	private RadioButton isMale;
	private RadioButton isMg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must exist before super.onCreate runs.
		setContentView(R.layout.activity_formula_fmtxns);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mTvNns = (BootstrapEditText) findViewById(R.id.nns);
		mTvWeight = (BootstrapEditText) findViewById(R.id.weight);
		mTvMrnl = (BootstrapEditText) findViewById(R.id.mrnl);
		mTvXqns = (BootstrapEditText) findViewById(R.id.xqns);
		mTvFtcyns = (BootstrapEditText) findViewById(R.id.ftcyns);
		mTvMrftcyl = (BootstrapEditText) findViewById(R.id.mrftcyl);
		mTvMztxts = (BootstrapEditText) findViewById(R.id.mztxts);

		isMale = (RadioButton) findViewById(R.id.male);
		isMg = (RadioButton) findViewById(R.id.us);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("腹透充分性（尿素Kt/V）");
		setHelpText(mHelpText);
	}

	@Override
	protected String getResult() {
		// Returned as null whenever a field is empty or a number fails to parse.
		String value = null;

		// Only the first empty field is reported, in this order; whitespace-only input counts as
		// empty.
		if (mTvNns.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入尿尿素数值");
			return value;
		}

		if (mTvMrnl.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入每日尿量数值");
			return value;
		}

		if (mTvWeight.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入体重数值");
			return value;
		}

		if (mTvXqns.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入血清尿素数值");
			return value;
		}

		if (mTvFtcyns.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入腹透出液尿素数值");
			return value;
		}

		if (mTvMrftcyl.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入每日腹透出液量数值");
			return value;
		}
		if (mTvMztxts.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入每周透析天数数值");
			return value;
		}


		try
		{
			double nns = Double.parseDouble(mTvNns.getText().toString().trim());
			double mrnl = Double.parseDouble(mTvMrnl.getText().toString().trim());
			double weight = Double.parseDouble(mTvWeight.getText().toString().trim());
			double xqns = Double.parseDouble(mTvXqns.getText().toString().trim());
			double ftcyns = Double.parseDouble(mTvFtcyns.getText().toString().trim());
			double mrftcyl = Double.parseDouble(mTvMrftcyl.getText().toString().trim());
			double mztxts = Double.parseDouble(mTvMztxts.getText().toString().trim());

			// Any state other than male checked, including neither button checked, selects the
			// 0.55 factor.
			boolean isMaleBoolean = isMale.isChecked();
			isMg.isChecked();

			double temp = (isMaleBoolean ? 0.6 : 0.55);
			// The urine term always uses 7 days, while the dialysate term uses the entered days.
			// Example: urine urea 180, 1 L, serum urea 10, 60 kg, male gives 1260/360 = 3.5.
			// Dialysate urea 9, 8 L, 5 days adds 360/360 = 1, so Kt/V is 4.5.
			double ktv =
					(nns * mrnl * 7)/(xqns * weight * temp) +
					(ftcyns * mrftcyl * mztxts)/(xqns * weight * temp);

			// The value is not rounded, so the label is followed by the full double text.
			value = "尿素Kt/V = " + ktv;
		}
		catch (Exception e)
		{
			MyToast.showCustomToast("数据格式错误，请检查");
		}

		return value;
	}
}
