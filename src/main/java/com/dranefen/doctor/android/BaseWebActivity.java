package com.dranefen.doctor.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示网页的界面基类：网址错误或无网络时回调OnWebViewErrorListener
 */
public class BaseWebActivity extends BaseActivity {

	protected WebView mWebView;
	private OnWebViewErrorListener mOnWebViewErrorListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first so the WebView is in the hierarchy before the base onCreate
		// runs.
		setContentView(R.layout.activity_base_web);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		mWebView = (WebView) findViewById(R.id.base_web_webview);
	}

	@Override
	protected void init() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links keep loading inside this WebView instead of opening another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载完成后再加载网络图片
				view.getSettings().setBlockNetworkImage(false);
			}
		});
	}

	/**
	 * Set the error listener before calling this, since either check can call it.
	 */
	protected void loadUrl(String url) {
		// Only http and https URLs are loaded; anything else goes to urlError().
		if (!URLUtil.isNetworkUrl(url)) {
			mOnWebViewErrorListener.urlError();
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means no active network and counts as offline, like a network that is not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			mOnWebViewErrorListener.networkError();
			return;
		}
		mWebView.loadUrl(url);
	}

	protected void setOnWebViewErrorListener(OnWebViewErrorListener listener) {
		mOnWebViewErrorListener = listener;
	}

	public interface OnWebViewErrorListener {
		void urlError();

		void networkError();
	}
}
