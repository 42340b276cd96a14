/*
 * Robolectric test of the blood-pressure trend chart opened from a seed patient's detail page. It
 * waits for the chart to get lines, collects every point's y value and checks for one systolic and
 * one diastolic reading. It then recreates the activity and checks that the new instance holds a
 * single chart and draws it again.
 */
package com.dranefen.doctor.android.labcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.patient.PatientSteps;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BpChartActivityTest {

	@Test
	public void bpChartDrawsTheSystolicAndDiastolicReadings() throws Exception {
		BpChartActivity bp = (BpChartActivity) AppStart.tap(
				PatientSteps.detail("陈静(陈阿姨)").findViewById(R.id.patient_detail_bptrend_layout));
		assertEquals("血压趋势图", AppStart.text(bp, R.id.header_title));
		LineChartView chart = (LineChartView) bp.findViewById(R.id.chart);
		// The chart is filled only after its data arrives, so the test polls for up to 5000 ms for
		// at least one line.
		assertTrue(AppStart.until(() -> chart.getLineChartData().getLines().size() > 0, 5000));
		// Points from all lines are pooled, so the check does not depend on which line holds
		// systolic and which holds diastolic.
		List<Float> values = new ArrayList<Float>();
		for (Line line : chart.getLineChartData().getLines()) {
			for (PointValue point : line.getValues()) {
				values.add(point.getY());
			}
		}
		assertTrue(String.valueOf(values), values.contains(145f) && values.contains(92f));

		// turned round, the screen is built again from its saved state: one chart, drawn again
		bp.recreate();
		AppStart.idle(300);
		// recreate builds a new instance, which is taken from the application's currentActivity,
		// not from the old reference.
		BpChartActivity turned = (BpChartActivity) BaseApplication.getInstance().currentActivity();
		assertTrue(turned != bp);
		// Exactly one child in the chart container means the rebuild did not add a second chart
		// next to one restored from saved state.
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.bp_chart_content)).getChildCount());
		LineChartView again = (LineChartView) turned.findViewById(R.id.chart);
		assertTrue(AppStart.until(() -> again.getLineChartData().getLines().size() > 0, 5000));
	}
}
