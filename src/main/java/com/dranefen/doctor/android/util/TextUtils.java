/*
 * Turns a character range of a TextView's current text into a clickable span whose tap calls the
 * listener with that TextView; start and end are indexes into that text.
 */
package com.dranefen.doctor.android.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 文本工具
 */
public class TextUtils {

	/**
	 * 把TextView中start到end之间的文字设为可点击的链接，点击时以该TextView回调listener
	 */
	public static void addHyperlinks(final TextView textView, int start, int end, final View.OnClickListener listener) {
		SpannableString text = new SpannableString(textView.getText());
		text.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				listener.onClick(textView);
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(text);
		// Without LinkMovementMethod, taps never reach a ClickableSpan.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
