/*
 * Base for the app's fragments: a subclass inflates its layout into mView in its own onCreateView
 * and then returns the super call. The super call fills in the activity and context when the
 * fragment was built through the empty constructor, then runs initViews, initEvents and init in
 * that order and hands mView back. findViewById searches mView, so mView must be set before the
 * super call for the three hooks to work. One progress dialog is created lazily, reused by later
 * calls and dismissed when the view is destroyed.
 */
package com.dranefen.doctor.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.util.Msg;

import java.util.concurrent.Executors;

/**
 * Fragment基类：子类在onCreateView中先填充mView再返回super.onCreateView，随后依次执行initViews、initEvents、init
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Taken from the application singleton when the fragment is built; the three-argument
	 * constructor overwrites it with its argument.
	 */
	protected BaseApplication mApplication = BaseApplication.getInstance();
	protected Activity mActivity;
	protected Context mContext;
	protected View mView;

	private ProgressDialog mProgressDialog;

	public BaseFragment() {
		super();
	}

	public BaseFragment(BaseApplication application, Activity activity, Context context) {
		mApplication = application;
		mActivity = activity;
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the three-argument constructor sets mContext, so null here means the empty
		// constructor ran and both fields must come from the host activity.
		if (mContext == null) {
			// restored by the fragment manager through the empty constructor
			mActivity = getActivity();
			mContext = mActivity;
		}
		initViews();
		initEvents();
		init();
		return mView;
	}

	@Override
	public void onDestroyView() {
		// Dismissed before the view goes away so a dialog left open by a subclass does not outlive
		// this fragment's view.
		stopProgressDialog();
		super.onDestroyView();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected abstract void init();

	protected View findViewById(int id) {
		return mView.findViewById(id);
	}

	protected void putAsyncTask(AsyncTask<Void, Void, Msg> asyncTask) {
		asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	protected void startProgressDialog() {
		startProgressDialog("正在加载...");
	}

	protected void startProgressDialog(String msg) {
		// Created on first use and kept, so repeated calls change the message of one dialog
		// instead of stacking new ones; show runs only when it is not already visible.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCanceledOnTouchOutside(false);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	protected void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/** 加载遮罩在宿主界面上 */
	protected void hideLoadingMask() {
		// Does nothing when the host activity is not a BaseActivity.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideLoadingMask();
		}
	}
}
