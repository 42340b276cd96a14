/*
 * Shows one saved lab-check record as a read-only list and lets the user edit or delete it. init
 * reads the record and its check index from the intent, shows the date and an optional scanned
 * picture, then builds TableFieldInfo rows. Each row comes from a field of the record's entity
 * class, read by reflection, that matches a ParamInfo entry parsed from the UIConfigManager.xml
 * asset; ViewRecordAdapter then displays the rows. The header button opens a popup whose edit
 * action hands the same record to AddOrUpdateRecordActivity. Its delete action calls the API off
 * the UI thread and, on success, drops the record from the application's cached list at checkPos.
 */
package com.dranefen.doctor.android.labcheck;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.android.async.AsyncTask;
import com.litesuits.android.log.Log;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.activity.ImageBrowserActivity;
import com.dranefen.doctor.android.entity.Check;
import com.dranefen.doctor.android.entity.CheckModel;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.labcheck_new.CheckDealDataPopWin;
import com.dranefen.doctor.android.labcheck_new.TableFieldInfo;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.ImageModel;
import com.dranefen.doctor.android.util.Msg;
import com.dranefen.doctor.android.util.PhotoUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细界面
 * 
 */
public class ViewRecordActivity extends BaseActivity {
	private ImageView imgCheckPic, imgHidePic;
	private TextView txtDate;
	private String img_path;
	private LinearLayout layoutCheckPic, layoutShowPic;
	private ListView listview;
	private TextView title;
	private View lineCheckPic;
	private List<TableFieldInfo> tableFieldInfos = new ArrayList<TableFieldInfo>();
	/**
	 * Record being shown, read from the "Object" extra; init throws if it is null, so every later
	 * use can assume it is set.
	 */
	private CheckModel object = null;
	/**
	 * Index from the "typePos" extra (0 if absent); it selects the title and record-name arrays,
	 * the entity class and the cached list slot in checkObjs.
	 */
	private int checkPos;
	/**
	 * Set to 2 in init once a record is present.
	 */
	private int dataFlag = -1;
	private CheckDealDataPopWin mPopMenu;
	private TextView mTitleName, mTitleValue, mTitleHint;
	private String strRecName;
	/**
	 * Picture-panel toggle; it starts true, so a scanned picture is visible when the screen opens.
	 */
	private Boolean isNowShow = true;
	private List<ParamInfo> books;
	/**
	 * Parser reused on every getTableClmInfo call; books and is are refilled each time.
	 */
	private ParamInfoParser parser = new PullParamInfoParser();;
	private InputStream is;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_view_record);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		super.initViews();
		imgCheckPic = (ImageView) findViewById(R.id.imgCheckPic);
		imgHidePic = (ImageView) findViewById(R.id.imgHidePic);
		txtDate = (TextView) findViewById(R.id.txtDate);
		layoutCheckPic = (LinearLayout) findViewById(R.id.layoutCheckPic);
		layoutShowPic = (LinearLayout) findViewById(R.id.layoutShowPic);
		listview = (ListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		lineCheckPic = findViewById(R.id.lineCheckPic);
		mTitleName = (TextView) findViewById(R.id.check_title_name);
		mTitleValue = (TextView) findViewById(R.id.check_title_value);
		mTitleHint = (TextView) findViewById(R.id.check_title_hint);
	}

	@Override
	protected void initEvents() {
		super.initEvents();
		mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustormPopwindow(checkPos);
			}
		});
		imgHidePic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNowShow = !isNowShow;
				isShowPic(isNowShow);
			}
		});
	}

	@Override
	public void init() {
		checkPos = getIntent().getIntExtra("typePos", 0);
		object = (CheckModel) getIntent().getSerializableExtra("Object");
		// strRecName feeds both the "T_" owner-table match when building rows and the RECORDNAME
		// sent on delete.
		strRecName = CheckUtils.checkEngName[checkPos];
		mLayoutHeader.setBackArrow();
		if (BaseApplication.getInstance().isEditable)
			mLayoutHeader.setRightBtnText("操作");
		mLayoutHeader.setHeaderTitle(CheckUtils.checkChnName[checkPos]);
		if (object != null) {
			dataFlag = 2; // 修改数据
		} else {
			// A missing record stops the screen here, before any field of object is read.
			throw new IllegalStateException("检查项数据错误!");
		}
		// TDATE is in seconds; the long multiply gives milliseconds, e.g. 1600000000 becomes
		// 1600000000000, which is then formatted as yyyy-MM-dd.
		txtDate.setText(Time.longToStr(object.getTDATE().longValue() * 1000L, "yyyy-MM-dd"));
		initCheckPic();
		tableFieldInfos.clear();
		// The cleared list is replaced by a new one, so the adapter always receives the freshly
		// built rows.
		tableFieldInfos = getTableClmInfo(mActivityContext, CheckUtils.getClsName(checkPos), strRecName, object);
		adapterListview(dataFlag);
	}

	private void initCheckPic() {
		// The picture panel appears only when IS_AUTO_OK is 1 and CHKPIC is non-empty; otherwise
		// it is hidden and no image load starts.
		if (object != null && object.getIS_AUTO_OK() == 1
				&& !Check.checkStr(object.getCHKPIC()).isEmpty()) { // 必须是扫码的数据
			layoutCheckPic.setVisibility(View.VISIBLE);
			LoadImageByName(object.getCHKPIC());
			imgCheckPic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// img_path is set only after LoadImageByName succeeds, so a tap before the
					// image arrives, or after a failed load, does nothing.
					if (!Check.checkStr(img_path).isEmpty()) {
						Intent intent = new Intent(mActivityContext, ImageBrowserActivity.class);
						intent.putExtra("image_type", "image_photo");
						intent.putExtra("path", img_path);
						startActivity(intent);
					}
				}
			});
			// Applies the current toggle state once, so the icon and panel match isNowShow from
			// the start.
			isShowPic(isNowShow);
		} else {
			layoutCheckPic.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the toggle icon and shows or hides the picture and its divider together.
	 */
	private void isShowPic(Boolean isShow) {
		if (isShow) {
			imgHidePic.setBackground(mActivityContext.getResources().getDrawable(R.drawable.img_hide));
			layoutShowPic.setVisibility(View.VISIBLE);
			lineCheckPic.setVisibility(View.VISIBLE);
		} else {
			imgHidePic.setBackground(mActivityContext.getResources().getDrawable(R.drawable.img_show));
			layoutShowPic.setVisibility(View.GONE);
			lineCheckPic.setVisibility(View.GONE);
		}
	}

	private void adapterListview(int addOrEdit) {
		// From index 30 upward, the header hint column is hidden and name and value take weights 2
		// and 1, the same split the adapter uses for type 2 rows.
		if ((checkPos - 30 >= 0)) {
			mTitleHint.setVisibility(View.GONE);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2);
			lp.gravity = Gravity.CENTER;
			lp.rightMargin = 5;
			lp.leftMargin = 5;
			mTitleName.setLayoutParams(lp);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			lp2.gravity = Gravity.CENTER;
			lp2.rightMargin = 5;
			lp2.leftMargin = 5;
			mTitleValue.setLayoutParams(lp2);
		}
		ViewRecordAdapter adapter = new ViewRecordAdapter(tableFieldInfos, mApplication, mActivityContext);
		listview.setAdapter(adapter);
	}

	/**
	 * 获取表字段内容
	 */
	public List<TableFieldInfo> getTableClmInfo(Context mActivityContext, String clsName, String recName, Object object) {
		List<TableFieldInfo> fieldInfos = new ArrayList<TableFieldInfo>();
		try {
			is = getAssets().open("UIConfigManager.xml");
			books = parser.parse(is);
			// The entity class name is built from a fixed package plus clsName; a name with no
			// matching class ends in ClassNotFoundException and an empty list.
			Field[] field = Class.forName("com.dranefen.doctor.android.entity." + clsName).getDeclaredFields(); // 获取实体类的所有属性，返回Field数组
			for (Field f : field) {
				f.setAccessible(true); // 修改访问权限
				String fieldName = f.getName(); // 获得字段名
				String fieldValue = "";
				if (object != null) {
					// Field values are read from the record reflectively and normalised by
					// Check.checkStr; the value stays "" when object is null.
					fieldValue = Check.checkStr(f.get(object));// 获得字段值
				}
				if (books != null) {
					for (ParamInfo pi : books) {
						// -------筛出所有与当前记录相关的字段信息
						if (pi.getOwnerTable().equals("T_" + recName) && pi.getFieldName().equals(fieldName)) {
							TableFieldInfo tfInfo = new TableFieldInfo();
							Integer type = pi.getFieldType();
							String min = Check.checkStr(pi.getRangeValue().getMin());
							String max = Check.checkStr(pi.getRangeValue().getMax());
							String unit = Check.checkStr(pi.getUnit());
							tfInfo.setID(pi.getID());
							tfInfo.setDisplay(Check.checkStr(pi.getDisplay()));
							tfInfo.setUnit(unit);
							// An empty bound becomes null. A non-numeric bound throws, which the
							// generic catch logs, and the rows built so far are returned.
							tfInfo.setMin(min.isEmpty() ? null : Double.valueOf(Double.parseDouble(min)));
							tfInfo.setMax(max.isEmpty() ? null : Double.valueOf(Double.parseDouble(max)));
							tfInfo.setFieldType(type);
							tfInfo.setFieldName(fieldName);
							tfInfo.setFieldValue(fieldValue);
							// For type 0 the hint shows the range with the unit, e.g. min "3.5",
							// max "5.5", unit "mmol/L" gives "3.5 ~ 5.5mmol/L". A max alone gives
							// "0 ~ 5.5mmol/L", and no bounds gives just the unit.
							if (type == 0) {
								if (min.isEmpty() && max.isEmpty()) {
									tfInfo.setHint(unit);
								} else if (!min.isEmpty() && max.isEmpty()) {
									tfInfo.setHint(min + " ~  " + unit);
								} else if (min.isEmpty() && !max.isEmpty()) {
									tfInfo.setHint("0" + " ~ " + max + unit);
								} else if (!min.isEmpty() && !max.isEmpty()) {
									tfInfo.setHint(min + " ~ " + max + unit);
								}
							} else {
								// Other types take their label from CheckUtils.fieldType indexed
								// by type, followed by the unit.
								tfInfo.setHint(CheckUtils.fieldType[type] + tfInfo.getUnit());
							}
							// HGB always gets a fixed two-line female/male range, replacing
							// whatever hint was built above.
							if (fieldName.equals("HGB")) {
								tfInfo.setHint("女:120~165g/L" + "\n" + "男:130~175g/L");
							}
							fieldInfos.add(tfInfo);
						}
					}
				}

			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("反序列化异常", e);

		}
		// On any caught exception the loop stops, so the result may be partial, or empty if the
		// asset or parse failed.
		return fieldInfos;
	}

	private void showCustormPopwindow(final int checkPos) {
		// The popup is created once and reused; its listener is replaced on every show so it
		// captures the current checkPos.
		if (mPopMenu == null) {
			mPopMenu = new CheckDealDataPopWin(this, dp2px(130), LayoutParams.WRAP_CONTENT);
		}
		mPopMenu.setOnDealDataCheckPopWinItemClickListner(new CheckDealDataPopWin.OnDealDataCheckPopWinItemClickListner() {
			@Override
			public void onUpdate(View v) {
				Intent mIntent = new Intent(mActivityContext, AddOrUpdateRecordActivity.class);
				mIntent.putExtra("typePos", checkPos);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Object", object);
				mIntent.putExtras(mBundle);
				startActivity(mIntent);
				// This screen closes after handing the record to the edit screen, so returning
				// does not show the record's old values.
				finish();
			}

			@Override
			public void onDelete(View v) {
				JSONObject data = new JSONObject();
				try {
					// The delete payload carries the record name and TID here; PATIENTID is added
					// later on the background thread.
					data.put("RECORDNAME", strRecName);
					data.put("TID", object.getTID());
					deleteRecord(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mPopMenu.showAsDropDown(mLayoutHeader.getRightBtn(), 10, 25);
	}

	private void deleteRecord(final JSONObject data) {
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... voids) {
				Msg msg = new Msg();
				try {
					// A JSONException is only printed and the request is still sent.
					data.put("PATIENTID", mApplication.mPatientIdForCheck);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg = new ApiModel().DeleteMedicalRecordByTID(data);
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				// Status 1 means the delete succeeded; entries with the same TID are dropped from
				// the in-memory list for this check type before the screen closes.
				if (result.status == 1) {
					List<CheckModel> cmLists = (List<CheckModel>) mApplication.checkObjs[checkPos];
					for (int i = 0; i < cmLists.size(); i++) {
						CheckModel temp = cmLists.get(i);
						if (temp.getTID().equals(object.getTID())) {
							cmLists.remove(i);
						}
					}
					MyToast.showSuccess("删除成功", mActivityContext);
					finish();
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Loads the scanned picture from local storage first, falling back to the server, and shows it
	 * on the UI thread.
	 */
	private void LoadImageByName(final String filename) {
		new AsyncTask<Void, Void, Msg>() {
			Bitmap bitmap;
			// These task fields carry the bitmap and its source from doInBackground to
			// onPostExecute.
			Integer from = 0; // 0为本地，1为服务器

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				startProgressDialog();
			}

			@Override
			protected Msg doInBackground(Void... voids) {
				Msg msg = new Msg();
				Map<String, String> FileData = new HashMap<String, String>();
				FileData.put("fileName", filename);
				bitmap = ImageModel.getBitmapFromSD(filename);
				if (bitmap == null) {
					// from becomes 1 only when the local read returned null, marking the bitmap
					// for saving after display.
					from = 1;
					bitmap = new ApiModel().getImageFile(FileData);
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				stopProgressDialog();
				if (bitmap != null) {
					imgCheckPic.setImageBitmap(bitmap);
					// img_path always points at the local file path, so the image browser opens
					// the saved copy.
					img_path = mApplication.PATH_FILE + filename;
					if (from == 1) {
						// A server image is written to the same local path at quality 100, so
						// later views find it locally.
						PhotoUtils.savePhotoToSDCard(bitmap, mApplication.PATH_FILE + filename, 100);
					}
				} else {
					MyToast.showError(result.msg, mActivityContext);
				}
			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
}
