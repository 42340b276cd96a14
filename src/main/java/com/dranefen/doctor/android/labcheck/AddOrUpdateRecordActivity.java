/*
 * Edits a lab record by reflection. init reads the intent extras, narrows the item range and loads
 * field settings from UIConfigManager.xml. initItems matches the chosen entity class's declared
 * fields against those settings to build the rows shown by TypeItemAdapter. saveRecord writes the
 * row values back onto a clone or a new instance, sets the date and hour, and posts the record as
 * JSON. On success it replaces the entry with the same TID in the application's cached list.
 */
package com.dranefen.doctor.android.labcheck;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.timepickview.TimePickerView;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.entity.CheckModel;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.labcheck_new.BpAddTimeDialog;
import com.dranefen.doctor.android.labcheck_new.TypeItemAdapter;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手工添加或修改一条检查记录
 * 
 * 参数: mType 检查种类 (0 化验 0-29, 1 影像 30-32, 2 病理 33, 其他为全部项目及血压), typePos 检查项目下标,
 * Object 要修改的记录 (没有则为添加).
 */
public class AddOrUpdateRecordActivity extends BaseActivity {
	// 血压记录(BPRECORD)排在检查项目之后
	private static final int BP = CheckUtils.checkEngName.length;
	private TextView txtType, txtDate, txtTime;
	private ListView listView;
	private TimePickerView pvDate;
	private BpAddTimeDialog timeDialog;
	/**
	 * One map per matched field, with keys FieldName, Key, Value, Type, Min, Max and Hint;
	 * saveRecord reads Value back from these same maps, so input only counts if the adapter stores
	 * it there.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Stays null if the XML fails to load; initItems then builds no rows.
	 */
	private List<ParamInfo> books;
	/**
	 * Record being edited, or null when adding.
	 */
	private CheckModel object;
	private int typePos;
	/**
	 * Start and length of the picker's slice of the CheckUtils arrays; the defaults 0 and 34 cover
	 * every item.
	 */
	private int mBeginIndex = 0;
	private int mCount = 34;
	/**
	 * Hour of day (0-23) added to the chosen date when saving.
	 */
	private int hour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_record);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		txtType = (TextView) findViewById(R.id.add_record_type);
		txtDate = (TextView) findViewById(R.id.add_record_date);
		txtTime = (TextView) findViewById(R.id.add_record_time);
		listView = (ListView) findViewById(R.id.add_record_list);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRecord();
			}
		});
		txtDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picker at the date currently shown, so reopening starts from the last
				// choice.
				pvDate.setTime(Time.str2Date(txtDate.getText().toString()));
				pvDate.show();
			}
		});
		txtTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timeDialog = new BpAddTimeDialog(mActivityContext);
				timeDialog.setOnOKListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// -1 means no hour was checked; the previous hour is kept.
						if (timeDialog.hasCheckedId != -1) {
							hour = timeDialog.hasCheckedId;
							txtTime.setText(hour + "点");
						}
						timeDialog.dismiss();
					}
				});
				timeDialog.show();
			}
		});
	}

	@Override
	protected void init() {
		super.init();
		// -1 when the extra is absent, which falls through to the full range with blood pressure
		// added.
		int mType = getIntent().getIntExtra("mType", -1);
		typePos = getIntent().getIntExtra("typePos", 0);
		object = (CheckModel) getIntent().getSerializableExtra("Object");
		// Only mBeginIndex and mCount change here; when mType is -1, the picker later gets one
		// extra entry for blood pressure.
		if (mType == 0) {
			mCount = 30;
		} else if (mType == 1) {
			mBeginIndex = 30;
			mCount = 3;
		} else if (mType == 2) {
			mBeginIndex = 33;
			mCount = 1;
		}
		mLayoutHeader.setBackArrow();
		mLayoutHeader.setRightBtnText("保存");
		pvDate = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
		pvDate.setCancelable(true);
		pvDate.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				txtDate.setText(Time.date2StrYMD(date));
			}
		});
		try {
			books = new PullParamInfoParser().parse(getAssets().open("UIConfigManager.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (object != null) { // 修改, 项目不可改
			mLayoutHeader.setHeaderTitle("修改记录");
			// TDATE is in seconds, hence the conversion to milliseconds. Pattern "H" yields the
			// 0-23 hour as text for parseInt.
			txtDate.setText(Time.longToStr(object.getTDATE() * 1000L, "yyyy-MM-dd"));
			hour = Integer.parseInt(Time.longToStr(object.getTDATE() * 1000L, "H"));
		} else {
			mLayoutHeader.setHeaderTitle("添加记录");
			txtDate.setText(Time.nowStr("yyyy-MM-dd"));
			hour = Integer.parseInt(Time.nowStr("H"));
			// The item can only be chosen when adding; an edited record keeps its type.
			txtType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For mType -1 the copy is one entry longer than the slice, and copyOfRange
					// pads it with null. E.g. range 0 to 35 over 34 names gives 35 entries. The
					// last one, index 34 (equal to BP), is then labelled 血压.
					String[] names = Arrays.copyOfRange(CheckUtils.checkChnName, mBeginIndex, mBeginIndex + mCount + (mType == -1 ? 1 : 0));
					if (mType == -1) {
						names[mCount] = "血压";
					}
					new AlertDialog.Builder(mActivityContext).setTitle("检查项目")
							.setItems(names, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which counts from the slice start, so adding mBeginIndex
									// gives the CheckUtils index; e.g. type 1 and the second entry
									// give 31.
									typePos = mBeginIndex + which;
									initItems();
								}
							}).show();
				}
			});
		}
		txtTime.setText(hour + "点");
		// Builds rows for the typePos from the intent (0 if absent).
		initItems();
	}

	/**
	 * 按配置文件列出当前项目的字段, 顺序同实体类
	 */
	private void initItems() {
		txtType.setText(typePos == BP ? "血压" : CheckUtils.checkChnName[typePos]);
		items.clear();
		try {
			// Rows follow the order of getDeclaredFields. A field appears only if some setting has
			// owner table "T_" + record name and the same field name, so unconfigured or inherited
			// fields get no row.
			Field[] fields = Class.forName("com.dranefen.doctor.android.entity." + clsName()).getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				if (books == null) {
					break;
				}
				for (ParamInfo pi : books) {
					if (pi.getOwnerTable().equals("T_" + recName())
							&& pi.getFieldName().equals(f.getName())) {
						String min = Check.checkStr(pi.getRangeValue().getMin());
						String max = Check.checkStr(pi.getRangeValue().getMax());
						String unit = Check.checkStr(pi.getUnit());
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("FieldName", f.getName());
						// Label with the unit in parentheses when one exists, e.g. 白细胞(10^9/L).
						map.put("Key", unit.isEmpty() ? pi.getDisplay() : pi.getDisplay() + "(" + unit + ")");
						// When editing, the current value is shown; a null field becomes empty
						// text through checkStr.
						map.put("Value", object == null ? "" : Check.checkStr(f.get(object)));
						map.put("Type", pi.getFieldType());
						map.put("Min", min);
						map.put("Max", max);
						// Only numeric fields (type 0) with at least one bound show a range. E.g.
						// Min 4.0, Max 10.0 and unit g/L give "4.0 ~ 10.0g/L", while Min alone
						// gives "4.0 ~ g/L"; all others show "~".
						map.put("Hint", pi.getFieldType() != 0 || (min.isEmpty() && max.isEmpty()) ? "~" : min + " ~ " + max + unit);
						items.add(map);
					}
				}
			}
		} catch (Exception e) {
			// A reflection failure, such as an unknown class name, keeps whatever rows were built
			// before it.
			e.printStackTrace();
		}
		listView.setAdapter(new TypeItemAdapter(items, mApplication, mActivityContext));
	}

	private String recName() {
		// BP maps to BPRECORD; otherwise the CheckUtils English name. This name is sent to the
		// server and also forms the "T_" owner table used for matching.
		return typePos == BP ? "BPRECORD" : CheckUtils.checkEngName[typePos];
	}

	private String clsName() {
		return typePos == BP ? "BloodPressure" : CheckUtils.getClsName(typePos);
	}

	private void saveRecord() {
		final CheckModel record;
		try {
			Class<?> cls = Class.forName("com.dranefen.doctor.android.entity." + clsName());
			if (object != null) {
				// Editing starts from a clone, so fields without a row keep the values they
				// already had.
				record = (CheckModel) object.clone();
			} else {
				record = (CheckModel) cls.newInstance();
				record.setIS_AUTO_OK(1); // 手工录入的记录无需识别
			}
			for (Map<String, Object> item : items) {
				Field f = cls.getDeclaredField(item.get("FieldName").toString());
				f.setAccessible(true);
				// Empty input sets the field to null. String fields take the text, Long fields are
				// parsed as Long, and every other type as Double.
				String value = item.get("Value").toString().trim();
				if (value.isEmpty()) {
					f.set(record, null);
				} else if (f.getType() == String.class) {
					f.set(record, value);
				} else {
					try {
						// The (Object) cast stops the conditional from unboxing both branches to
						// double, which would store a Double into a Long field.
						f.set(record, f.getType() == Long.class ? (Object) Long.valueOf(value) : Double.valueOf(value));
					} catch (NumberFormatException e) {
						// The first invalid number aborts the whole save with a toast; nothing is
						// sent.
						MyToast.showInfo(item.get("Key") + " 不是有效的数值", mActivityContext);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// TDATE is in seconds (it is multiplied by 1000 for display), so the hour is added as
		// hour*3600, e.g. hour 8 adds 28800.
		record.setTDATE(Time.strToLong(txtDate.getText().toString()) + hour * 3600L);

		final JSONObject data = new JSONObject();
		try {
			// Gson output is re-parsed so the record nests as a JSON object rather than a quoted
			// string.
			data.put("Data", new JSONObject(new Gson().toJson(record)));
			data.put("RecordName", recName());
			data.put("PATIENTID", mApplication.mPatientIdForCheck);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new AsyncTask<Void, Void, Msg>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog("正在保存...");
			}

			@Override
			protected Msg doInBackground(Void... voids) {
				return new ApiModel().AddOrUpdateMedicalRecordEx(data);
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				// Status 1 is success, and msg then holds JSON carrying the record's TID.
				if (result.status == 1) {
					try {
						record.setTID(new JSONObject(result.msg).getString("TID"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 同步到本地的检查记录
					List<CheckModel> cmList = typePos == BP ? (List) mApplication.bpList : (List<CheckModel>) mApplication.checkObjs[typePos];
					// Dropping the entry with the same TID makes an edit replace the old copy; a
					// new record has no match and is only appended.
					for (int i = 0; i < cmList.size(); i++) {
						if (cmList.get(i).getTID().equals(record.getTID())) {
							cmList.remove(i);
							break;
						}
					}
					cmList.add(record);
					MyToast.showSuccess("保存成功", mActivityContext);
					finish();
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
