/*
 * Draws a trend chart of one lab field for one patient. Each resume reads the field's reference
 * limits and unit from the bundled UIConfigManager.xml asset. It then takes points either from the
 * records cached at baseApplication.checkObjs[postion], read by reflection, or, when that cache is
 * empty, from a background server request parsed with Gson. drawChart passes the points, limits
 * and unit to DrawTool and shows the empty view when there is nothing to plot.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.progress.KProgressHUD;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.ComparatorDumpItem;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.CheckModel;
import com.dranefen.doctor.android.labcheck.CheckUtils;
import com.dranefen.doctor.android.labcheck.IndexData;
import com.dranefen.doctor.android.labcheck.ParamInfo;
import com.dranefen.doctor.android.labcheck.ParamInfoParser;
import com.dranefen.doctor.android.labcheck.PullParamInfoParser;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PreviewLineChartView;

// 趋势图
@SuppressLint("ValidFragment")
public class CheckDrawFragment extends Fragment {
    private View mView;
    private LineChartView chart;
    private PreviewLineChartView previewChart;
    private DrawTool drawTool;
    /**
     * Holds the points to plot. init clears it, and either the reflection path or the network path
     * refills it.
     */
    private List<DataEntity> dataList;
    /**
     * maxLevel and minLevel stay at 0 unless the XML gives a limit for this field.
     */
    private float maxLevel;
    private float minLevel;
    private String dw;
    private ParamInfoParser parser;
    private List<ParamInfo> books;
    private View line;
    private TextView laEmpty;
    private String recordName;// 表地址
    private String attrName;// 字段属性名称
    /**
     * Index into baseApplication.checkObjs, also passed to CheckUtils.getClsName to pick the
     * entity class.
     */
    private int postion = 0;

    private KProgressHUD hud;// 进度条

    protected BaseApplication baseApplication;

	private String displayStr;

	private ComparatorDumpItem mySort;

	private String userId;

	private Map<String, String> requestData = new HashMap<String, String>();
	protected Context mContext;

	/**
	 * Used when the system recreates the fragment; onCreate then restores the arguments from the
	 * saved state.
	 */
	public CheckDrawFragment(){
	}
	
	public CheckDrawFragment(BaseApplication application, Context context,
			String _recordName, String _attrName, String dis, String uid, Integer pos) {
		baseApplication = application;
		mContext = context;
		recordName = _recordName;
		attrName = _attrName;
		postion = pos;
		displayStr = dis;
		userId = uid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (baseApplication == null) {
			baseApplication = BaseApplication.getInstance();
		}
		if (mContext == null) {
			mContext = getActivity();
		}
		// A null recordName means the no-argument constructor ran, so the arguments come from the
		// Bundle written in onSaveInstanceState.
		if (savedInstanceState != null && recordName == null) {
			recordName = savedInstanceState.getString("recordName");
			attrName = savedInstanceState.getString("attrName");
			displayStr = savedInstanceState.getString("displayStr");
			userId = savedInstanceState.getString("userId");
			postion = savedInstanceState.getInt("postion", 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("recordName", recordName);
		outState.putString("attrName", attrName);
		outState.putString("displayStr", displayStr);
		outState.putString("userId", userId);
		outState.putInt("postion", postion);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.bp_draw_tool, container, false);
		initViews();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// init runs on every resume, so the data is reloaded each time the fragment becomes
		// visible again.
		init();
	}
	
	protected void initViews(){
		chart = (LineChartView) mView.findViewById(R.id.chart);
		previewChart = (PreviewLineChartView) mView
				.findViewById(R.id.chart_preview);
		line = mView.findViewById(R.id.line);
		laEmpty = (TextView) mView.findViewById(android.R.id.empty);

		// init needs drawTool and dataList, so onCreateView must run before onResume.
		drawTool = new DrawTool(mContext, "yy-MM-dd", chart, previewChart, line);
		dataList = new ArrayList<DataEntity>();

		maxLevel = 0;
		minLevel = 0;
		dw = "";
		
	}

	protected void init() {
		// Runs before drawing so the limits and unit are set; it also clears the previous DrawTool
		// series.
		getBPData();
		dataList.clear();
		List<CheckModel> temp = (List<CheckModel>) baseApplication.checkObjs[postion];
		// An empty cache for this index sends the request to the server instead.
		if(temp.size() <= 0){
			getIndexDataCP();
		}else{
			initTypeData();
		}
		
	}

	@SuppressWarnings("unchecked")
	private void initTypeData() {
		mySort = new ComparatorDumpItem(true);
		try {
				// getDeclaredFields returns only the fields declared on that class itself, so a
				// field inherited from a superclass never matches attrName.
				Field[] field = Class.forName("com.dranefen.doctor.android.entity." + CheckUtils.getClsName(postion)).getDeclaredFields();
				List<CheckModel> cms  = (List<CheckModel>) baseApplication.checkObjs[postion];
				Collections.sort(cms, mySort);
				for(CheckModel item: cms){
					// Only records with IS_AUTO_OK equal to 1 become points.
					if(item.getIS_AUTO_OK() == 1){
						for(Field f : field) {
							f.setAccessible(true);
							String fildName = f.getName();
							if(attrName.equals(fildName)){
								Number number = (Number) f.get(item);
								// Each point is inserted at the front, so the plot order is the
								// reverse of the sorted order: sorted A, B, C gives C, B, A.
								dataList.add(0, new DataEntity(item.getTDATE(), number));
							}
						}
					}
				}
				
		// Inside the try, so a reflection failure skips drawing entirely.
		drawChart();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	// 从本地获取表中字段参数信息
	private void getBPData() {
		try {
			drawTool.ClearSeries();
			InputStream is = mContext.getAssets().open("UIConfigManager.xml");
			parser = new PullParamInfoParser();
			books = parser.parse(is);
			for (ParamInfo book : books) {
				// Takes the first entry whose owner table is "T_" plus recordName and whose field
				// is attrName. A null min, max or unit keeps the value from before.
				if (book.getOwnerTable().equals("T_" + recordName)) {
					if (book.getFieldName().equals(attrName)) {
						if (book.getRangeValue().getMin() != null) {
							minLevel = book.getRangeValue().getMin().floatValue();
						}
						if (book.getRangeValue().getMax() != null) {
							maxLevel = book.getRangeValue().getMax().floatValue();
						}
						if (book.getUnit() != null) {
							dw = book.getUnit();
						}
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void getIndexDataCP() {
		new AsyncTask<Void, Void, Msg>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg message = new Msg();
				// requestData is reused across calls, so these three keys overwrite the previous
				// ones.
				requestData.put("recordName", recordName);
				requestData.put("fieldName", attrName);
				requestData.put("PATIENTID", userId);
				message = new ApiModel().getIndexData(requestData);
				return message;
			}

			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				// Status 1 means result.msg holds a JSON array of IndexData. The points are
				// appended in the order the server returns them, without reversing.
				if (result.status == 1) {
					List<IndexData> list = new ArrayList<IndexData>();
					Gson gson = new Gson();
					Type type = new TypeToken<List<IndexData>>() {
					}.getType();
					List<IndexData> resultList = gson.fromJson(result.msg, type);
					for (IndexData id : resultList) {
						dataList
								.add(new DataEntity(id.getTDate(), id.getValue()));
					}
					drawChart();
				} else {
					// Any other status shows result.msg as an error and leaves the chart
					// untouched.
					MyToast.showError(result.msg, mContext);
				}

			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@SuppressLint("DefaultLocale")
	private void drawChart() {
		// The HUD is shown and hidden within this same call; a posted runnable also dismisses it
		// after 5000 ms.
		startProgressDialog();
		if (dataList.size() > 0) {
			laEmpty.setVisibility(View.GONE);
			chart.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			previewChart.setVisibility(View.VISIBLE);
			String gender = "";
			// The patient's gender comes from the first mSuiFang entry whose USERID equals userId.
			// If nothing matches, gender stays an empty string and the HGB adjustment is skipped.
			for(int i=0;i<BaseApplication.getInstance().mSuiFang.size();i++){
				if(BaseApplication.getInstance().mSuiFang.get(i).getUSERID().equals(userId)){
					gender = BaseApplication.getInstance().mSuiFang.get(i).getGENDER();
					break;
				}
			}
			if(gender == null){
				gender = "男";//默认男
			}
			// For female patients both HGB limits move down by 10 (130~175 becomes 120~165).
			if(gender.equals("女") && attrName.equals("HGB")){
				minLevel = minLevel-10;
				maxLevel = maxLevel-10;
			}
			drawTool.AddSeries(displayStr, dataList);
			drawTool.setChartTitle(attrName + "趋势图");
			drawTool.setXTitle("时间");
			drawTool.setYTitle(dw);
			// 设置限制值
			drawTool.SetLimitValue(minLevel, maxLevel);

			// When DrawTool reports that it could not draw, the empty view replaces the chart.
			if (!drawTool.DrawGraph()) {
				laEmpty.setVisibility(View.VISIBLE);
				chart.setVisibility(View.GONE);
				previewChart.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
		} else {
			laEmpty.setVisibility(View.VISIBLE);
			chart.setVisibility(View.GONE);
			previewChart.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		stopProgressDialog();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// drawTool is created in initViews, so this call expects onCreateView to have run.
		drawTool.recycle();
	}

	public void startProgressDialog() {
		hud = KProgressHUD.create(mContext)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel("Please wait...").setDimAmount(0.5f);
		hud.show();
		// The Handler binds to the calling thread's looper. Both callers of drawChart run on the
		// main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hud.dismiss();
			}
		}, 5000);

	}

	public void stopProgressDialog() {
		hud.dismiss();
	}

}
