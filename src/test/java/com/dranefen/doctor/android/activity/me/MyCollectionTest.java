/*
 * Tests the collections list in the profile tab for an account with eleven collected articles: a
 * first page of ten, loading the rest by a swipe, searching, opening a row, and the long-press
 * menu for deleting and sharing. open logs in and waits for the first ten rows, rows counts
 * adapter items without footers, and longPress opens a row's menu and taps one of its items.
 * Checks on the list poll with AppStart.until, because the list fills only after the server
 * answers.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.message.SystemHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

	private MyCollection mScreen;
	private ListView mList;

	/** 张伟 (eleven articles collected) opens 我的收藏; the first page of ten shows. */
	private void open() throws Exception {
		mScreen = (MyCollection) AppStart.tapRow(MeTab.open("13800000003"), "我的收藏");
		mList = (ListView) mScreen.findViewById(android.R.id.list);
		assertTrue(AppStart.until(() -> rows() == 10, 5000));
	}

	/** The article rows the list holds (its adapter, without the load-more footer). */
	private int rows() {
		// The adapter's count includes the load-more footer, so the footer is subtracted; before
		// an adapter is set, the count is 0.
		return mList.getAdapter() == null ? 0 : mList.getAdapter().getCount() - mList.getFooterViewsCount();
	}

	/** Long-presses the row at this position and taps the popup's item (转发, 删除). */
	private void longPress(int position, int item) throws Exception {
		// getChildAt takes an index among the children shown, which matches the adapter position
		// only while the list is at its top.
		mList.getOnItemLongClickListener().onItemLongClick(mList, mList.getChildAt(position), position, position);
		// The menu is found as the application's latest popup window, and its item is clicked by
		// id.
		shadowOf(mScreen.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		AppStart.idle(100);
	}

	@Test
	public void collectionsPageAndSearchAndARowOpensItsArticle() throws Exception {
		open();
		assertTrue(AppStart.findText(mList, "慢性肾脏病患者的饮食管理") != null);
		AppStart.shot(mScreen);
		MeTab.swipeUp(mList);
		// The swipe loads the second page, bringing the rows to eleven, so the eleventh item is
		// the last collected article.
		assertTrue(AppStart.until(() -> rows() == 11, 5000));
		assertTrue(mList.getAdapter().getItem(10).toString().contains("蛋白尿一定要做肾穿刺吗"));

		EditText search = (EditText) mScreen.findViewById(R.id.searchbar_edit);
		search.setText("透析");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search narrows the list to the two collected articles that match the keyword.
		assertTrue(AppStart.until(() -> rows() == 2, 5000));
		assertTrue(AppStart.findText(mList, "腹膜透析导管的日常护理") != null);

		mList.performItemClick(mList.getChildAt(1), 1, 1);
		SystemHelpActivity article = (SystemHelpActivity) AppStart.next(3000);
		assertEquals("http://www.kidney-app.example/news/504.html",
				shadowOf((WebView) article.findViewById(R.id.base_web_webview)).getLastLoadedUrl());
	}

	@Test
	public void aRowIsRemovedOrSharedFromItsMenu() throws Exception {
		open();
		longPress(0, R.id.txt_delete);
		assertTrue(AppStart.until(() -> mList.getAdapter().getItem(0).toString().contains("IgA肾病诊疗进展"), 5000));
		// Deleting the first row leaves ten, and the next article moves to the top.
		assertEquals(10, rows());
		// A page size of 20 fetches every collection at once, so ten on the server means the
		// deletion was sent and not only shown.
		assertEquals(10, MeTab.call("13800000003", "123456", "GetCollectedArticleListByPage?pageIndex=0&pageSize=20", null)
				.getAsJsonArray().size());

		longPress(0, R.id.txt_forsardto);
		AppStart.dialog("分享给微信好友");
		assertEquals("未安装微信客户端", AppStart.toast("未安装微信客户端"));
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(mScreen.getPackageManager()).installPackage(weChat);
		// After the package is installed, the same menu item now shares successfully.
		longPress(0, R.id.txt_forsardto);
		AppStart.dialog("分享到微信朋友圈");
		assertEquals("分享成功", AppStart.toast("分享成功"));
	}
}
