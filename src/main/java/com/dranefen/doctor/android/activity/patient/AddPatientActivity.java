/*
 * Lets the doctor find patients by typing a name or phone number, or by scanning a QR code. Both
 * paths set mKey and then call search. search requests page 0 with up to 20 results on a
 * background task behind a progress dialog. A non-empty result goes to SearchResultActivity
 * together with the key; an empty one only shows a toast.
 */
package com.dranefen.doctor.android.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ScanCode;
import com.dranefen.doctor.android.entity.PatientSearchItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加患者: 按关键字或扫患者二维码在服务器上查找, 结果在 SearchResultActivity 中显示并邀请随访
 */
public class AddPatientActivity extends BaseActivity {

	private LinearLayout mScanCodeLayout;
	private BootstrapButton mBtnSearch;
	private BootstrapEditText mKeyword;

	/**
	 * Matched in onActivityResult to recognise the scanner's reply.
	 */
	public final int REQUEST_CODE_SCAN = 1;
	/**
	 * The current search key. It is written before search() runs and read on the background thread
	 * when the request is built.
	 */
	private String mKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_patient);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mScanCodeLayout = (LinearLayout) findViewById(R.id.patient_add_qrcode_layout);
		mKeyword = (BootstrapEditText) findViewById(R.id.patient_add_keyword);
		mBtnSearch = (BootstrapButton) findViewById(R.id.patient_add_search_btn);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input that is only whitespace counts as empty and no request is
				// sent.
				mKey = mKeyword.getText().toString().trim();
				if (mKey.length() == 0) {
					MyToast.showCustomToast("请输入患者姓名或手机号");
					return;
				}
				search();
			}
		});
		mScanCodeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mActivityContext, ScanCode.class), REQUEST_CODE_SCAN);
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		mLayoutHeader.setHeaderTitle("添加患者");
		mLayoutHeader.setBackArrow();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan is used. Its text comes in the "code" extra and is searched
		// directly, without the empty check the button applies.
		if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
			mKey = data.getStringExtra("code");
			mKeyword.setText(mKey);
			search();
		}
	}

	/**
	 * 查找第一页 (页码从0开始, 后面的页由 SearchResultActivity 加载)
	 */
	private void search() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在查找...");
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Map<String, String> data = new HashMap<String, String>();
				// Page indexes start at 0 and are sent as strings because the API takes a string
				// map. Later pages are left to SearchResultActivity.
				data.put("pageIndex", "0");
				data.put("pageSize", "20");
				data.put("key", mKey);
				return new ApiModel().searchPtList(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// The dialog is closed before the result is checked, so it closes on success and
				// on failure alike.
				stopProgressDialog();
				if (result.status == 1) {
					Type type = new TypeToken<List<PatientSearchItem>>() {}.getType();
					// fromJson can return null for a null or empty body, so the check below covers
					// both null and an empty list.
					List<PatientSearchItem> list = new Gson().fromJson(result.msg, type);
					if (list == null || list.size() == 0) {
						MyToast.showCustomToast("没有找到相关患者");
						return;
					}
					Intent intent = new Intent(mActivityContext, SearchResultActivity.class);
					// The list is copied into an ArrayList and cast so the Serializable overload
					// of putExtra is chosen; the List interface itself is not Serializable.
					intent.putExtra("datas", (Serializable) new ArrayList<PatientSearchItem>(list));
					intent.putExtra("key", mKey);
					startActivity(intent);
				} else {
					MyToast.showCustomErrorToast(result.msg);
				}
			}
		});
	}
}
