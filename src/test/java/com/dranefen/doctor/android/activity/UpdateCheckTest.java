/*
 * Robolectric tests of the app's update check. The first lowers the installed versionCode to 0,
 * then answers the prompt at login and again from the about screen; each time a request must reach
 * the DownloadManager shadow. The second leaves the version alone. After login it expects the
 * user-info fetch, and from the about screen the no-new-version toast.
 */
package com.dranefen.doctor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.activity.maintabs.MainTabActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * findText matches the whole text, so this must equal the dialog's text exactly.
	 */
	private static final String ASK = "找到新版本1.0，下载吗？\n更新信息：首个版本";

	/** Waits for a dialog that shows this text and taps its button with this word. */
	private static void answer(String text, String word) throws Exception {
		// isShowing rules out a latest dialog that has already closed, and the text check makes
		// sure it is the update prompt.
		assertTrue(AppStart.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& AppStart.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 5000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// findText gives null when no view shows the word, so a missing button fails here with a
		// NullPointerException.
		AppStart.findText(dialog.getWindow().getDecorView(), word).performClick();
		assertTrue(!dialog.isShowing());
	}

	/** The download the app handed to the system's DownloadManager, in the order they were asked for. */
	private static ShadowDownloadManager.ShadowRequest download(int n) {
		DownloadManager manager = (DownloadManager) BaseApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly n + 1 requests must exist, so download(0) only passes until the second request
		// is queued.
		assertEquals(n + 1, shadowOf(manager).getRequestCount());
		return shadowOf(shadowOf(manager).getRequest(n));
	}

	@Test
	public void aNewerVersionAsksAtStartAndFromAboutThenGoesToTheDownloadManager() throws Exception {
		// the phone has an older build of the app, and its download manager on
		PackageManager pm = BaseApplication.getInstance().getPackageManager();
		// This edits the app's own package info, so the check sees the installed build as version
		// 0.
		shadowOf(pm).getInternalMutablePackageInfo(BaseApplication.getInstance().getPackageName()).versionCode = 0;
		PackageInfo downloads = new PackageInfo();
		downloads.packageName = "com.android.providers.downloads";
		shadowOf(pm).installPackage(downloads);

		// The check runs as the app starts, so its prompt is answered before any tab is touched.
		MainTabActivity main = AppStart.logIn("13800000001");
		answer(ASK, "确认");
		assertEquals("开始下载", AppStart.toast("开始下载"));
		assertEquals("http://updates.example:8080/api/fileapi/getnewversion?isAndroid=true&isPatient=false",
				download(0).getUri().toString());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Kidney-Doctor.apk").getPath(),
				download(0).getDestination().getPath());
		assertEquals("正在下载掌上肾医新版本", download(0).getTitle().toString());

		// Positions start at 0, so 4 is the fifth tab.
		Activity about = AppStart.tapRow(AppStart.tab(main, 4), "关于");
		AppStart.tapRow(about, "检查新版本");
		answer(ASK, "确认");
		assertEquals("开始下载", AppStart.toast("开始下载"));
		assertEquals("http://www.kidney-app.example:8080/api/fileapi/getnewversion?isAndroid=true&isPatient=false",
				download(1).getUri().toString());
	}

	@Test
	public void theSameVersionGoesOnAtStartAndAboutSaysThereIsNoNewOne() throws Exception {
		// Only log entries added after this point are searched, so the matching line must come
		// from this login.
		int since = AppStart.server().log().size();
		MainTabActivity main = AppStart.logIn("13800000001");
		// the start asks nothing and goes on to its verification check
		assertTrue(AppStart.until(() -> {
			List<String> log = AppStart.server().log();
			return log.subList(since, log.size()).contains("GET /api/UserInfoAPI/GetCurrentUserInfo -> 200");
		}, 5000));

		Activity about = AppStart.tapRow(AppStart.tab(main, 4), "关于");
		AppStart.tapRow(about, "检查新版本");
		assertEquals("没有新版本", AppStart.toast("没有新版本"));
	}
}
