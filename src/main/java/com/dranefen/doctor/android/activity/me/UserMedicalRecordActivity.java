/*
 * Lists the .xls files found under the current user's medical-record folder and opens a tapped one
 * in an external app. init builds the folder path, creates the folder when it is absent and fills
 * filename once by a recursive scan. onResume turns filename into list rows, and the click handler
 * maps a row position back to the same index in filename.
 */
package com.dranefen.doctor.android.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: UserMedicalRecordActivity
 * @Description: 我的病历
 * 
 */
public class UserMedicalRecordActivity extends BaseActivity {

	private ListView mListView;
	private SimpleAdapter adapter;
	/**
	 * Bare file names, not full paths, in scan order.
	 */
	private List<String> filename = new ArrayList<String>();
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_usermedicalrecord);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
        super.onResume();
		// Rows are rebuilt from filename on every resume and in the same order, so row position i
		// is filename index i.
		data.clear();
		if (!filename.isEmpty()) {
			for (String item : filename) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("content", item);
				data.add(map);
			}
		} else {
			// With no files, a single hint row is shown; the isEmpty check in the click handler
			// keeps a tap on it from indexing filename.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("content", "您还没有下载病历,请去下载!!");
			data.add(map);
		}
		adapter = new SimpleAdapter(this, data, R.layout.listitem_medicalrecord, new String[]{ "content"},
				new int[]{ R.id.item_medicalrecord});
		mListView.setAdapter(adapter);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		mListView = (ListView) findViewById(R.id.medicalrecord_list);
	}
	
	@Override
	protected void init() {
		super.init();		
		mLayoutHeader.setHeaderTitle("我的病历");	
		mLayoutHeader.setBackArrow();
		// Path is base + user ID + "medrec" + separator, with no separator between the ID and
		// "medrec": an ID of 42 gives PATH_BASE + "42medrec/".
		BaseApplication.getInstance().PATH_MEDREC = BaseApplication
				.getInstance().PATH_BASE
				+ BaseApplication.getInstance().mCurrentUser.getUSERID()
				+ "medrec" + File.separator;
		File mFolder = new File(BaseApplication.getInstance().PATH_MEDREC);
		if (!mFolder.exists()) {
			mFolder.mkdir();
		}
		getFile(mFolder); // 搜索文件
	}	
	
	@Override
	protected void initEvents() {
		super.initEvents();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!filename.isEmpty()) {
					String PATH = BaseApplication.getInstance().PATH_MEDREC;
					String path = filename.get(position);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri url = Uri.fromFile(new File(PATH
							+ filename.get(position)));
					// Opened with the Excel MIME type; if no installed app handles it,
					// startActivity throws and the toast is shown instead.
					intent.setDataAndType(url, "application/vnd.ms-excel");
					try {
						startActivity(intent);
					} catch (Exception e) {
						MyToast.showCustomToast("没有可以打开EXCEL文件的程序");
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 递归搜索目录及其子目录中的 .xls 文件
	void getFile(File f) { 
		// listFiles returns null when the path is not a readable directory, and the null check
		// below turns that into no results.
		File[] files = f.listFiles();// 列出所有文件
		// 将 .xls 文件名存入list中
		if (files != null) {
			int count = files.length;// 文件个数
			for (int i = 0; i < count; i++) {
				File file = files[i];
				// Depth-first: a subfolder's matches are added before later entries of this
				// folder, and since only names are kept, the same name in two folders appears
				// twice.
				if (file.isDirectory()) {
					getFile(file);
				}
				String tmp = file.getName();
				if (tmp.endsWith(".xls")) {
					System.out.println("##==" + tmp);
					filename.add(tmp);
				}
			}
		}
	}
}
