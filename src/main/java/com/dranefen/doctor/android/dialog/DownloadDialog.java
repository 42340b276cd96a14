/*
 * Dialog that downloads a file from a URL to a local path on a background thread and then shows it
 * as a bitmap in a caller-supplied ImageView. show() arms a single download, and the first button
 * press starts a thread running downloadFile. That thread streams the response in 1 KB chunks and
 * posts status codes to a Handler, which updates the progress bar, the percentage text and the
 * button label. After DOWNLOAD_OK has been handled, the next press decodes the saved file into the
 * ImageView and closes the dialog.
 */
package com.dranefen.doctor.android.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.util.FileUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * True from show() until a download thread is started, so repeated presses during one showing
	 * start at most one download.
	 */
	private boolean isClick = false;
	private boolean downloadOk = false;
	private String url = null;
	private Context mContext;
	private String filePath;
	private Button bt;
	private TextView tv;
	private ProgressBar pb;
	/**
	 * Written by the download thread and read by the Handler when it processes a message; both
	 * counters are reset to zero after success or error.
	 */
	int fileSize = 0;
	int downloadSize = 0;

	private static final String TAG = "IndexActivity";
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;

	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that constructs the
	 * dialog; the view updates below rely on that being the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case DOWNLOAD_PREPARE:
					// 准备下载
					Toast.makeText(mContext, "准备下载", Toast.LENGTH_SHORT).show();
					pb.setVisibility(View.VISIBLE);
					Log.e(TAG, "文件大小:" + fileSize);
					pb.setMax(fileSize);
					break;

				case DOWNLOAD_WORK:
					// 正在下载
					Log.e(TAG, "已经下载:" + downloadSize);
					pb.setProgress(downloadSize);
					// fileSize is at least 1 here, because downloadFile reports an error before
					// DOWNLOAD_PREPARE when the length is below 1. For example, 51200 of 204800
					// bytes gives 51200*100/204800 = 25.
					int p = downloadSize * 100 / fileSize;
					tv.setText("已下载：" + p + "%");
					bt.setText(FileUtils.formatFileSize(downloadSize) + "/" + FileUtils.formatFileSize(fileSize));
					break;
				case DOWNLOAD_OK:
					// 下载完成
					downloadOk = true;
					bt.setText("下载完成显示图片");
					downloadSize = 0;
					fileSize = 0;
					Toast.makeText(mContext, "下载成功", Toast.LENGTH_SHORT).show();
					break;

				case DOWNLOAD_ERROR:
					// 下载失败
					downloadSize = 0;
					fileSize = 0;
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} finally {
				super.handleMessage(msg);
			}
		};

	};
	private ImageView imageView;

	public DownloadDialog(Context context, String filePath) {
		super(context, filePath);
		this.mContext = context;
		this.filePath = filePath;
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	private void downloadFile() {
		try {
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			InputStream is = conn.getInputStream();
			// getContentLength returns -1 when the length is unknown, so those responses and empty
			// ones are reported as errors before any output file is opened.
			fileSize = conn.getContentLength();
			if (fileSize < 1 || is == null) {
				sendMessage(DOWNLOAD_ERROR);
				return;
			}
			sendMessage(DOWNLOAD_PREPARE);
			
			FileOutputStream fos = new FileOutputStream(filePath);
			byte[] bytes = new byte[1024];
			int len = 0;
			while (true) {
				len = is.read(bytes);
				// read returns -1 at end of stream, and DOWNLOAD_OK is posted before the streams
				// are closed.
				if (len == -1) {
					sendMessage(DOWNLOAD_OK);
					break;
				}
				fos.write(bytes, 0, len);
				fos.flush();
				// Each chunk posts its own DOWNLOAD_WORK message, and read returns at most 1024
				// bytes, so a 102400-byte file queues at least 100 progress updates.
				downloadSize += len;
				sendMessage(DOWNLOAD_WORK);
			}
			is.close();
			fos.close();
		} catch (Exception e) {
			sendMessage(DOWNLOAD_ERROR);
			e.printStackTrace();
		}
	}

	public String getFilePath() {
		return filePath;
	}

	private void init() {
		bt = (Button) findViewById(R.id.down_bt);
		bt.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.down_tv);
		pb = (ProgressBar) findViewById(R.id.down_pb);
	}

	/**
	 * The same button starts the download and, once downloadOk is set, shows the image; a press
	 * while a download is running does neither.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_bt:
			if (isClick) {
				Thread thread = new Thread(new Runnable() {
					public void run() {
						downloadFile();
					}
				});
				thread.start();
				isClick = false;
			}
			if(downloadOk) {
				// Requires setImageView to have been called, and decodes whatever was written to
				// filePath.
				imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
				cancel();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before init looks up the button, text and progress views.
		setDialogContentView(R.layout.dialog_download_layuot);
		init();
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Only the status code travels in the message; the Handler reads the byte counts from the
	 * shared fields when it handles it.
	 */
	private void sendMessage(int action) {
		Message m = new Message();
		m.what = action;
		handler.sendMessage(m);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Each showing re-arms the download and clears the completed state, so reopening the dialog
	 * lets the button fetch the file again.
	 */
	public void show() {
		isClick = true;
		downloadOk = false;
		super.show();
	}
}
