/*
 * Lets a user edit a patient's basic kidney-disease record and send it to the server. init fills
 * the form from a serialized patient in the intent extras and turns stored comma-separated
 * diagnosis text back into checkbox flags. The two nested listener classes write dialog picks back
 * into text fields, and the date fields open year-month-day pickers. Tapping the header's right
 * button copies the fields into the shared JSON object, and uploadInfo posts it off the UI thread.
 * initViews must run before initEvents and init because both use the views it looks up, and init
 * must run before a save because it loads the arrays the save loop reads.
 */
package com.dranefen.doctor.android.activity.newpatient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.timepickview.TimePickerView;
import com.material.widget.timepickview.TimePickerView.OnTimeSelectListener;
import com.material.widget.timepickview.TimePickerView.Type;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.PatientListItem;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.util.Date;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientInfoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Patient read from the intent extras; it stays null when there are no extras, and the form
	 * then starts empty.
	 */
	private PatientListItem mPtUser;
	private String[] mBingliType;

	private String[] mOtherType;
	private String[] mOtherTypeEn;

	private BootstrapEditText mFBRQ;
	private BootstrapEditText mQZRQ;
	private BootstrapEditText mQTJB;
	private BootstrapEditText mSZJB;
	private BootstrapEditText mBLZD;
	private BootstrapEditText mXJG;
	private BootstrapEditText mHeight;
	private BootstrapEditText mWeight;

	private RadioButton mMYTX;
	private RadioButton mXYTX;
	private RadioButton mFMTX;

	/**
	 * Each index here lines up with the same index in cld_b, and reloaded diagnosis text is
	 * matched against these exact strings.
	 */
	private String[] cld = { "肾病综合征", "急性肾小球肾炎", "慢性肾小球肾炎", "IgA肾病", "肾功能不全(未透析)",
			"肾功能衰竭(透析)", "狼疮性肾炎", "高血压肾病", "糖尿病肾病", "紫癜肾炎", "乙肝相关性肾炎", "肾盂肾炎",
			"其他肾病" };
	private boolean[] cld_b = new boolean[13];
	private boolean[] bingli_b = new boolean[10];
	private boolean[] other_b = new boolean[11];

	/**
	 * Request body that is reused across saves, so a key written by an earlier save stays unless
	 * it is overwritten, as DIALYSIS is when no radio button is checked.
	 */
	private JSONObject data = new JSONObject();

	private TimePickerView mFBPickerView;
	private TimePickerView mQZPickerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews runs, or its findViewById calls will not find
		// these views.
		setContentView(R.layout.activity_patientinfo);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		mSZJB = (BootstrapEditText) findViewById(R.id.ptinfo_szjb);
		mFBRQ = (BootstrapEditText) findViewById(R.id.ptinfo_fbrq);
		mQZRQ = (BootstrapEditText) findViewById(R.id.ptinfo_qzrq);
		mBLZD = (BootstrapEditText) findViewById(R.id.ptinfo_blzd);
		mXJG = (BootstrapEditText) findViewById(R.id.ptinfo_xjg);
		mQTJB = (BootstrapEditText) findViewById(R.id.ptinfo_qtjb);
		mHeight = (BootstrapEditText) findViewById(R.id.ptinfo_sg);
		mWeight = (BootstrapEditText) findViewById(R.id.ptinfo_tz);

		mMYTX = (RadioButton) findViewById(R.id.ptinfo_mytx);
		mXYTX = (RadioButton) findViewById(R.id.ptinfo_xytx);
		mFMTX = (RadioButton) findViewById(R.id.ptinfo_fmtx);
	}

	@Override
	protected void initEvents() {
		super.initEvents();

		// A view keeps only one click listener, so the listeners set here on mSZJB, mQTJB and
		// mBLZD are replaced later. Only the two date fields reach this activity's onClick.
		mSZJB.setOnClickListener(this);
		mFBRQ.setOnClickListener(this);
		mQZRQ.setOnClickListener(this);
		mBLZD.setOnClickListener(this);
		mQTJB.setOnClickListener(this);

		mBingliType = this.getResources().getStringArray(R.array.bingli_type);

		// Tapping the pathology field opens a single-choice list built from mBingliType and writes
		// the chosen name into the field.
		mBLZD.setOnClickListener(new RadioTypeClickListener("病理诊断",
				mBingliType, mBLZD, mActivityContext));

		mLayoutHeader.getRightBtn().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// mSZJB holds the names picked in its checkbox dialog, joined by commas, for
					// example "IgA肾病,狼疮性肾炎".
					data.put("CLINICALDIAGNOSIS", mSZJB.getText().toString()
							.trim());
					// other_b, mOtherType and mOtherTypeEn are index-aligned: flag i is written
					// under the English key at i. Both resource arrays need at least 11 entries,
					// or this loop runs off their end. Checked items are written as 1 and
					// unchecked items as 0, so a flag saved earlier can be cleared.
					for (int i = 0; i < other_b.length; i++) {
						data.put(mOtherTypeEn[i], other_b[i] ? 1 : 0);
					}
					data.put("DATE_RENALDISEASEONSET", Time
							.strToLong(mFBRQ.getText().toString()));
					data.put("DATE_RENALBIOPSY", Time.strToLong(mQZRQ.getText()
							.toString()));
					data.put("CREA", mXJG.getText().toString().trim());
					data.put("HEIGHT", mHeight.getText().toString().trim());
					data.put("WEIGHT", mWeight.getText().toString().trim());
					data.put("RENALPATHDIAG", mBLZD.getText().toString().trim());

					// The codes 0, 1 and 2 match the ones init reads. If no button is checked,
					// DIALYSIS is not written on this save.
					if (mMYTX.isChecked()) {
						data.put("DIALYSIS", 0);
					} else if (mXYTX.isChecked()) {
						data.put("DIALYSIS", 1);
					} else if (mFMTX.isChecked()) {
						data.put("DIALYSIS", 2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				uploadInfo();
			}

		});

	}

	protected void uploadInfo() {
		// Each call starts a new task on a newly created cached thread pool.
		new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... params) {

				Msg msg = new Msg();
				try {
					// The patient id comes from the application object at send time, not from
					// mPtUser.
					data.put("PATIENTID", mApplication.mPatientIdForCheck);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return new ApiModel().AddOrUpdateMedicalRecordEx(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				// Only a status other than 1 is reported, using the server's msg. A successful
				// save shows nothing.
				if (result.status != 1) {
					MyToast.showError(result.msg, mActivityContext);
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	protected void init() {
		super.init();

		// These arrays must be loaded before any save, because the save loop indexes mOtherTypeEn.
		mOtherType = this.getResources().getStringArray(R.array.other_type);
		mOtherTypeEn = this.getResources()
				.getStringArray(R.array.other_type_en);
		// Without extras nothing is prefilled, but the dialogs and pickers below are still set up.
		if(getIntent().getExtras() != null)
		{
			mPtUser = (PatientListItem) getIntent().getExtras().getSerializable(
					"patient");
			/*
			 * 基本病项部分
			 */
			mFBRQ.setText(mPtUser.getDATE_RENALDISEASEONSET_YMD());
			mQZRQ.setText(mPtUser.getDATE_RENALBIOPSY_YMD());
			mQTJB.setText(mPtUser.getConcurrent());
			mSZJB.setText(mPtUser.getCLINICALDIAGNOSIS());
			mBLZD.setText(mPtUser.getRENALPATHDIAG());
			mXJG.setText(mPtUser.getCREA() + "");
			// A height or weight of "-" marks a missing value and is shown as an empty box.
			mHeight.setText(mPtUser.getHEIGHT().equals("-") ? "" : mPtUser
					.getHEIGHT());
			mWeight.setText(mPtUser.getWEIGHT().equals("-") ? "" : mPtUser
					.getWEIGHT());

			// Any other DIALYSIS value leaves all three radio buttons as the layout set them.
			if (mPtUser.getDIALYSIS() == 0) {
				mMYTX.setChecked(true);
				mXYTX.setChecked(false);
				mFMTX.setChecked(false);
			} else if (mPtUser.getDIALYSIS() == 1) {
				mMYTX.setChecked(false);
				mXYTX.setChecked(true);
				mFMTX.setChecked(false);
			} else if (mPtUser.getDIALYSIS() == 2) {
				mMYTX.setChecked(false);
				mXYTX.setChecked(false);
				mFMTX.setChecked(true);
			}
			// For example, "IgA肾病,狼疮性肾炎" sets cld_b[3] and cld_b[6]. A token that is not in cld
			// sets no flag, so it is lost once the user confirms the dialog.
			String[] mClinic = mPtUser.getCLINICALDIAGNOSIS().split(",");
			for (int i = 0; i < mClinic.length; i++) {
				for (int j = 0; j < cld.length; j++) {
					if (cld[j].equals("" + mClinic[i])) {
						cld_b[j] = true;
						break;
					}
				}
			}

			// This splits the concurrent disease text on commas or spaces and checks each token
			// against both the English and the display arrays. The same index j sets other_b in
			// both loops, so the two arrays must list items in the same order.
			String[] other = mPtUser.getConcurrent().split("[, ]");
			for (int i = 0; i < other.length; i++) {
				for (int j = 0; j < mOtherTypeEn.length; j++) {
					if (mOtherTypeEn[j].equals("" + other[i])) {
						other_b[j] = true;
						break;
					}
				}
				for (int j = 0; j < mOtherType.length; j++) {
					if (mOtherType[j].equals("" + other[i])) {
						other_b[j] = true;
						break;
					}
				}
			}
		}
		// The dialog is given cld_b itself, and AlertDialog writes each tick back into that array,
		// so later openings show earlier picks. For mQTJB, other_b is also the array the save loop
		// reads.
		mSZJB.setOnClickListener(new CheckBoxClickListener("肾脏疾病名称", cld, cld_b,
				mSZJB, mActivityContext));
		// Not focusable, so a tap opens the dialog instead of the keyboard.
		mSZJB.setFocusable(false);
		mQTJB.setOnClickListener(new CheckBoxClickListener("其他疾病名称",
				mOtherType, other_b, mQTJB, mActivityContext));
		mQTJB.setFocusable(false);

		mLayoutHeader.setBackArrow();
		mLayoutHeader.setHeaderTitle("编辑基本病情");
		mLayoutHeader.setRightBtnText("保存");

		// A picked date is written into the field through Time.date2StrYMD, and the save later
		// parses it back with Time.strToLong.
		mFBPickerView = new TimePickerView(mActivityContext, Type.YEAR_MONTH_DAY);
		mFBPickerView.setCancelable(true);
		mFBPickerView.setOnTimeSelectListener(new OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				mFBRQ.setText(Time.date2StrYMD(date));
			}
		});
		mQZPickerView = new TimePickerView(mActivityContext, Type.YEAR_MONTH_DAY);
		mQZPickerView.setCancelable(true);
		mQZPickerView.setOnTimeSelectListener(new OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				mQZRQ.setText(Time.date2StrYMD(date));
			}
		});
	}

	/**
	 * Opens a multi-choice dialog over arrayStr, starting from the flags in arrayBoolean. On
	 * confirm, it writes the checked names into tView.
	 */
	class CheckBoxClickListener implements OnClickListener {

		private ListView areaCheckListView;

		private String title;
		private String[] arrayStr;
		private boolean[] arrayBoolean;
		private EditText tView;
		private Context context;

		public CheckBoxClickListener(String tit, String[] arr, boolean[] bln,
				EditText tv, Context mContext) {
			this.title = tit;
			this.arrayStr = arr;
			this.arrayBoolean = bln;
			this.tView = tv;
			this.context = mContext;
		}

		@Override
		public void onClick(View v) {
			AlertDialog ad = new AlertDialog.Builder(this.context)
					.setTitle(title)
					.setMultiChoiceItems(arrayStr, arrayBoolean,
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

									// The text is rebuilt from the ListView's checked positions.
									// For example, with items 0 and 2 checked it becomes "A,C,",
									// and the trailing comma is cut below.
									StringBuilder sb = new StringBuilder();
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
										tView.setText(sb.deleteCharAt(sb
												.length() - 1));
									} else {
										// With nothing checked, the field is cleared.
										tView.setText("");
									}

									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).create();
			// The ListView exists once create() has run; the confirm callback reads it after the
			// dialog is shown.
			areaCheckListView = ad.getListView();
			ad.show();
		}
	}

	/**
	 * Opens a single-choice dialog over arrayStr and puts the tapped item into tView.
	 */
	class RadioTypeClickListener implements OnClickListener {

		private ListView areaRadioListView;// 单选框ListView对象列表对象
		/**
		 * Kept across openings, so the dialog preselects the last pick. Before any pick it
		 * preselects item 0, whatever the field shows.
		 */
		private RadioOnClick radioOnClick = new RadioOnClick(0);

		private String title;
		private String[] arrayStr;
		private TextView tView;
		private Context context;

		public RadioTypeClickListener(String tit, String[] arr, TextView tv,
				Context mContext) {
			this.title = tit;
			this.arrayStr = arr;
			this.tView = tv;
			this.context = mContext;
		}

		@Override
		public void onClick(View v) {

			AlertDialog ad = new AlertDialog.Builder(this.context)
					.setTitle(title)
					.setSingleChoiceItems(arrayStr, radioOnClick.getIndex(),
							radioOnClick).create();
			areaRadioListView = ad.getListView();
			ad.show();
		}

		class RadioOnClick implements DialogInterface.OnClickListener {
			private int index;

			public RadioOnClick(int index) {
				this.index = index;
			}

			public void setIndex(int index) {
				this.index = index;
			}

			public int getIndex() {
				return index;
			}

			// 重写onClick事件
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// There is no confirm button, so tapping an item both selects it and closes the
				// dialog.
				setIndex(whichButton);
				tView.setText(arrayStr[index]);
				dialog.dismiss();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ptinfo_fbrq:
			// The picker is preset from the field's current text through Time.str2Date before it
			// is shown.
			mFBPickerView.setTime(Time.str2Date(mFBRQ.getText().toString()));
			mFBPickerView.show();
			break;
		case R.id.ptinfo_qzrq:
			mQZPickerView.setTime(Time.str2Date(mQZRQ.getText().toString()));
			mQZPickerView.show();
			break;
		default:
			break;
		}

	}

}
