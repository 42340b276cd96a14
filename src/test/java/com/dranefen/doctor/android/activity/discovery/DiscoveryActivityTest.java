/*
 * Checks that the news list shows a first page of ten articles and loads the next page when
 * scrolled to its end.
 */
package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {

	@Test
	public void newsListShowsAPageAndLoadsTheNextAtItsEnd() throws Exception {
		DiscoveryMainActivity tab = Discovery.tab("13800000001");
		DiscoveryActivity news = (DiscoveryActivity) Discovery.tap(tab.findViewById(R.id.discovery_detail_layout));
		ListView list = (ListView) news.findViewById(R.id.discovery_artical_list);
		assertTrue(AppStart.row(list, "慢性肾脏病患者的饮食管理") >= 0);
		// Footer views are subtracted so that only article rows are counted.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		AppStart.shot(news);

		// the doctor scrolls down to the list's end
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		assertTrue(AppStart.row(list, "蛋白尿一定要做肾穿刺吗") >= 0);
		// Eleven rows: the ten from the first page plus the one article the next page brings.
		assertEquals(11, list.getAdapter().getCount() - list.getFooterViewsCount());
	}
}
