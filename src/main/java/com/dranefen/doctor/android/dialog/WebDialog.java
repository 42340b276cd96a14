/*
 * Dialog that shows a web page in an embedded WebView, with one titled button set through init.
 * Before loading, loadUrl checks that the URL is http or https and that a network connection is
 * active. It reports each failure through the matching OnWebDialogErrorListener method and skips
 * the load.
 */
package com.dranefen.doctor.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.R;

/**
 * 显示网页的对话框
 */
public class WebDialog extends BaseDialog {
	private WebView mWebView;
	private OnWebDialogErrorListener mOnWebDialogErrorListener;

	public WebDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.dialog_web);
		mWebView = (WebView) findViewById(R.id.dialog_web_webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL ourselves keeps link navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void init(String title, String btn, DialogInterface.OnClickListener listener) {
		setTitle(title);
		setButton1(btn, listener);
	}

	public void loadUrl(String url) {
		// isNetworkUrl accepts only http and https URLs, so other schemes end at urlError.
		if (!URLUtil.isNetworkUrl(url)) {
			mOnWebDialogErrorListener.urlError();
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Both no active network and a network that is not yet connected count as a network error.
		if (info == null || !info.isConnected()) {
			mOnWebDialogErrorListener.networkError();
			return;
		}
		mWebView.loadUrl(url);
	}

	public void setOnWebDialogErrorListener(OnWebDialogErrorListener listener) {
		mOnWebDialogErrorListener = listener;
	}

	public interface OnWebDialogErrorListener {
		void urlError();

		void networkError();
	}
}
