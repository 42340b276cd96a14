/*
 * Exercises the doctor's profile tab: the header fields and verification badge, and a
 * pull-to-refresh that picks up a change made on the server. It also covers avatar replacement
 * from the gallery and the camera, the QR code for the doctor's id, sharing to WeChat with and
 * without the app installed, and logging out. Each test opens the tab through MeTab.open for a
 * seeded account. It then reads both screen state and server state, the latter through
 * MeTab.server with the account's phone and password.
 */
package com.dranefen.doctor.android.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.Device;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.WelcomeActivity;
import com.dranefen.doctor.android.activity.login.LoginActivity;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.LocalCache;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	@Test
	public void profileShowsNameTitleBadgeAndPullRefreshesIt() throws Exception {
		UserCenterActivity me = MeTab.open("13800000004");
		assertEquals("刘洋", AppStart.text(me, R.id.user_name));
		assertEquals("住院医师", AppStart.text(me, R.id.user_info));
		assertEquals("未认证", MeTab.headerRight(me).getText().toString());

		// the office approves the doctor on the server; a pull shows it
		MeTab.call("13800000004", "123456", "UpdateUserBasicInfo", "{\"Data\":{\"AUTHSTATE\":1}}");
		// The pull on the refresh frame makes the tab fetch the user again. The badge is polled
		// because the answer arrives asynchronously.
		AppStart.pull(me.findViewById(R.id.load_more_list_view_ptr_frame));
		assertTrue(AppStart.until(() -> "已认证".equals(MeTab.headerRight(me).getText().toString()), 5000));
		AppStart.shot(me);
	}

	@Test
	public void avatarFromGalleryAndCameraIsUploadedSavedAndShown() throws Exception {
		UserCenterActivity me = MeTab.open("13800000001");
		ImageView avatar = (ImageView) me.findViewById(R.id.user_avatar);
		// a pick given up uploads nothing
		MeTab.photoFrom(me, R.id.user_avatar, 0);
		// Answering the chooser's started intent with RESULT_CANCELED and no data is how a
		// backed-out pick reaches the screen. After a short idle, no progress dialog may be
		// showing, which shows that no upload began.
		shadowOf(me).receiveResult(shadowOf(me).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		AppStart.idle(200);
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

		MeTab.photoFrom(me, R.id.user_avatar, 0);
		Device.gallery(me, Device.photo(new File(me.getCacheDir(), "me.jpg"), Color.BLUE));
		MeTab.crop(me);
		// Blue on the avatar shows that the cropped gallery picture reached the view. MeTab.shows
		// compares the view's pixels with the given colour.
		assertTrue(AppStart.until(() -> MeTab.shows(avatar, Color.BLUE), 5000));
		// mCurrentUser is the in-memory logged-in user. Its PIC after the upload is compared with
		// the server's PIC, so both must name the same picture.
		String fromGallery = BaseApplication.getInstance().mCurrentUser.getPIC();
		assertEquals(fromGallery, MeTab.server("13800000001", "123456").get("PIC").getAsString());

		// Index 1 of the same chooser is the camera. The green frame tells this picture apart from
		// the earlier blue one, and the server's PIC must change to a new name.
		MeTab.photoFrom(me, R.id.user_avatar, 1);
		Device.camera(me, Color.GREEN);
		MeTab.crop(me);
		assertTrue(AppStart.until(() -> MeTab.shows(avatar, Color.GREEN), 5000));
		String fromCamera = MeTab.server("13800000001", "123456").get("PIC").getAsString();
		assertTrue(!fromCamera.equals(fromGallery));
		// the saved user holds the new picture, kept on the device under its server name
		assertTrue(FileUtils.readTxtFile(me, "101").contains("\"PIC\":\"" + fromCamera + "\""));
		assertTrue(new File(BaseApplication.getInstance().PATH_FILE + fromCamera).exists());
		AppStart.shot(me);
	}

	@Test
	public void myCodeShowsTheDoctorsIdAsAQrCode() throws Exception {
		// AppStart.tap returns the screen that the tap started, which here must be the code
		// screen.
		Activity code = AppStart.tap(MeTab.open("13800000001").findViewById(R.id.user_code));
		assertTrue(code instanceof UserCodeActivity);
		assertEquals("101", AppStart.text(code, R.id.usercode_text));
		// The image is read back as a bitmap, and its ARGB pixels are fed to ZXing's QR reader.
		// Decoding to 101 proves the code holds the doctor's id, the same text shown beside it.
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.usercode_image)).getDrawable()).getBitmap();
		// The array holds one int per pixel, row by row, with the width as the stride; a 200 by
		// 200 code gives 40000 entries.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("101", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
	}

	@Test
	public void appIsSharedToWeChatWhenWeChatIsInstalled() throws Exception {
		UserCenterActivity me = MeTab.open("13800000001");
		me.findViewById(R.id.user_share_layout).performClick();
		// AppStart.dialog taps the named choice in the open dialog. With no WeChat package
		// installed, the app answers with a toast instead of sharing.
		AppStart.dialog("微信好友");
		assertEquals("您未安装微信客户端", AppStart.toast());

		// Once a package named com.tencent.mm is registered with Robolectric's package manager,
		// the same share through the moments choice reports success.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(me.getPackageManager()).installPackage(weChat);
		me.findViewById(R.id.user_share_layout).performClick();
		AppStart.dialog("朋友圈");
		assertEquals("分享成功", AppStart.toast());
	}

	@Test
	public void logOutAsksThenOpensLoginWithoutTheSavedUser() throws Exception {
		UserCenterActivity me = MeTab.open("13800000001");
		File saved = new File(BaseApplication.getInstance().PATH_FILE + "101");
		assertTrue(saved.exists());
		me.findViewById(R.id.user_logout_btn).performClick();
		AppStart.dialog("取消");
		// Cancelling must start nothing, so AppStart.next, given a short 300 ms wait, has to come
		// back with null.
		assertEquals(null, AppStart.next(300));

		me.findViewById(R.id.user_logout_btn).performClick();
		AppStart.dialog("确定");
		// Confirming removes the user file named by the id and empties the cached userId. The
		// restart below then goes from the welcome screen straight to login.
		Activity login = AppStart.next(3000);
		assertTrue(login instanceof LoginActivity);
		assertTrue(!saved.exists());
		assertEquals("", new LocalCache(me).getString("userId"));
		// the next start begins at the login screen
		assertTrue(AppStart.restart() instanceof WelcomeActivity);
		assertTrue(AppStart.next(3000) instanceof LoginActivity);
	}
}
