/*
 * Shows the app's version and links to help and feedback, and lets the user check the server for a
 * newer build and install it. Clicking the check row runs loadData, whose background step calls
 * getCheck and parses the reply into the shared versionInfo field. The UI step then shows a
 * confirm dialog built from that field. Confirming enqueues a DownloadManager request through
 * downloadApk and registers DownloadCompleteReceiver. When the download completes, the receiver
 * looks up the finished file and passes it to installApk. installApk opens the installer only if
 * isSignedLikeInstalledApp finds the same package name and signatures as the running app.
 */
package com.dranefen.doctor.android.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.Method;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.VersionInfo;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	private TextView mTvVersionName;
	private RelativeLayout mNewVersionLayout;
	private RelativeLayout mHelpLayout;
	private RelativeLayout mFeedBackLayout;

	/**
	 * Built once on the first successful check and reused, so its text keeps the version number
	 * and notes from that first check.
	 */
	private BaseDialog mNewVersionDialog;

	/**
	 * Written by the background task in loadData and read by the dialog on the UI thread; it stays
	 * an empty VersionInfo until a reply parses.
	 */
	private VersionInfo versionInfo = new VersionInfo();
	/**
	 * Created lazily in downloadApk and kept for later downloads.
	 */
	private DownloadManager manager;
	/**
	 * Created lazily in downloadApk; onDestroy unregisters it only when it exists.
	 */
	private DownloadCompleteReceiver receiver;
	private PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about2);
		super.onCreate(savedInstanceState);

		packageManager = this.getPackageManager();
	}

	@Override
	protected void initViews() {
		super.initViews();

		mTvVersionName = (TextView) findViewById(R.id.about_tv_versionname);
		mNewVersionLayout = (RelativeLayout) findViewById(R.id.about_btn_checknewversion_layout);
		mHelpLayout = (RelativeLayout) findViewById(R.id.about_btn_help_layout);
		mFeedBackLayout = (RelativeLayout) findViewById(R.id.about_btn_feedback_layout);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		mNewVersionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				loadData();
			}
		});

		mHelpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				startActivity(HelpActivity.class);
			}
		});

		mFeedBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				startActivity(FeedbackActivity.class);
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("关于掌上肾医");
		mLayoutHeader.setBackArrow();
		// If the package lookup fails, the version row is hidden rather than showing a blank
		// version.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			mTvVersionName.setText("版本: Android "
					+ packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			mTvVersionName.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showLoading() {

	}

	/**
	 * Builds the request parameters and runs the blocking ApiModel call, so it is called from
	 * doInBackground and not from the UI thread.
	 */
	private Msg getCheck() {
		// Fallback values used when the package lookup fails, which gives the version string
		// "1.1.0".
		String versionName = "1.0";
		int versionCode = 1;
		PackageManager manager = getPackageManager();
		Msg M = new Msg();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Joins the version code and name with a dot, so code 12 and name "2.3" send "12.2.3".
		String version = versionCode + "." + versionName;
		
		Map<String, String> params = new HashMap<String, String>();
    	params.put("version", version);
    	params.put("isAndroid", "true");
    	params.put("isPatient", "false");
    	// Replaces the empty Msg created above with the server reply.
    	M = new ApiModel().getCheckNewVersion(params);
			
    	return M;
	}

	private void hideLoading() {
		hideLoadingMask();
	}

	// 新版本
	private void loadData() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				try {
					msg = getCheck();
					// Only a status of 1 with a body is treated as version data; the body is
					// parsed as JSON into versionInfo.
					if (msg.status == 1 && msg.msg != null) {
						Type type = new TypeToken<VersionInfo>() {
						}.getType();
						try {
							versionInfo = new Gson().fromJson(msg.msg, type);
						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure is turned into status 0 so that onPostExecute shows
							// neither the dialog nor the "no new version" toast.
							msg.status = 0;
							msg.msg = "版本数据解析失败";
						}
					}
				} catch (Exception e) {
					// Any other exception returns the Msg as it stood when the exception was
					// thrown, which is a fresh Msg if getCheck itself failed.
					e.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);

				hideLoading();

				// Status 1 with a non-empty body means an update exists, and status 1 with an
				// empty or null body means none; any other status ends here silently.
				if (result.status == 1) {
					if (result.msg != null && !result.msg.isEmpty()) {
						if (mNewVersionDialog == null) {
							mNewVersionDialog = BaseDialog.getDialog(AboutActivity.this,
									"提示", "找到新版本"
											+ versionInfo.getVERSIONNUMBER()
											+ "，下载吗？\n更新信息："
											+ versionInfo.getUPDATEINFO(), "确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											// Checks through Method whether the system download
											// manager is usable; the request is only enqueued when
											// it is.
											if (Method.checkDownloadManage(
													packageManager,
													mActivityContext) == false) {
												// 如果下载管理器被禁用，提醒开启
												MyToast.showCustomErrorToast("先启动下载管理器");
											} else {
												// 开始下载
												downloadApk("http://www.kidney-app.example:"
														+ String.valueOf(8080)
														+ "/api/fileapi/getnewversion?isAndroid=true&isPatient=false");
												Log.e("下载地址",
														"http://www.kidney-app.example:"
																+ String.valueOf(8080)
																+ "/api/fileapi/getnewversion?isAndroid=true&isPatient=false");
												MyToast.showCustomToast("开始下载");
											}

										}
									}, "取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
						}
						mNewVersionDialog.show();
					} else {
						MyToast.showCustomToast("没有新版本");
					}
				}
			}
		});
	}

	private void downloadApk(String url) {
		if (receiver == null)
			receiver = new DownloadCompleteReceiver();
		if (manager == null)
			manager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
		// Registers for every completion broadcast; the receiver narrows the result down with a
		// query by download id.
		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		// Saves under a fixed file name in the public Downloads directory, so every update
		// download uses the same target name.
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Kidney-Doctor.apk");

		// Allows both mobile data and Wi-Fi, so the download may run over a metered connection.
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		down.setVisibleInDownloadsUi(false);
		MimeTypeMap.getSingleton();
		down.setMimeType("application/vnd.android.package-archive");
		down.setTitle("正在下载掌上肾医新版本");
		// Keeps the notification visible while downloading and after it completes.
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		manager.enqueue(down);
	}

	public class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// Falls back to -1 when the broadcast carries no id, which lets the query return
				// no row and the method return early.
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				DownloadManager dManager = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);// 筛选下载任务，传入任务ID
				// Adding a status filter makes a failed or unfinished download yield no row, so
				// apkPath stays null.
				query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
				Cursor c = dManager.query(query);
				String apkPath = null;
				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					apkPath = c.getString(columnIndex);
				}
				// 没有下载成功的任务
				if (apkPath == null) {
					return;
				}
				apkPath = apkPath.replace("file://", "");
				Log.i("dl", apkPath);
				installApk(apkPath);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when the install screen was launched; a missing, empty or differently
	 * signed file returns false with no message to the user.
	 */
	public boolean installApk(String path) {
		boolean isInstalled = false;
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		File file = new File(path);
		// file.length() is 0 for a missing file, so the length check already rejects files that do
		// not exist.
		if (file != null && file.length() > 0 && file.exists() && file.isFile()
				&& isSignedLikeInstalledApp(path)) {
			i.setDataAndType(Uri.parse("file://" + path),
					"application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			isInstalled = true;
		}
		return isInstalled;
	}

	/**
	 * Compares the downloaded archive with the running app by reading the signatures of both
	 * through PackageManager.
	 */
	private boolean isSignedLikeInstalledApp(String path) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// A null archive means the file could not be parsed as a package; a different package
			// name is rejected before the signatures are compared.
			if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			Signature[] archiveSignatures = archiveInfo.signatures;
			Signature[] installedSignatures = installedInfo.signatures;
			if (archiveSignatures == null || archiveSignatures.length == 0
					|| installedSignatures == null || installedSignatures.length == 0) {
				return false;
			}
			// Arrays.equals requires the same length and equal signatures in the same order, so
			// the archive must match the installed signature set exactly.
			return Arrays.equals(archiveSignatures, installedSignatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
