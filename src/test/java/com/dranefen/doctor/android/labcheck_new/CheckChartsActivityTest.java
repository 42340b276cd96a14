/*
 * Drives a seed patient's lab group to the blood-routine item's charts. It checks that each
 * numeric field shows as a tab and that the seeded readings are plotted as points. The screen is
 * then recreated, as on rotation, to check that the new instance draws its chart again.
 */
package com.dranefen.doctor.android.labcheck_new;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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
public class CheckChartsActivityTest {

	@Test
	public void chartsHaveATabPerNumericFieldDrawnFromTheRecords() throws Exception {
		CheckActivity labs = Labs.group(Labs.overview("杨帆"), R.id.patient_detail_labcheck_layout);
		CheckChartsActivity charts = (CheckChartsActivity) AppStart.tapRow(
				(ListView) labs.findViewById(R.id.check_main_listview), "血常规");
		assertTrue(PatientSteps.shows(charts, "白细胞计数"));
		assertTrue(PatientSteps.shows(charts, "血红蛋白"));
		assertTrue(PatientSteps.shows(charts, "血小板计数"));
		LineChartView chart = (LineChartView) charts.findViewById(R.id.chart);
		// The chart's lines are filled after the screen opens, so the test polls for up to five
		// seconds instead of reading them at once.
		assertTrue(AppStart.until(() -> chart.getLineChartData().getLines().size() > 0, 5000));
		List<Float> values = new ArrayList<Float>();
		for (Line line : chart.getLineChartData().getLines()) {
			for (PointValue point : line.getValues()) {
				values.add(point.getY());
			}
		}
		// The failure message is the full list of plotted Y values, so a miss shows what was
		// drawn.
		assertTrue(String.valueOf(values), values.contains(6.2f) && values.contains(5.8f));

		// turned round, the screen is built again from its saved state and its chart drawn again
		charts.recreate();
		AppStart.idle(300);
		// recreate builds a new instance, so the test takes the current activity from the
		// application instead of the old reference.
		CheckChartsActivity turned = (CheckChartsActivity) BaseApplication.getInstance().currentActivity();
		assertTrue(turned != charts);
		LineChartView again = (LineChartView) turned.findViewById(R.id.chart);
		assertTrue(AppStart.until(() -> again.getLineChartData().getLines().size() > 0, 5000));
	}
}
