/*
 * Robolectric tests of the medical-formula calculators opened from the tools tab. The FORMULAS
 * table drives the first test. For each entry, the test opens that calculator, types or taps the
 * listed inputs, presses go and checks the start of the result text. It then opens the help
 * dialog, checks that it names the formula, and leaves the screen. The second test walks one
 * calculator through its input checks in order: age, creatinine, sex, then number format, and
 * finally checks a correct result.
 */
package com.dranefen.doctor.android.activity.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolFormulaTest {

	/** Each row of the list: its words, the inputs typed (id, text; a radio id alone is tapped), the result shown. */
	private static final Object[][] FORMULAS = {
			{ "eGFR：MDRD公式", new Object[] { R.id.age, "50", R.id.cre, "1.0", R.id.us, R.id.male },
					"eGFR: 86.9 ml/min/1.73m2", "MDRD" },
			{ "eGFR：CKD-EPI公式", new Object[] { R.id.age, "60", R.id.cre, "70.72", R.id.female },
					"eGFR: 80.1 ml/min/1.73m2", "CKD-EPI" },
			{ "肾衰指数", new Object[] { R.id.urine_na, "40", R.id.urine_cre, "4000", R.id.bld_cre, "200" },
					"肾衰指数: 2.0，支持急性肾小管坏死", "肾衰指数 =" },
			{ "尿钠排泄分数", new Object[] { R.id.urine_na, "20", R.id.bld_na, "140", R.id.urine_cre, "8000", R.id.bld_cre, "200" },
					"尿钠排泄分数: 0.4%，支持肾前性肾衰竭", "尿钠排泄分数 =" },
			{ "血浆置换量", new Object[] { R.id.tz, "60", R.id.hct, "40" },
					"血浆容量: 2.34 L\n置换量: 2.34～3.51 L", "血浆容量(L)" },
			{ "校正钙浓度", new Object[] { R.id.ca, "2.0", R.id.alb, "30" },
					"校正钙浓度: 2.2 mmol/L", "校正钙浓度(mmol/L)" },
			{ "尿素氮肌酐比", new Object[] { R.id.bun, "7.14", R.id.cre, "88.4" },
					"尿素氮肌酐比: 20.0，支持肾性肾衰竭", "尿素氮肌酐比 =" },
			{ "血液透析充分性", new Object[] { R.id.pre_bun, "25", R.id.post_bun, "8", R.id.txsj, "4", R.id.uf, "2", R.id.tz, "60" },
					"Kt/V: 1.34\nURR: 68.0%\n透析充分", "Daugirdas" },
			{ "残余肾功能", new Object[] { R.id.nnsd, "300", R.id.xnsd, "20", R.id.njg, "5000", R.id.xjg, "500", R.id.mrnl, "1.0" },
					"残余肾功能: 8.7 ml/min", "残余肾功能 =" },
			{ "体表面积", new Object[] { R.id.sg, "170", R.id.tz, "60" }, "体表面积: 1.69 m2", "DuBois" },
			{ "腹透充分性（尿素Kt/V）", new Object[] { R.id.nns, "300", R.id.mrnl, "0.5", R.id.weight, "50", R.id.xqns, "20",
					R.id.ftcyns, "15", R.id.mrftcyl, "8", R.id.mztxts, "5", R.id.male }, "尿素Kt/V = 2.75", "尿素Kt/V =" },
			{ "腹透充分性（肌酐清除率Ccr）", new Object[] { R.id.sg, "170", R.id.tz, "60", R.id.njg, "5000", R.id.xjg, "500",
					R.id.nnsd, "300", R.id.xnsd, "20", R.id.mrnl, "1.0", R.id.mztxts, "7", R.id.ftcyjg, "400", R.id.mrftcyl, "8" },
					"135.036", "Ccr = (Temp1+Temp2)" }, };

	@Test
	public void everyFormulaOfTheListComputesFromItsInputsAndShowsItsHelp() throws Exception {
		Activity list = AppStart.tapRow(Tools.open(), "医学计算公式");
		assertEquals("医学计算公式", AppStart.text(list, R.id.header_title));
		// Each entry is read by position: [0] is the row text to tap, [1] the input steps, [2] the
		// expected start of the result, and [3] a term the help dialog must contain.
		for (Object[] formula : FORMULAS) {
			Activity calc = AppStart.tapRow(list, (String) formula[0]);
			Object[] inputs = (Object[]) formula[1];
			for (int i = 0; i < inputs.length; i++) {
				// An id followed by a String names a text field: both are used, and ++i skips the
				// text so it is not read as an id. Any other id is clicked. For example, {age,
				// "50", cre, "1.0", us, male} types age and cre, then clicks us and then male.
				if (i + 1 < inputs.length && inputs[i + 1] instanceof String) {
					Tools.type(calc, (Integer) inputs[i], (String) inputs[++i]);
				} else {
					calc.findViewById((Integer) inputs[i]).performClick();
				}
			}
			calc.findViewById(R.id.go).performClick();
			String shown = AppStart.text(calc, R.id.result);
			// Only a prefix is compared, so text the result adds after the expected part does not
			// fail the test. The failure message names the formula and what was shown.
			assertTrue(formula[0] + " shows " + shown, shown.startsWith((String) formula[2]));
			assertEquals(View.VISIBLE, calc.findViewById(R.id.result).getVisibility());

			calc.findViewById(R.id.header_right_btn).performClick();
			// Tools.dialog gives the title and message joined as "title: message", so this
			// requires a dialog titled 帮助 whose text contains the entry's term.
			assertTrue(formula[0] + " help", Tools.dialog().startsWith("帮助: ") && Tools.dialog().contains((String) formula[3]));
			AppStart.dialog("确认");
			// Idling the main looper lets the dialog's dismissal run before the screenshot and the
			// back tap.
			shadowOf(Looper.getMainLooper()).idle();
			AppStart.shot(calc);
			calc.findViewById(R.id.header_left_btn).performClick();
			// Back finishes the calculator, which returns to the list for the next entry.
			assertTrue(calc.isFinishing());
		}
	}

	@Test
	public void aCalculatorAsksForEachEmptyFieldItsSexAndRefusesUnreadableNumbers() throws Exception {
		Activity mdrd = AppStart.tapRow(AppStart.tapRow(Tools.open(), "医学计算公式"), "eGFR：MDRD公式");
		View go = mdrd.findViewById(R.id.go);
		go.performClick();
		// With every field empty, age is asked for first; each later click shows the next missing
		// input, so these asserts fix the order of the checks.
		assertEquals("请输入年龄", AppStart.toast());
		Tools.type(mdrd, R.id.age, "50");
		go.performClick();
		assertEquals("请输入肌酐数值", AppStart.toast());
		Tools.type(mdrd, R.id.cre, "88.4");
		go.performClick();
		assertEquals("请选择性别", AppStart.toast());
		mdrd.findViewById(R.id.female).performClick();
		Tools.type(mdrd, R.id.age, "50.5");
		go.performClick();
		// 50.5 is refused for age, so age must be a whole number; the result stays hidden after a
		// refused entry.
		assertEquals("数据格式错误，请检查", AppStart.toast());
		assertTrue(mdrd.findViewById(R.id.result).getVisibility() != View.VISIBLE);

		Tools.type(mdrd, R.id.age, "50");
		go.performClick();
		// The female choice made before the refused entry still holds, so correcting the age alone
		// is enough to get a result.
		assertEquals("eGFR: 68.6 ml/min/1.73m2", AppStart.text(mdrd, R.id.result));
	}
}
