/*
 * Renders a chat message that carries a file attachment and lets the user open or download it.
 * onInitViews inflates the file layout, picks an icon from the title's extension (or a thumbnail
 * for images) and shows a status label driven by the push message's FILESTATE. Tapping a sent
 * message, or a received one in state 2, opens the local path stored in the application's mFileMap
 * under the content URL. A received file in state 0 or 3 first asks for confirmation, then
 * DownloadFile streams the server response into a free name under PATH_FILE_RECEIVE and, on
 * success, records and persists the URL-to-path mapping.
 */
package com.dranefen.doctor.android.activity.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.ArticltCollection;
import com.dranefen.doctor.android.entity.Message;
import com.dranefen.doctor.android.imageloader.ImageLoader;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.PhotoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class FileMessageItem extends MessageItem implements View.OnClickListener, OnItemClickListener, View.OnLongClickListener {

	private TextView mName, mSize, mState;
	private ImageView mImg;

	private AlertView mAlertView;

	/**
	 * pd, downloadSize and fileSize are shared between the download task's background work and its
	 * UI callbacks; onPreExecute resets the two counters so a retry starts from zero.
	 */
	private ProgressDialog pd;
	private int downloadSize = 0;
	private int fileSize = 0;

	private ArticltCollection contentEntity;

	public FileMessageItem(Message msg, Context context) {
		super(msg, context);
	}

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.message_file, null);
		mLayoutMessageContainer.addView(view);
		mName = (TextView) view.findViewById(R.id.file_name);
		mSize = (TextView) view.findViewById(R.id.file_size);
		mState = (TextView) view.findViewById(R.id.file_state);
		mImg = (ImageView) view.findViewById(R.id.file_img);
		// Cached for the title, size text and URL used below; mSize shows the entity's MCONTENT
		// value as is.
		contentEntity = mMsg.getmPushMsg().getData().getCONTENTENTITY();
		mName.setText(contentEntity.getTITLE());
		mSize.setText(contentEntity.getMCONTENT());
		// 加载文件图片
		String mTitle = mMsg.getmPushMsg().getData().getCONTENTENTITY().getTITLE();
		// 扩展名
		int i = mTitle.lastIndexOf(".");
		String end;
		if (i == -1) {
			end = "";
		} else {
			end = mTitle.substring(i, mTitle.length()).toLowerCase();
		}
		if (end.equals(".doc") || end.equals(".docx")) {
			mImg.setImageResource(R.drawable.file_word);
		} else if (end.equals(".xls") || end.equals(".xlsx")) {
			mImg.setImageResource(R.drawable.file_excel);
		} else if (end.equals(".txt")) {
			mImg.setImageResource(R.drawable.file_txt);
		} else if (end.equals(".pdf")) {
			mImg.setImageResource(R.drawable.file_pdf);
		} else if (end.equals(".ppt") || end.equals(".pptx")) {
			mImg.setImageResource(R.drawable.file_ppt);
		} else if (end.equals(".jpg") || end.equals(".png") || end.equals(".jpeg") || end.equals(".gif")) {
			// A sent image shows a bitmap decoded from the local path recorded in mFileMap; the
			// default picture is used when no path is recorded or decoding returns null.
			if (mMsg.getMessageType().equals(Message.MESSAGE_TYPE.SEND)) {
				String path = BaseApplication.getInstance().mFileMap
						.get(mMsg.getmPushMsg().getData().getCONTENTENTITY().getURL());
				if (path == null) {
					mImg.setImageResource(R.drawable.default_pic);
				} else {
					if (PhotoUtils.getBitmapFromFile(path) != null) {
						mImg.setImageBitmap(PhotoUtils.getBitmapFromFile(path));
					} else {
						mImg.setImageResource(R.drawable.default_pic);
					}
				}
			} else {
				// A received image gets a thumbnail only once downloaded (state 2), loaded by the
				// server name after the last "filename=", e.g. "...?filename=ab12.jpg" gives
				// "ab12.jpg".
				if (mMsg.getmPushMsg().getFILESTATE() == 2) {
					String url = contentEntity.getURL();
					String fileServerName = url.substring(url.lastIndexOf("filename=") + 9, url.length());
					ImageLoader imageLoader = new ImageLoader(mContext, 100, 2);
					imageLoader.DisplayImage(fileServerName, mImg, false, 100, 100);
				} else {
					mImg.setImageResource(R.drawable.default_pic);
				}
			}
		} else {
			mImg.setImageResource(R.drawable.file_default);
		}

		mLayoutMessageContainer.setOnClickListener(this);
		mLayoutMessageContainer.setOnLongClickListener(this);
		// On ACTION_DOWN the raw screen coordinates are stored in the application-wide mX and mY;
		// returning false leaves the event unconsumed so the click and long-click listeners still
		// fire.
		mLayoutMessageContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					BaseApplication.getInstance().mX = event.getRawX();
					BaseApplication.getInstance().mY = event.getRawY();
					event.getX();
					event.getY();
				}
				return false;
			}
		});
		// Sent messages never download, so their label stays invisible even though refreshState
		// still sets its text.
		if (mMsg.getMessageType().equals(Message.MESSAGE_TYPE.SEND)) {
			mState.setVisibility(View.INVISIBLE);
		} else {
			mState.setVisibility(View.VISIBLE);
		}
		refreshState();
	}

	@Override
	protected void onFillMessage() {

	}

	/**
	 * Maps FILESTATE to a label and color: 0 not downloaded, 1 downloading (green), 2 downloaded,
	 * 3 failed (red); any other value leaves the label unchanged.
	 */
	private void refreshState() {
		if (mMsg.getmPushMsg().getFILESTATE() == 0) {
			mState.setText("未下载");
			mState.setTextColor(mContext.getResources().getColor(R.color.font_normal));
		} else if (mMsg.getmPushMsg().getFILESTATE() == 1) {
			mState.setText("下载中");
			mState.setTextColor(mContext.getResources().getColor(R.color.green));
		} else if (mMsg.getmPushMsg().getFILESTATE() == 2) {
			mState.setText("已下载");
			mState.setTextColor(mContext.getResources().getColor(R.color.font_normal));
		} else if (mMsg.getmPushMsg().getFILESTATE() == 3) {
			mState.setText("下载失败");
			mState.setTextColor(mContext.getResources().getColor(R.color.red));
		}
	}

	/**
	 * The alert's listener is this item, so the button press comes back to onItemClick, where
	 * position 0 (the single "确定" button) starts the download.
	 */
	public void alertShowDownFile() {
		String cancel = "取消";
		mAlertView = new AlertView("系统提示", "下载文件:" + mMsg.getmPushMsg().getData().getCONTENTENTITY().getTITLE(),
				cancel, new String[] { "确定" }, null, mContext, AlertView.Style.Alert, this)
						.setCancelable(true);
		mAlertView.show();
	}

	@Override
	public void onClick(View v) {
		// Sent files are opened straight from their recorded local path, with the MIME type from
		// FileUtils; a missing path or no app able to handle the intent each end in a toast.
		if (mMsg.getMessageType().equals(Message.MESSAGE_TYPE.SEND)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String path = BaseApplication.getInstance().mFileMap
					.get(mMsg.getmPushMsg().getData().getCONTENTENTITY().getURL());
			if ((path == null)) {
				MyToast.showCustomToast("文件不存在");
			} else {
				Uri data = Uri.fromFile(new File(path));
				String type = FileUtils.getMIMEType(new File(path));// 设置intent的data和Type属性
				intent.setDataAndType(data, type);
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					MyToast.showCustomToast("没有可以打开该文件的程序");
				}

			}
		} else {

			// Received files: states 0 and 3 offer the download, 1 only reports progress, and 2
			// opens the downloaded copy the same way as a sent file.
			if ((mMsg.getmPushMsg().getFILESTATE() == 0) || (mMsg.getmPushMsg().getFILESTATE() == 3)) {
				alertShowDownFile();
			} else if (mMsg.getmPushMsg().getFILESTATE() == 1) {
				MyToast.showCustomToast("文件下载中");
			} else if (mMsg.getmPushMsg().getFILESTATE() == 2) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String path = BaseApplication.getInstance().mFileMap
						.get(mMsg.getmPushMsg().getData().getCONTENTENTITY().getURL());
				if ((path == null)) {
					MyToast.showCustomToast("文件不存在");
				} else {
					Uri data = Uri.fromFile(new File(path));
					String type = FileUtils.getMIMEType(new File(path));// 设置intent的data和Type属性
					intent.setDataAndType(data, type);
					try {
						mContext.startActivity(intent);
					} catch (Exception e) {
						MyToast.showCustomToast("没有可以打开该文件的程序");
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(Object o, int position) {
		if (o == mAlertView) {
			// Only position 0 starts DownloadFile; any other position does nothing.
			if (position != -1 && position == 0) {
				DownloadFile();
			}
		}
	}

	/**
	 * 下载文件
	 */
	private void DownloadFile() {
		// Each download runs on a new cached thread pool; onPreExecute and onPostExecute update
		// views and the dialog, while doInBackground does the network and file work.
		new AsyncTask<Void, Integer, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Setting state 1 before refreshing means a second tap reports "文件下载中" instead of
				// starting another download.
				mMsg.getmPushMsg().setFILESTATE(1);
				if (BaseApplication.getInstance().mChatForDocActivity != null) {
					BaseApplication.getInstance().mChatForDocActivity.mAdapter
							.refresh(BaseApplication.getInstance().mChatForDocActivity.mShowMessages);
				}
				refreshState();
				pd = new ProgressDialog(mContext);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMessage("下载文件...");
				pd.setCancelable(false);
				pd.show();
				downloadSize = 0;
				fileSize = 0;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				pd.setProgress(values[0]);
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> parameters = new HashMap<String, String>();
				// 1.文件名称
				String url = mMsg.getmPushMsg().getData().getCONTENTENTITY().getURL();
				// "filename=" is nine characters, so the server name is everything after its last
				// occurrence, e.g. "getfile?filename=f9.doc" gives "f9.doc".
				String fileServerName = url.substring(url.lastIndexOf("filename=") + 9, url.length());// 获得文件在服务器端的名称
				parameters.put("filename", fileServerName);
				// 2.文件展示名称
				parameters.put("showname", mMsg.getmPushMsg().getData().getCONTENTENTITY().getTITLE());
				// 3.获取一个http客户端对象
				DefaultHttpClient mHttpClient = new DefaultHttpClient();
				ClientConnectionManager mgr = mHttpClient.getConnectionManager();
				HttpParams params1 = mHttpClient.getParams();
				// Rebuilds the client on a ThreadSafeClientConnManager while keeping the first
				// client's parameters and scheme registry.
				mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params1, mgr.getSchemeRegistry()),
						params1);
				String account = BaseApplication.getInstance().mCurrentUser.getUSERID();
				String password = BaseApplication.getInstance().mCurrentUser.getPASSWORD();
				if (null != account) {
					Log.i("认证账号", account);
				}
				// Without both the user id and password no request is made and the result is
				// "认证失败".
				if (account != null && password != null) {

					BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
					// The credentials apply to any host, any port and any realm.
					credsProvider.setCredentials(new AuthScope(null, AuthScope.ANY_PORT, null),
							new UsernamePasswordCredentials(account, password));
					mHttpClient.setCredentialsProvider(credsProvider);
					// 版本号
					String URI_VERSIONINFO = null;
					try {
						URI_VERSIONINFO = "1." + BaseApplication.getInstance().getPackageManager()
								.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionCode + "."
								+ BaseApplication.getInstance().getPackageManager()
										.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// 4.获得URL
					String requstURL = ApiModel.URI_GETFILE;
					parameters.put("version_info", URI_VERSIONINFO);
					if (parameters != null) {
						// Appends the encoded query, so the request carries filename, showname and
						// version_info.
						requstURL += getQueryString(parameters);
					}
					Log.e("Json Request", requstURL);
					// 5.获取GET请求
					HttpGet httpGet = new HttpGet(requstURL);
					// 6.获得响应
					HttpResponse response = null;
					try {
						response = mHttpClient.execute(httpGet);
					} catch (Exception e1) {
						e1.printStackTrace();
						msg.status = 0;
						msg.msg = "网络连接失败";
						return msg;
					}
					File file2 = new File(BaseApplication.getInstance().PATH_FILE_RECEIVE);
					if (!file2.exists()) {
						file2.mkdir();
					}
					// Strips any directory part from the title so the file always lands directly
					// in PATH_FILE_RECEIVE.
					String showName = getLocalFileName(parameters.get("showname").toString());
					String filename = BaseApplication.getInstance().PATH_FILE_RECEIVE
							+ showName;
					String filename2 = showName;
					String end2 = "";
					// end2 keeps the dot, e.g. ".pdf"; it stays empty for a name without a dot,
					// which selects the other suffix branch below.
					int i = filename2.lastIndexOf(".");
					if (i >= 0) {
						end2 = filename2.substring(i, filename2.length()).toLowerCase();
					}
					int num = 1;
					File file = null;
					try {
						// 文件已存在时依次尝试 name(1).ext、name(2).ext ...
						do {
							// Each pass tests the current name and prepares the next: for "a.pdf"
							// it tries "a.pdf", then "a(1).pdf", "a(2).pdf"; for "readme" it tries
							// "readme", then "readme(1)". The loop stops with file set to the
							// first name that does not exist.
							file = new File(filename);
							Log.e("文件创建成功", filename);
							if (end2.length() != 0) {
								filename2 = showName;
								int j = filename2.lastIndexOf(".");
								String first = filename2.substring(0, j);
								filename = BaseApplication.getInstance().PATH_FILE_RECEIVE + first + "(" + num + ")"
										+ end2;
								num++;
							} else {
								filename = BaseApplication.getInstance().PATH_FILE_RECEIVE
										+ showName + "(" + num + ")" + end2;
								num++;
							}
						} while (file.exists());
						// Only a 200 response writes the body to the file.
						if (response.getStatusLine().getStatusCode() == 200) {
							new URL(requstURL).openConnection();
							InputStream in = response.getEntity().getContent();
							// fileSize comes from the response's Content-Length and is the
							// denominator for progress.
							fileSize = (int) response.getEntity().getContentLength();
							OutputStream out = new FileOutputStream(file);
							byte buffer[] = new byte[8192];
							int readLength = 0;
							while ((readLength = in.read(buffer, 0, buffer.length)) != -1) {
								out.write(buffer, 0, readLength);
								downloadSize += readLength;
								// Progress is a percentage of bytes read, e.g. 4096 of 16384 bytes
								// publishes 25, which onProgressUpdate passes to the dialog.
								publishProgress((int) (((float) downloadSize / (float) fileSize) * 100));
							}
							in.close();
							out.close();
							Log.e("文件写入成功", "输入输出流关闭");
						}

					} catch (Exception e) {
						e.printStackTrace();
						Log.e("文件下载错误", e.getMessage());
						msg.status = 0;
						msg.msg = "文件下载错误";
						return msg;
					}
					// The file exists only if it was written; its path (the free name picked
					// above) is passed on for the file map.
					if (file.exists()) {
						msg.status = 1;
						msg.msg = file.getAbsolutePath();
					} else {
						msg.status = 0;
						msg.msg = "文件下载错误";
					}
				} else {
					msg.status = 0;
					msg.msg = "认证失败";
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg msg) {
				super.onPostExecute(msg);
				if (pd != null)
					pd.dismiss();
				// On success msg.msg holds the absolute path of the written file rather than a
				// message text.
				if (msg.status == 1) {
					mMsg.getmPushMsg().setFILESTATE(2);// 0是文件未下载1是文件下载中2是文件已下载3是文件下载失败

					String filename = msg.msg;

					// Keyed by the content URL, the same key onInitViews and onClick use to find
					// the local copy.
					BaseApplication.getInstance().mFileMap.put(
							mMsg.getmPushMsg().getData().getCONTENTENTITY().getURL(),
							filename);
					// The whole map is serialized to JSON and handed to FileUtils.writeTxtFile
					// under "server_local_filename", so every recorded path is written together,
					// not just the new one.
					Gson gson = new Gson();
					String json = gson.toJson(BaseApplication.getInstance().mFileMap);
					FileUtils.writeTxtFile(mContext, "server_local_filename", json);
				} else {
					// Moving to state 3 makes the next tap offer the download again; the toast
					// shows the failure text set in doInBackground.
					mMsg.getmPushMsg().setFILESTATE(3);// 0是文件未下载1是文件下载中2是文件已下载3是文件下载失败
					MyToast.showCustomToast(msg.msg);
				}
				// The list refreshes only while the doctor chat activity reference is set.
				if (BaseApplication.getInstance().mChatForDocActivity != null) {
					BaseApplication.getInstance().mChatForDocActivity.mAdapter
							.refresh(BaseApplication.getInstance().mChatForDocActivity.mShowMessages);
				}
				// Runs after the adapter refresh so this item's own label matches the final state
				// even if the activity reference is null.
				refreshState();
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Turns backslashes into slashes before taking the last path segment, so "docs\\a.pdf" and
	 * "docs/a.pdf" both give "a.pdf".
	 */
	private static String getLocalFileName(String title) {
		return new File(title.replace('\\', '/')).getName();
	}

	/**
	 * 组装参数
	 */
	private static String getQueryString(Map<String, String> parameters) {
		// Prefixes the first pair with "?" and the rest with "&", URL-encoding each value, e.g.
		// {filename: "x y"} gives "?filename=x+y"; pair order follows the map's key iteration.
		StringBuffer param = new StringBuffer();
		int i = 0;
		for (String key : parameters.keySet()) {
			if (i == 0)
				param.append("?");
			else
				param.append("&");
			param.append(key).append("=").append(URLEncoder.encode(parameters.get(key)));
			i++;
		}
		return param.toString();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

}
