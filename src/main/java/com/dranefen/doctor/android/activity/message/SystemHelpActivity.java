/*
 * Shows an article, passed as a serialized object under the "URL" extra, in the web view and marks
 * it read. It keeps the activity result set to that article under "artical", so the calling list
 * can update its row. init loads the page and starts getHeat, which copies the server's latest
 * heat into the article and resets the result. The header menu offers collect, only when the
 * article allows it, and share. Back first steps through the web view's history.
 */
package com.dranefen.doctor.android.activity.message;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章阅读：打开即记为已读，并从服务器取回最新热度，返回给列表（"artical"）
 * 标题栏右侧菜单可收藏、分享
 */
public class SystemHelpActivity extends BaseWebActivity {

	/**
	 * The single article object that init, the menu, collect and getHeat all read. It is changed
	 * in place (read flag, heat) and returned as the result.
	 */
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
		// 标题栏右侧菜单：收藏（文章可收藏时）、分享
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is rebuilt on every tap, so whether "collect" appears follows the
				// article's current flag.
				PopupMenu menu = new PopupMenu(mActivityContext, v);
				if (mArtical.getCANBECOLLECTED()) {
					menu.getMenu().add("收藏");
				}
				menu.getMenu().add("分享");
				menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// Items are told apart by title, so any item not titled "collect", which
						// here means share, opens ShareActivity with the article.
						if ("收藏".equals(item.getTitle())) {
							collect();
						} else {
							Intent intent = new Intent(mActivityContext, ShareActivity.class);
							intent.putExtra("artical", mArtical);
							startActivity(intent);
						}
						return true;
					}
				});
				menu.show();
			}
		});
	}

	/**
	 * 收藏文章，之后在"我的收藏"中显示
	 */
	private void collect() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected Msg doInBackground(Void... params) {
				JSONObject data = new JSONObject();
				try {
					// Request body is {"DATA":{"CID":<id>}}. If building it throws, the request is
					// still sent with whatever data holds by then.
					data.put("DATA", new JSONObject().put("CID", mArtical.getCID()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return new ApiModel().CollectArticle(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Status 1 means success; any other status shows the server's message text.
				if (result.status == 1) {
					MyToast.showCustomToast("收藏成功");
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}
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
		// Wrapped in a one-element list because setReadArticleBg works on lists.
		Case.setReadArticleBg(Collections.singletonList(mArtical));
		// The result is set before the page loads, so the list gets the read flag even if the user
		// leaves right away. getHeat sets it again later with the new heat.
		setArticalResult();
		loadUrl(mArtical.getURL());
		getHeat();
	}

	private void setArticalResult() {
		Intent intent = new Intent();
		intent.putExtra("artical", mArtical);
		// Only the last setResult before finish reaches the caller, so each update must resend the
		// whole article.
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
				// This call takes a string map with key "cID", unlike the JSON body built in
				// collect.
				data.put("cID", mArtical.getCID());
				return new ApiModel().GetInfoNewsByCID(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 1) {
					try {
						// Only HEAT is copied from the server's copy. A parse failure is caught
						// and printed, leaving the old heat and result in place.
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
