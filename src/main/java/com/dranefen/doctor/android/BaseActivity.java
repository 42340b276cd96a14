/*
 * Base screen that registers itself with BaseApplication, wires the header back button and lays a
 * full-screen layer over the content for loading and error masks, then hands control to the
 * subclass hooks. onCreate reads the content view that is already set, so a subclass that sets its
 * layout later gets no header wiring, and its masks' layer sits under that later content. On
 * destroy it leaves the activity stack and, if it was the application's mBaseActivity, passes that
 * role to the activity now on top. It also keeps one reusable ProgressDialog and a few small
 * conversion and validation helpers.
 */
package com.dranefen.doctor.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.view.HeaderLayout;

import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * 界面基类：子类先setContentView再调用super.onCreate，随后依次执行initViews、initEvents、init
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Read at field initialization, which works because BaseApplication stores its instance in its
	 * constructor, before any activity exists.
	 */
	protected BaseApplication mApplication = BaseApplication.getInstance();
	protected Context mActivityContext = this;
	protected HeaderLayout mLayoutHeader;
	protected RelativeLayout mLayoutRoot;
	protected RelativeLayout mLayoutLoadingRoot;// 加载、出错遮罩的容器
	protected int mScreenWidth;
	protected float mDensity;

	private ProgressDialog mProgressDialog;
	private View mLoadingMask;
	private View mLoadingErrorMask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The newest created screen becomes mBaseActivity, so code going through the application
		// reaches the latest screen.
		mApplication.mBaseActivity = this;
		mApplication.addActivity(this);

		// Depth-first search of the content tree; only the first HeaderLayout found gets the
		// back-button listener, and no header simply means no listener.
		mLayoutHeader = findHeader(findViewById(android.R.id.content));
		if (mLayoutHeader != null) {
			mLayoutHeader.getLeftBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onbackClick();
				}
			});
		}
		DisplayMetrics metric = getResources().getDisplayMetrics();
		mScreenWidth = metric.widthPixels;
		mDensity = metric.density;
		// Added after the subclass layout, so the mask layer is the last child of the content
		// frame and draws above the page.
		attachLoadingRoot();

		// The hooks run only after the header, screen metrics and mask layer are ready, so they
		// may use any of them.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		mApplication.removeActivity(this);
		// Only hand the role on when this screen still holds it; a screen opened later may already
		// have taken it.
		if (mApplication.mBaseActivity == this) {
			// 提示框改用下面一层的界面
			Activity below = mApplication.currentActivity();
			// The top of the stack may be null or an activity not derived from this class, and
			// then mBaseActivity becomes null.
			mApplication.mBaseActivity = below instanceof BaseActivity ? (BaseActivity) below : null;
		}
		super.onDestroy();
	}

	/** 查找界面中的标题栏 */
	private HeaderLayout findHeader(View view) {
		if (view instanceof HeaderLayout) {
			return (HeaderLayout) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order and the first match in any subtree wins.
			for (int i = 0; i < group.getChildCount(); i++) {
				HeaderLayout header = findHeader(group.getChildAt(i));
				if (header != null) {
					return header;
				}
			}
		}
		return null;
	}

	/** 遮罩容器铺在界面内容之上 */
	private void attachLoadingRoot() {
		if (mLayoutLoadingRoot == null) {
			mLayoutLoadingRoot = new RelativeLayout(this);
		}
		// The parent check keeps a repeated call from adding the same layer twice, which would
		// throw.
		if (mLayoutLoadingRoot.getParent() == null) {
			((ViewGroup) findViewById(android.R.id.content)).addView(mLayoutLoadingRoot,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	protected void initViews() {
	}

	protected void initEvents() {
	}

	protected void init() {
	}

	/** 标题栏返回按钮 */
	protected void onbackClick() {
		finish();
	}

	protected void putAsyncTask(AsyncTask<Void, Void, Msg> asyncTask) {
		// Every call makes a new cached thread pool, so tasks never share a queue and each runs at
		// once.
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	// ---------------------------进度对话框---------------------------
	public void startProgressDialog() {
		startProgressDialog("正在加载...");
	}

	public void startProgressDialog(String msg) {
		startProgressDialog(msg, true);
	}

	public void startProgressDialog(String msg, boolean cancelable) {
		// One dialog is reused per screen; later calls only change its text and cancel mode, and
		// show it again if hidden.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		// Touching outside never closes it, even when cancelable lets the back key do so.
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	// ---------------------------加载遮罩---------------------------
	/**
	 * 显示加载遮罩
	 * 
	 * @param text 提示文字
	 * @param isTransparent true 透明(可见下方内容)，false 不透明盖住页面
	 */
	public void showLoadingMask(String text, boolean isTransparent) {
		// Any earlier loading mask is removed first, so at most one is shown; an error mask
		// already shown stays in place.
		hideLoadingMask();
		attachLoadingRoot();
		mLoadingMask = LayoutInflater.from(this).inflate(R.layout.common_loading_mask, mLayoutLoadingRoot, false);
		// A transparent mask lets the page show through; otherwise the main background color hides
		// it.
		mLoadingMask.setBackgroundColor(getResources().getColor(isTransparent ? R.color.transparent : R.color.main_bg));
		((TextView) mLoadingMask.findViewById(R.id.loading_mask_text)).setText(text);
		mLayoutLoadingRoot.addView(mLoadingMask);
	}

	public void hideLoadingMask() {
		if (mLoadingMask != null) {
			mLayoutLoadingRoot.removeView(mLoadingMask);
			mLoadingMask = null;
		}
	}

	/**
	 * 显示加载出错遮罩，返回遮罩以便设置点击重新加载
	 */
	public View showLoadingErrorMask(String text) {
		// Both masks are cleared first, so the error mask is the only one shown.
		hideLoadingMask();
		hideLoadingErrorMask();
		attachLoadingRoot();
		mLoadingErrorMask = LayoutInflater.from(this).inflate(R.layout.common_loading_error_mask, mLayoutLoadingRoot,
				false);
		((TextView) mLoadingErrorMask.findViewById(R.id.loading_error_text)).setText(text);
		mLayoutLoadingRoot.addView(mLoadingErrorMask);
		return mLoadingErrorMask;
	}

	public void hideLoadingErrorMask() {
		if (mLoadingErrorMask != null) {
			mLayoutLoadingRoot.removeView(mLoadingErrorMask);
			mLoadingErrorMask = null;
		}
	}

	// ---------------------------工具方法---------------------------
	protected int dp2px(int dp) {
		// Rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, cast down to
		// 8.
		return (int) (dp * mDensity + 0.5f);
	}

	protected boolean matchEmail(String text) {
		return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(text).matches();
	}

	public boolean IsNotNull(String str) {
		// A string of only spaces counts as empty, so "  " returns false.
		return (str != null && str.trim().length() != 0);
	}

	protected String getAppName() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}
}
