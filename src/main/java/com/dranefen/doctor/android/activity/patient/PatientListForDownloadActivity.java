/*
 * Lists the doctor's follow-up patients from the application-wide list mSuiFang, fetching them
 * from the server when that list is empty or on pull-to-refresh, and caching the result in a
 * per-user file. A keyword field, filled from a multi-choice dialog of disease names, filters
 * mSuiFang into mPatientsTemp, which feeds the adapter. Selected patient IDs live in the shared
 * mDownLoadMap, and "select all" fills it from mPatientsTemp. The download button needs a
 * non-empty selection and a valid email: it either starts the download task or first asks for an
 * email, saves it to the server and then downloads. The records go out by email, and a dialog
 * confirms it.
 */
package com.dranefen.doctor.android.activity.patient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.example.alertview.AlertView;
import com.example.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.material.widget.cubeRefresh.PtrDefaultHandler;
import com.material.widget.cubeRefresh.PtrFrameLayout;
import com.material.widget.cubeRefresh.PtrHandler;
import com.material.widget.cubeloadmore.LoadMoreListViewContainer;
import com.material.widget.cubeloadmore.PtrClassicFrameLayout;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.BaseDialog;
import com.dranefen.doctor.android.GetFirstLetter;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.adapter.PatientListAdapter;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.FileUtils;
import com.dranefen.doctor.android.util.Msg;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientListForDownloadActivity extends BaseActivity
		implements View.OnClickListener, OnItemClickListener {

	/**
	 * Views
	 */
	private ListView mPtlListView;
	/**
	 * Its label is rewritten to show how many patients are selected.
	 */
	public BootstrapButton mBtnOK;
	private PatientListAdapter mAdapter;

	/**
	 * 下拉刷新与加载更多
	 */
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer loadMoreListViewContainer;

	/**
	 * Despite the name, this is the search keyword field: it holds the comma-separated disease
	 * names picked in the dialog.
	 */
	private EditText mClinicType;
	/** 患者列表的本地文件名 */
	private String mJsonFileNameOfPtList = BaseApplication.getInstance().mCurrentUser
					.getUSERID() + "-" + "ptlist";

	/** 临时的患者列表，用于搜索之用时 */
	public List<PatientListItem> mPatientsTemp = new ArrayList<PatientListItem>();

	/** 所有的患者列表 */
	public List<PatientListItem> mPatientsAll = new ArrayList<PatientListItem>();

	/**
	 * The last text read from the keyword field; the filter splits it on commas.
	 */
	private String mKey;


	/**
	 * The choices in the disease dialog; the chosen entries become the filter keywords.
	 */
	private String[] cld = { "肾病综合征", "急性肾小球肾炎", "慢性肾小球肾炎", "IgA肾病",
			"肾功能不全(未透析)","肾功能衰竭(透析)","狼疮性肾炎","高血压肾病", "糖尿病肾病", "紫癜肾炎"
			, "乙肝相关性肾炎","肾盂肾炎","其他肾病"
	};

	/**
	 * One checked flag per entry of cld, so both arrays must keep the same length (13). The dialog
	 * is built on this same array, so earlier choices show as checked when it opens again.
	 */
	private boolean[] cld_b = new boolean[13];
	
	/**
	 * Set false when the user pulls to refresh, and set back to true when the fetch finishes.
	 */
	private boolean isAuto = true;
	/**
	 * 没有病历时隐藏
	 */
	private RelativeLayout mDownLayout;
	private LinearLayout mSearchLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ptlistfordownload);
		super.onCreate(savedInstanceState);
		// Clears the shared selection, so picks from an earlier visit to this screen are never
		// downloaded.
		BaseApplication.getInstance().mDownLoadMap.clear();
		/**
		 * 设置全部的病人
		 */
		for(int i=0;i<BaseApplication.getInstance().mSuiFang.size();i++){
			// Seeds the filtered view with every cached patient, so "select all" works before any
			// filter is applied.
			mPatientsTemp.add(BaseApplication.getInstance().mSuiFang.get(i));
		}
		// Registers this activity in the application singleton; onDestroy removes it again.
		BaseApplication.getInstance().mPatientListForDownloadActivity = this;
	}

	@Override
	protected void initViews() {
		super.initViews();

		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);

		// 列表部分自定义的 FrameLayout
		mPtrFrameLayout
				.setLastUpdateTimeRelateObject(PatientListForDownloadActivity.this);
		loadMoreListViewContainer.useDefaultHeader();
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				isAuto = false;
				// Clearing the keyword runs the text watcher, which resets the filtered view to
				// all patients before the network fetch starts.
				mClinicType.setText("");
				getSFFromNet();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refresh is only allowed when the list itself can be pulled down, i.e. it is
				// scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mPtlListView, header);
			}
		});

		mClinicType = (EditText) findViewById(R.id.patient_search_keyword);
		mPtlListView = (ListView) findViewById(R.id.patient_all_list);

		mBtnOK = (BootstrapButton) findViewById(R.id.patient_downok_btn);
		mSearchLayout = (LinearLayout) findViewById(R.id.patient_search_layout);
		mDownLayout = (RelativeLayout) findViewById(R.id.patient_down_layout);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mClinicType.setOnClickListener(new CheckBoxClickListener("肾脏疾病名称",cld, cld_b,mClinicType,mActivityContext));
		// Not focusable, so no keyboard opens and a tap only opens the disease dialog.
		mClinicType.setFocusable(false);
		mBtnOK.setOnClickListener(this);
		// 全选
		mLayoutHeader.getRightBtn().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Replaces any earlier selection with exactly the patients in the current
						// filtered view. With a filter that leaves 3 patients, the map gets 3 IDs
						// and the button reads "(3)".
						BaseApplication.getInstance().mDownLoadMap.clear();
						for (int i = 0; i < mPatientsTemp.size(); i++) {
							BaseApplication.getInstance().mDownLoadMap.put(mPatientsTemp.get(i).getUSERID(), true);
						}
						Collections.sort(mPatientsTemp);
						mAdapter.refresh(mPatientsTemp);
						mBtnOK.setText("一键下载" + "("
								+ mPatientsTemp.size() + ")");
					}
				});

		// 对数据进行搜索过滤
		mClinicType.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every text change, including text set by the dialog and the clear done
				// on refresh.
				mKey = mClinicType.getText().toString();// 匹配的关键字
				mPatientsTemp.clear();
				// A reference to the shared list, not a copy, so it sees whatever the last fetch
				// stored.
				mPatientsAll = BaseApplication.getInstance().mSuiFang;
				// An empty or blank key splits to a single empty string, which is why array[0] is
				// tested and not the array length.
				String[] array = mKey.trim().split(",");
				if (array[0].length() == 0) {
					for (int i = 0; i < mPatientsAll.size(); i++) {
						mPatientsTemp.add(mPatientsAll.get(i));
					}
					
				} else {
					for (int i = 0; i < mPatientsAll.size(); i++) {
						for (int j = 0; j < array.length; j++) {
							// A patient is kept if its diagnosis contains any one keyword; break
							// stops it being added twice. For "A,B", a diagnosis containing both
							// is added once.
							if (mPatientsAll.get(i).getCLINICALDIAGNOSIS().contains(array[j])){
								mPatientsTemp.add(mPatientsAll.get(i));
								break;
							}
						}
					}
				}
				Collections.sort(mPatientsTemp);
				// The first argument is 0 for an empty result and 1 otherwise, so the load-more
				// footer matches the list state.
				if (mPatientsTemp.size() <= 0)
					loadMoreListViewContainer.setResultSize(0, 0);
				else
					loadMoreListViewContainer.setResultSize(1, 0);
				mAdapter.refresh(mPatientsTemp);// 不加载网络数据
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void init() {
		super.init();

		// With an empty cache, a fetch starts; the code below still runs at once on the empty
		// list, and the fetch's result later replaces the adapter.
		if(BaseApplication.getInstance().mSuiFang.size() == 0){
			getSFFromNet();
		}

		Collections.sort(BaseApplication.getInstance().mSuiFang);
		if (BaseApplication.getInstance().mSuiFang.size() <= 0)
			loadMoreListViewContainer.setResultSize(0, 0);
		else
			loadMoreListViewContainer.setResultSize(1, 0);
		mAdapter = new PatientListAdapter(mApplication, mActivityContext,
				BaseApplication.getInstance().mSuiFang);
		mPtlListView.setAdapter(mAdapter);
		// 如果病历数量为空，隐藏搜索框和OK按钮
		if (BaseApplication.getInstance().mSuiFang.size() == 0) {
			mSearchLayout.setVisibility(View.GONE);
			mDownLayout.setVisibility(View.GONE);
		} else {
			mSearchLayout.setVisibility(View.VISIBLE);
			mDownLayout.setVisibility(View.VISIBLE);
		}
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("患者列表");
		mLayoutHeader.setRightBtnText("全选");
	}

	/**
	 * 从网络取随访
	 */
	private void getSFFromNet() {
		// Runs on a new cached thread pool, not through putAsyncTask as the other tasks do.
		new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				// The request carries an empty parameter map.
				return new ApiModel().getPatients(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				mPtrFrameLayout.refreshComplete();
				// Any non-zero status counts as success, and result.msg then holds the patient
				// JSON array. On failure the same text is shown as the error.
				if (result.status != 0) {
					Type type = new TypeToken<List<PatientListItem>>() {
					}.getType();
					try {
						// If parsing throws, the stack trace is printed and the previous list
						// stays in place.
						BaseApplication.getInstance().mSuiFang = new Gson()
								.fromJson(result.msg, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 处理汉字变成拼音首字母的问题
					for (int i = 0; i < BaseApplication.getInstance().mSuiFang.size(); i++) {
						PatientListItem mtemp2 = BaseApplication.getInstance().mSuiFang.get(i);
						// Fills each patient's first-letter field from the pinyin initials of the
						// user name.
						BaseApplication.getInstance().mSuiFang.get(i).setFIRSTLETTER(
								GetFirstLetter.getPinYinHeadChar(mtemp2
										.getUSERNAME()));
					}
					Collections.sort(BaseApplication.getInstance().mSuiFang);
					// "全选" picks from mPatientsTemp, so it follows the new list
					mPatientsTemp.clear();
					mPatientsTemp.addAll(BaseApplication.getInstance().mSuiFang);
					
					if (BaseApplication.getInstance().mSuiFang.size() <= 0)
						loadMoreListViewContainer.setResultSize(0, 0);
					else
						loadMoreListViewContainer.setResultSize(1, 0);
					// A new adapter is built over the replaced list, because the old adapter still
					// holds the previous list object.
					mAdapter = new PatientListAdapter(mApplication,
							mActivityContext, BaseApplication.getInstance().mSuiFang);
					mPtlListView.setAdapter(mAdapter);
					if (BaseApplication.getInstance().mSuiFang.size() == 0) {
						mSearchLayout.setVisibility(View.GONE);
						mDownLayout.setVisibility(View.GONE);
					} else {
						mSearchLayout.setVisibility(View.VISIBLE);
						mDownLayout.setVisibility(View.VISIBLE);
					}
					//重新写入文件
					String str = new Gson().toJson(BaseApplication.getInstance().mSuiFang);
					// Saves the new list to the per-user cache file userId-ptlist.
					FileUtils.writeTxtFile(mActivityContext,mJsonFileNameOfPtList,str);
				} else {
					MyToast.showCustomErrorToast(result.msg);
					loadMoreListViewContainer.loadMoreError(result.msg);
				}
				if (!isAuto)
					isAuto = true;
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 多选疾病名称的对话框
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		/**
		 * The fields are fixed by the constructor, apart from areaCheckListView, which each
		 * onClick sets.
		 */
		private String title;
		private String[] arrayStr;
		private boolean[] arrayBoolean;
		private ListView areaCheckListView;
		private EditText tView;
		private Context context;

		public CheckBoxClickListener(String tit, String[] arr, boolean[] bln,
				EditText tv,Context mContext) {
			this.title = tit;
			this.arrayStr = arr;
			this.arrayBoolean = bln;
			this.tView = tv;
			this.context = mContext;
		}

		@Override
		public void onClick(View v) {

			// A new dialog is built on every tap; only the shared boolean array carries the
			// choices between them.
			AlertDialog ad = new AlertDialog.Builder(context)
					.setTitle(title)
					.setMultiChoiceItems(
							arrayStr,
							arrayBoolean,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {

								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									StringBuilder sb = new StringBuilder();
									// Reads the checked positions from the dialog's own list. With
									// items 0 and 3 checked, sb becomes "name0,name3," before the
									// trailing comma is cut.
									for (int i = 0; i < arrayStr.length; i++) {
										if (areaCheckListView
												.getCheckedItemPositions()
												.get(i)) {
											sb.append(areaCheckListView
													.getAdapter().getItem(i)
													+ ",");
										} else {
											areaCheckListView
													.getCheckedItemPositions()
													.get(i, false);
										}
									}
									if (sb.length() > 0) {
										// Setting the text fires the watcher, so the list is
										// filtered as soon as the user confirms.
										tView.setText(sb.deleteCharAt(sb
												.length() - 1));
									} else {
										tView.setText("");
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).create();

			// Set after create() and before show(), so it is ready when the positive button reads
			// it.
			areaCheckListView = ad.getListView();
			ad.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.patient_downok_btn:
			// At least one selected patient is required; the download task depends on this.
			if(BaseApplication.getInstance().mDownLoadMap.isEmpty()){
				MyToast.showCustomToast("未选择患者！");
			}else{
				BaseApplication.getInstance().setISDOWNLOAD(false);
				// A valid email on the current user leads straight to the download. Otherwise the
				// user is asked for an email, and the download runs after it is saved.
				if(matchEmail(BaseApplication.getInstance().mCurrentUser.getEMAIL())){
					DownloadMRXls();
				}else{
					showAlertView();
				}
			}
			break;
		case R.id.patient_search_keyword:
			MyToast.showCustomToast("选择下载的病例种类");
			break;
		default:
			break;
		}
	}
	private AlertView mAlertViewExt;
	private EditText etName;
	// 弹出框
	private void showAlertView(){
		// Passes this activity as the item listener, so the button press arrives in onItemClick.
		mAlertViewExt = new AlertView("提示", "为了接收病历，请修改你的邮箱！", "取消",
				null, new String[] { "完成" }, mActivityContext,
				AlertView.Style.Alert,(OnItemClickListener) this);

		ViewGroup extView = (ViewGroup) LayoutInflater.from(mActivityContext)
				.inflate(R.layout.alertext_form, null);
		etName = (EditText) extView.findViewById(R.id.etName);
		// The field is pre-filled only when the stored email is not the "未设置" placeholder.
		if (!mApplication.mCurrentUser.getEMAIL().equals("未设置")) {
			etName.setText(mApplication.mCurrentUser.getEMAIL());
		}
		mAlertViewExt.addExtView(extView);
		mAlertViewExt.show();
	}
	private BaseDialog mDownloadDialog;
	/**
	 * 批量下载
	 */
	private void DownloadMRXls() {
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingMask("正在下载病历...", false);
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				Map<String, String> data = new HashMap<String, String>();
				// Builds a JSON-style array of the selected IDs in map iteration order. For IDs a
				// and b: ["a","b"," is cut by two characters to ["a","b", then "]" is added,
				// giving ["a","b"].
				String str = "[\"";
				if (!BaseApplication.getInstance().mDownLoadMap.isEmpty()) {
					Iterator<Map.Entry<String, Boolean>> iter = BaseApplication.getInstance().mDownLoadMap
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Boolean> entry = iter.next();
						Object key = entry.getKey();
						str += key + "\",\"";
					}
					str = str.substring(0, str.length() - 2) + "]";
					data.put("pidList", str);
					Log.d("333", str);
					// Only whether a file came back matters: non-null gives status 1, null gives
					// status 0.
					File f = new ApiModel().getMRXlsFile(data);
					if (f != null) {
						msg.status = 1;
						return msg;
					}else{
						msg.status = 0;
						return msg;
					}
				}
				// Returns null only for an empty selection, which onClick already rules out.
				return null;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask();
				if (result.status == 1) {
					// The selection is cleared only on success, so after a failure the same
					// patients can be tried again.
					BaseApplication.getInstance().mDownLoadMap.clear();
					// The success dialog is built fresh before each show.
					initDownLoadOk();
					mDownloadDialog.show();
					BaseApplication.getInstance().setISDOWNLOAD(false);
				} else {
					MyToast.showCustomToast("病历下载失败!!");
				}
			}
		});
	}
	/**
	 * 下载完后的dialog
	 */
	private void initDownLoadOk() {
		mDownloadDialog = BaseDialog.getDialog(mActivityContext, "提示",
				"病历下载成功,已发送到您的邮箱!!", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// The dialog cannot be dismissed by tapping outside it; the user must press its button.
		mDownloadDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onItemClick(Object o, int position) {
		mAlertViewExt.setMarginBottom(0);

		// Handles only this email alert, and skips position -1.
		if (o == mAlertViewExt && position != -1) {
			String name = etName.getText().toString().trim();

			if (name == null || name.equals("")) {
				MyToast.showInfo("请输入邮箱", mActivityContext);
			} else {
				if (!matchEmail(name)) {
					MyToast.showInfo("邮箱格式错误", mActivityContext);
				} else {
					// Saved only once the trimmed input is non-empty and passes matchEmail.
					saveData(name);
				}
			}
		}
	}
	/**
	 * @method():修改邮箱
	 * 
	 * @param mEmailNew
	 *            新邮箱
	 */
	private void saveData(final String mEmailNew) {
		// Sends only the EMAIL field to the basic-info update.
		putAsyncTask(new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg();
				JSONObject data = new JSONObject();
				try {
					data.put("EMAIL", mEmailNew);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return new ApiModel().updateBasicInfo(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				if (result.status == 1) {
					// The in-memory user is updated only after the server accepts the change. The
					// user is then rewritten to the file named by the user ID, and the download is
					// started again.
					BaseApplication.getInstance().mCurrentUser.update(
							"EMAIL", mEmailNew);
					// 保存更新后的用户信息
					Gson gs = new Gson();
					FileUtils.writeTxtFile(mActivityContext,
							BaseApplication.getInstance().mCurrentUser.getUSERID(), gs.toJson(BaseApplication
									.getInstance().mCurrentUser));
					// 然后下载病历
					DownloadMRXls();
				} else {
					MyToast.showError("邮箱修改失败", mActivityContext);
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the registration made in onCreate.
		BaseApplication.getInstance().mPatientListForDownloadActivity = null;
	}
}
