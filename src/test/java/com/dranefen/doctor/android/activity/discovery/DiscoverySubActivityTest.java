/*
 * Opens each of the news screen's three categories in turn and checks its title and article count.
 * The first two screens are finished before the next one opens. The third stays open, and a
 * keyword search is run on it.
 */
package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverySubActivityTest {

	/**
	 * Counts article rows only, leaving out the list's footer views.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void eachCategoryListsItsArticlesAndSearchesByKeyword() throws Exception {
		DiscoveryMainActivity tab = Discovery.tab("13800000001");
		DiscoveryActivity news = (DiscoveryActivity) Discovery.tap(tab.findViewById(R.id.discovery_detail_layout));

		DiscoverySubActivity qa = (DiscoverySubActivity) Discovery.tap(news.findViewById(R.id.discovery_qa));
		// The category screen's list uses the platform id android.R.id.list, not an app id.
		ListView list = (ListView) qa.findViewById(android.R.id.list);
		assertEquals("经典问答", AppStart.text(qa.getWindow().getDecorView(), R.id.header_title));
		assertTrue(AppStart.row(list, "蛋白尿一定要做肾穿刺吗") >= 0);
		assertEquals(1, rows(list));
		qa.finish();

		DiscoverySubActivity cases = (DiscoverySubActivity) Discovery.tap(news.findViewById(R.id.discovery_medical));
		list = (ListView) cases.findViewById(android.R.id.list);
		assertEquals("病例库", AppStart.text(cases.getWindow().getDecorView(), R.id.header_title));
		assertTrue(AppStart.row(list, "IgA肾病诊疗进展") >= 0);
		assertEquals(1, rows(list));
		cases.finish();

		DiscoverySubActivity progress = (DiscoverySubActivity) Discovery.tap(news.findViewById(R.id.discovery_news));
		// A new local is used here because the lambda below needs an effectively final list.
		ListView progressList = (ListView) progress.findViewById(android.R.id.list);
		assertEquals("新进展", AppStart.text(progress.getWindow().getDecorView(), R.id.header_title));
		assertTrue(AppStart.row(progressList, "慢性肾脏病患者的饮食管理") >= 0);
		assertEquals(9, rows(progressList));

		EditText search = (EditText) progress.findViewById(R.id.searchbar_edit);
		search.setText("透析");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search result replaces the nine rows; this polls for up to 5 s until exactly two
		// remain.
		assertTrue(AppStart.until(() -> rows(progressList) == 2, 5000));
		assertTrue(AppStart.row(progressList, "腹膜透析导管的日常护理") >= 0);
		assertTrue(AppStart.row(progressList, "血液透析患者的血压控制") >= 0);
		AppStart.shot(progress);
	}
}
