/*
 * Opens one of three web pages in the inherited WebView, chosen by the "TYPE" extra, and shows URL
 * or network errors as toasts. "score_market" and "score_limits" load points pages for
 * mApplication.mCurrentUser's ID. Any other non-null type loads the analysis page for the patient
 * ID passed as "uid".
 */
package com.dranefen.doctor.android.activity.patient;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.dranefen.doctor.android.BaseWebActivity;
import com.dranefen.doctor.android.MyToast;

public class MedicalResultAnalysisActivity extends BaseWebActivity
{
    private String mTypeString = "";        // 页面类型，

    private String userId;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
	protected void initEvents() {
		super.initEvents();

		setOnWebViewErrorListener(new OnWebViewErrorListener() {

			@Override
			public void urlError() {
				MyToast.showCustomErrorToast("url错误");
			}

			@Override
			public void networkError() {
				MyToast.showCustomErrorToast("无法连接到网络");
			}
		});
	}

    @Override
    protected void init()
    {
        super.init();
        mLayoutHeader.setBackArrow();
        
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images from the network are blocked for pages in this WebView.
		mWebView.getSettings().setBlockNetworkImage(true);
		
        userId = getIntent().getStringExtra("uid");
        mTypeString = getIntent().getStringExtra("TYPE");

        // With no "TYPE" extra, no title is set and no page is loaded.
        if (mTypeString != null){
			if (mTypeString.equals("score_market")) {
				mLayoutHeader.setHeaderTitle("积分商城");
				loadUrl("http://portal.example:" + String.valueOf(8080) + "/Home/ShowPointStore?userID=" + mApplication.mCurrentUser.getUSERID());
				// Each URL is also written to the error log, tagged with the page's title.
				Log.e("积分商城:","http://portal.example:" + String.valueOf(8080) + "/Home/ShowPointStore?userID=" + mApplication.mCurrentUser.getUSERID());
			}else if(mTypeString.equals("score_limits")){
			    mLayoutHeader.setHeaderTitle("积分特权");
			    loadUrl("http://portal.example:" + String.valueOf(8080) + "/Home/ShowPointPrivilege?userID=" + mApplication.mCurrentUser.getUSERID());
			    Log.e("积分特权:","http://portal.example:" + String.valueOf(8080) + "/Home/ShowPointPrivilege?userID=" + mApplication.mCurrentUser.getUSERID());
			}else{
				// Any unrecognised type falls through to the analysis page, which uses the "uid"
				// extra rather than the current user's ID.
				mLayoutHeader.setHeaderTitle("智能诊疗分析");
				loadUrl("http://portal.example:" + String.valueOf(8080) + "/Home/IntelligentTreatment?patientID=" + userId);
				Log.e("智能诊疗分析：", "http://portal.example:" + String.valueOf(8080) + "/Home/IntelligentTreatment?patientID=" + userId);
			}
		}
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onbackClick() {
		// The header's back button steps through the WebView's history first and leaves the screen
		// only once there is no earlier page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onbackClick();
		}
	}
}
