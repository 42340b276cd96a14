/*
 * Tests the community tab's header menu and its conversation list. The menu's code item shows a
 * popup whose bitmap is decoded with ZXing to prove it encodes the doctor's id, 101. Other items
 * open the add hub and the scanner, where a typed id leads to that doctor's card. A pushed group
 * message then makes the group appear in the list, which was empty before, and the row opens the
 * group's chat.
 */
package com.dranefen.doctor.android.activity.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ScanCode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityMainActivityTest {

	@Test
	public void headerMenuSharesMyCodeOpensTheAddHubAndScansADoctor() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.community_main_empty).getVisibility());

		tab.findViewById(R.id.layout_header).findViewById(R.id.header_right_btn).performClick();
		AppStart.menu("我的二维码");
		View code = org.robolectric.Shadows.shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView();
		assertEquals("王建国医生的二维码", ((TextView) code.findViewById(R.id.pop_share_title)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.pop_barcode_img)).getDrawable()).getBitmap();
		// One int per pixel, width times height slots, is the layout RGBLuminanceSource takes.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// HybridBinarizer turns the luminance into black and white for QRCodeReader, and the
		// decoded text must be the doctor's id.
		assertEquals("101", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

		tab.findViewById(R.id.header_right_btn).performClick();
		assertTrue(AppStart.menu("添加好友/讨论组") instanceof AddFriendOrGroupActivity);

		tab.findViewById(R.id.header_right_btn).performClick();
		Activity scan = AppStart.menu("扫一扫");
		assertTrue(scan instanceof ScanCode);
		// The code is typed as text into the scanner's first EditText, and no camera image is
		// used.
		AppStart.first(scan.getWindow().getDecorView(), EditText.class).setText("104");
		AppStart.findText(scan.getWindow().getDecorView(), "识别").performClick();
		// Steps.back returns from the scanner to the tab before the card opened by the scan is
		// collected.
		Steps.back(tab, scan);
		Activity card = AppStart.next(5000);
		assertTrue(String.valueOf(card), card instanceof DoctorDetailActivity);
		assertTrue(AppStart.findText(card.getWindow().getDecorView(), "刘洋") != null);
	}

	@Test
	public void conversationListShowsAGroupThatSpokeAndOpensIt() throws Exception {
		CommunityMainActivity tab = Steps.tab("13800000001");
		// A group message pushed to 101 for TID 402 is what puts the group into the conversation
		// list.
		AppStart.push("{\"Data\":{\"MID\":\"950\",\"MTYPE\":13,\"MFROM\":\"103\",\"MTO\":\"101\",\"TID\":\"402\","
				+ "\"MCONTENT\":\"内瘘术后第几天可以使用？\",\"FROMUSERNAME\":\"张伟\",\"FROMPIC\":\"\",\"CDATE\":1734163200}}");
		android.widget.ListView list = Steps.list(tab, R.id.community_main_list);
		assertTrue(Steps.row(list, "透析通路交流") >= 0);
		assertEquals(View.GONE, tab.findViewById(R.id.community_main_empty).getVisibility());
		Activity chat = Steps.tapRow(list, "透析通路交流");
		assertTrue(String.valueOf(chat), chat instanceof com.dranefen.doctor.android.activity.message.ChatForGroupActivity);
		// The chat header shows the group name followed by its member count in brackets.
		assertEquals("透析通路交流(2)", AppStart.text(chat, R.id.header_title));
	}
}
