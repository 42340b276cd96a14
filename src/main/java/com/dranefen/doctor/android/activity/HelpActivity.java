/*
 * Web page showing the app's help document, with toasts for URL and network errors reported by
 * BaseWebActivity. The back action first steps back through the WebView's page history and leaves
 * the activity only when there is no earlier page.
 */
package com.dranefen.doctor.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dranefen.doctor.android.BaseWebActivity;
import com.dranefen.doctor.android.MyToast;

/**
 * 使用帮助
 * @ClassName HelpActivity
 */
public class HelpActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initEvents() {
		super.initEvents();
		
		setOnWebViewErrorListener(new OnWebViewErrorListener() {
			@Override
			public void urlError() {
				MyToast.showCustomToast("url错误");
			}
			@Override
			public void networkError() {
				MyToast.showCustomToast("无法连接到网络");
			}
		});
	}
	
	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("使用帮助");
		mLayoutHeader.setBackArrow();
		
		loadUrl("http://www.kidney-app.example/faq-app-doc.html");
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onbackClick() {
		// Back moves one page back inside the help site, and leaves the screen only from the first
		// loaded page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onbackClick();
		}
	}

}
