/*
 * Web screen that shows an acute kidney injury differential-diagnosis tool page. It shows toasts
 * for URL and network errors, loads the page during init, and makes back step through the web
 * view's history before leaving the screen.
 */
package com.dranefen.doctor.android.activity.tool;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dranefen.doctor.android.BaseWebActivity;
import com.dranefen.doctor.android.MyToast;

/**
 * 评估工具
 * 
 */
public class PGGJActivity extends BaseWebActivity {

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
		
		mLayoutHeader.setHeaderTitle("急性肾损伤鉴别诊断");
		mLayoutHeader.setBackArrow();

		// The page is loaded once during init; load failures are reported through the listener
		// registered in initEvents.
		loadUrl("http://www.medtool.example:" + String.valueOf(8080) + "/home/AKIDignosisTool");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回时网页可后退则后退
	 */
	@Override
	protected void onbackClick() {
		// Back steps through the web pages first and leaves the screen only when there is no
		// earlier page.
		if (mWebView.canGoBack()) mWebView.goBack();
		else {
			super.onbackClick();
		}
	}

	
}
