/*
 * Tests that the agreement words in the first registration step's note are a clickable span that
 * opens the agreement dialog. The span is taken from the note's ClickableSpans and its covered
 * text is checked. Its onClick then opens a dialog whose WebView loads the agreement page, and
 * tapping the confirm text closes it.
 */
package com.dranefen.doctor.android.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranefen.doctor.android.AppStart;
import com.dranefen.doctor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StepTelTest {

	@Test
	public void theAgreementOpensFromItsWordsOnTheFirstStep() throws Exception {
		Activity register = StepBasicInfoTest.openRegistration();
		TextView note = (TextView) register.findViewById(R.id.note);
		Spanned text = (Spanned) note.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The first ClickableSpan's start and end offsets cut out the linked words, which must be
		// the agreement title in book-title marks.
		assertEquals("《用户服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

		links[0].onClick(note);
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.dialog_generic_title)).getText().toString());
		WebView page = (WebView) agreement.findViewById(R.id.dialog_web_webview);
		// Robolectric's WebView shadow records the last URL passed to it, which is how the loaded
		// page is checked without rendering.
		assertEquals("http://www.doctor-app.example/agreement-app.html", shadowOf(page).getLastLoadedUrl());

		AppStart.findText(agreement.getWindow().getDecorView(), "确认").performClick();
		// Tapping the confirm text must dismiss the dialog.
		assertFalse(agreement.isShowing());
	}
}
