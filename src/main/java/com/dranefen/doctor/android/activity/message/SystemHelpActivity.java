package com.dranefen.doctor.android.activity.message;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseWebActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.activity.discovery.ShareActivity;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Case;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 文章阅读：打开即记为已读，并从服务器取回最新热度，返回给列表（"artical"）
 * 标题栏右侧可分享
 */
public class SystemHelpActivity extends BaseWebActivity {

	private ArticltCollection mArtical;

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
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityContext, ShareActivity.class);
				intent.putExtra("artical", mArtical);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("资讯详情");
		mLayoutHeader.setMenuShareIcon();

		// TYPE 为 "ARTICLE" 时 URL 中是整篇文章
		mArtical = (ArticltCollection) getIntent().getSerializableExtra("URL");
		mArtical.setISREAD(true);
		Case.setReadArticleBg(Collections.singletonList(mArtical));
		setArticalResult();
		loadUrl(mArtical.getURL());
		getHeat();
	}

	private void setArticalResult() {
		Intent intent = new Intent();
		intent.putExtra("artical", mArtical);
		setResult(RESULT_OK, intent);
	}

	/**
	 * 阅读后文章热度由服务器更新，取回最新的热度
	 */
	private void getHeat() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected Msg doInBackground(Void... params) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("cID", mArtical.getCID());
				return new ApiModel().GetInfoNewsByCID(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 1) {
					try {
						ArticltCollection artical = new Gson().fromJson(result.msg, ArticltCollection.class);
						mArtical.setHEAT(artical.getHEAT());
						setArticalResult();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onbackClick() {
		// 先返回网页的上一页
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onbackClick();
		}
	}
}
