/*
 * Activity that works out a peritoneal dialysis patient's weekly creatinine clearance from ten
 * text fields. onCreate supplies the layout, initViews binds the fields and init sets the title
 * and help text. getResult then checks, parses and evaluates the inputs, and returns the number as
 * text or null after showing a toast.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

public class ToolFormulaFmtxjgActivity extends BaseFormulaActivity {

	/**
	 * The help text is HTML-tagged and states the same formula that getResult computes, so the two
	 * must be changed together.
	 */
	private final String mHelpText =
			"腹透充分性（肌酐清除率Ccr）<br/><br/>" +
					"Temp1 = ((尿肌酐/血肌酐+尿尿素氮/血尿素氮)/2)×每日尿量×每周透析天数 <br/>" +
					"Temp2 = (腹透出液肌酐/血肌酐)×每日腹透出液量×每周透析天数<br/>" +
					"Ccr = (Temp1+Temp2)×1.73/体表面积 <br/><br/>" +
					"注：肌酐及尿素氮的单位为mmol/L或mg/dl，透析液量及尿量单位为L" +
					"其中体表面积公式在目前的App中有，可以在App中查看<br/>" +
					"结果解读：<br/>" +
					"维持性腹透患者Ccr应维持在40-50L/(周×1.73m<sup>2</sup>)以上<br/>";

	private BootstrapEditText mTvTz;
	private BootstrapEditText mTvSg;
	private BootstrapEditText mTvNjg;
	private BootstrapEditText mTvXjg;
	private BootstrapEditText mTvNnsd;
	private BootstrapEditText mTvXnsd;
	private BootstrapEditText mTvMrnl;
	private BootstrapEditText mTvMztxts;
	private BootstrapEditText mTvFtcyjg;
	private BootstrapEditText mTvMrftcyl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_formula_fmtxjg);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mTvTz = (BootstrapEditText) findViewById(R.id.tz);
		mTvSg = (BootstrapEditText) findViewById(R.id.sg);
		mTvNjg = (BootstrapEditText) findViewById(R.id.njg);
		mTvXjg = (BootstrapEditText) findViewById(R.id.xjg);
		mTvNnsd = (BootstrapEditText) findViewById(R.id.nnsd);
		mTvXnsd = (BootstrapEditText) findViewById(R.id.xnsd);
		mTvMrnl = (BootstrapEditText) findViewById(R.id.mrnl);
		mTvMztxts = (BootstrapEditText) findViewById(R.id.mztxts);
		mTvFtcyjg = (BootstrapEditText) findViewById(R.id.ftcyjg);
		mTvMrftcyl = (BootstrapEditText) findViewById(R.id.mrftcyl);
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("腹透充分性（肌酐清除率Ccr）");
		setHelpText(mHelpText);
	}

	@Override
	protected String getResult() {
		// Every failure path leaves this null, so null means a toast has already explained the
		// problem.
		String value = null;

		// Fields are checked in a fixed order and only the first empty one is reported; because of
		// trim, whitespace-only input counts as empty.
		if (mTvSg.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入身高数值");
			return value;
		}

		if (mTvTz.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入体重数值");
			return value;
		}

		if (mTvNjg.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入尿肌酐数值");
			return value;
		}

		if (mTvXjg.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入血肌酐数值");
			return value;
		}

		if (mTvNnsd.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入尿尿素氮数值");
			return value;
		}

		if (mTvXnsd.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入血尿素氮数值");
			return value;
		}

		if (mTvMrnl.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入每日尿量数值");
			return value;
		}
		if (mTvMztxts.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入每周透析天数数值");
			return value;
		}
		if (mTvFtcyjg.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入腹透出液肌酐数值");
			return value;
		}
		if (mTvMrftcyl.getText().toString().trim().equals("")) {
			MyToast.showCustomToast("请输入每日腹透出液量数值");
			return value;
		}

		// A non-numeric field throws a NumberFormatException, which lands in the catch. A zero
		// divisor does not throw for doubles and gives Infinity or NaN instead.
		try
		{
			double sg = Double.parseDouble(mTvSg.getText().toString().trim());
			double weight = Double.parseDouble(mTvTz.getText().toString().trim());
			double njg = Double.parseDouble(mTvNjg.getText().toString().trim());
			double xjg = Double.parseDouble(mTvXjg.getText().toString().trim());
			double ftcyjg = Double.parseDouble(mTvFtcyjg.getText().toString().trim());
			double nnsd = Double.parseDouble(mTvNnsd.getText().toString().trim());
			double xnsd = Double.parseDouble(mTvXnsd.getText().toString().trim());
			double mrnl = Double.parseDouble(mTvMrnl.getText().toString().trim());
			double mztxts = Double.parseDouble(mTvMztxts.getText().toString().trim());
			double mrftcyl = Double.parseDouble(mTvMrftcyl.getText().toString().trim());

			// Body surface area by the DuBois formula: height in cm and weight in kg give m².
			double tbmj = 0.007184 * Math.pow(sg, 0.725) * Math.pow(weight, 0.425);
			// Example: urine/blood creatinine 8 and urine/blood urea nitrogen 4 average to 6;
			// times 1 L and 7 days gives temp1 = 42. A dialysate ratio of 0.5 times 8 L and 7 days
			// gives temp2 = 28.
			double temp1 = ((njg / xjg + nnsd / xnsd) / 2) * mrnl * mztxts;
			double temp2 = (ftcyjg / xjg) * mrftcyl * mztxts;
			// Scaling to 1.73 m² with a surface area of 1.73 leaves the 70 from the example
			// unchanged.
			double ccr = (temp1 + temp2) * 1.73 / tbmj;

			// The double is returned as plain text, such as "70.0", without rounding or units.
			value = ccr +"";
		}
		catch (Exception e)
		{
			MyToast.showCustomToast("数据格式错误，请检查");
		}

		return value;
	}
}
