/*
 * Drives the discovery tab under Robolectric to follow one article through the app: opening it
 * from the news list into a web page, greying its title once read, collecting it and sharing it.
 * Each test reaches the article through the Discovery helpers, then reads the outcome from views,
 * toasts, the server's own answers or Robolectric shadows. The sharing test installs a package
 * through the shadow package manager between two attempts, so the first share has to fail and the
 * second, reopened from the article's header button, has to succeed.
 */
package com.dranefen.doctor.android.activity.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemHelpActivityTest {

	@Test
	public void readingAnArticleShowsItsPageThenTheListGreysItAndCountsTheRead() throws Exception {
		// Logs in the seed account and lands on the discovery tab; the news list opens from its
		// detail layout.
		DiscoveryMainActivity tab = Discovery.tab("13800000001");
		DiscoveryActivity news = (DiscoveryActivity) Discovery.tap(tab.findViewById(R.id.discovery_detail_layout));
		ListView list = (ListView) news.findViewById(R.id.discovery_artical_list);
		// Before reading, the assert only checks that some row carries the popularity of 36.
		assertTrue(AppStart.row(list, "36人气") >= 0);

		Activity article = Discovery.tapRow(list, "慢性肾脏病患者的饮食管理");
		assertTrue(article instanceof SystemHelpActivity);
		assertEquals("资讯详情", AppStart.text(article.getWindow().getDecorView(), R.id.header_title));
		WebView page = (WebView) article.findViewById(R.id.base_web_webview);
		// The URL comes from the shadow WebView's last load, since no real page is rendered.
		assertEquals("http://www.kidney-app.example/news/501.html", shadowOf(page).getLastLoadedUrl());
		AppStart.idle(500);

		Discovery.back(news, article);
		// Going back has to refresh the list: the same article now shows 37, one more than the 36
		// seen before, and its row is rebuilt through the adapter so its title colour can be read.
		View row = list.getAdapter().getView(AppStart.row(list, "37人气"), null, list);
		// The read mark is the title drawn in the has_read_artical colour.
		assertEquals(news.getResources().getColor(R.color.has_read_artical),
				((TextView) row.findViewById(R.id.discovery_artical_title)).getCurrentTextColor());
	}

	@Test
	public void collectingAnArticleKeepsItInTheDoctorsCollections() throws Exception {
		Discovery.openArticleMenu();
		Discovery.menu("收藏");
		assertEquals("收藏成功", AppStart.toast("收藏成功"));
		// The collection is checked on the server side, by asking for the account's first page of
		// ten collected articles, so a success toast alone cannot pass the test.
		assertTrue(Discovery.phone("13800000001", "GetCollectedArticleListByPage?pageIndex=0&pageSize=10", null)
				.contains("慢性肾脏病患者的饮食管理"));
	}

	@Test
	public void sharingAnArticleToWeChatNeedsItsApp() throws Exception {
		Discovery.openArticleMenu();
		Discovery.menu("分享");
		Activity share = AppStart.next(5000);
		GridView targets = (GridView) share.findViewById(R.id.share_gv);
		// Item 1 is the chat-app target; with its package absent, the app refuses with a toast.
		targets.performItemClick(targets.getChildAt(1), 1, 1);
		assertEquals("未安装微信客户端", AppStart.toast("未安装微信客户端"));

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// Installing the package in the shadow package manager is the only change before the
		// second try, so it alone decides the different outcome.
		shadowOf(BaseApplication.getInstance().getPackageManager()).installPackage(weChat);
		// The current screen is read from BaseApplication.mBaseActivity, which has to be the
		// article again after the share screen closes.
		SystemHelpActivity article = (SystemHelpActivity) BaseApplication.getInstance().mBaseActivity;
		article.findViewById(R.id.header_right_btn).performClick();
		Discovery.menu("分享");
		share = AppStart.next(5000);
		targets = (GridView) share.findViewById(R.id.share_gv);
		// Item 2 is checked by its label first, so the click below is known to hit the 朋友圈 target.
		assertEquals("朋友圈", AppStart.text(targets.getChildAt(2), R.id.share_name));
		targets.performItemClick(targets.getChildAt(2), 2, 2);
		assertEquals("分享成功", AppStart.toast("分享成功"));
	}
}
