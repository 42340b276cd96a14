/*
 * Shows a patient's history for one record type as a stack of line charts, one for each configured
 * lab item. init reads the patient ID, record name and title from the launching Intent. It then
 * loads the item configuration for that record name from HisConfigModel and starts loadData, which
 * queries the server off the main thread. doResult turns the returned JSON into LabResult rows.
 * createCharts then checks every configuration item against every row, reading the item's value
 * from the row by field name through reflection, and each item with at least one positive value
 * gets a caption and a chart appended to the content layout.
 */
package com.dranefen.doctor.android.activity.patient;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.entity.HisConfig;
import com.dranefen.doctor.android.entity.LabResult;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.model.HisConfigModel;
import com.dranefen.doctor.android.util.DateUtils;
import com.dranefen.doctor.android.util.Msg;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatientHisDetailActivity extends BaseActivity  {


	/**
     * 用户ID
     * */
    private String mUserID ;
    
    /**
	 * 用户姓名
	 * */
    private String mUserName ;// 病人姓名
    private String mRecordName ;// 记录类型
    private String mTitle ;// 页面标题
    
    /**
     * 记录内容布局容器
     * */
    private LinearLayout mLytContent ;
    
    /**
     * 初始化查询结果
     * */
    List<LabResult> mResultList = new ArrayList<LabResult>() ;
    
    /**
     * LabResult类的反射对象
     * */
    Field[] mFields = LabResult.class.getDeclaredFields() ;//获得该类自身声明的所有字段
    
    /**
     * 查询的目标项目列表
     * */
    List<HisConfig> mHisConfigList = new ArrayList<HisConfig>() ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_patient_his_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
    protected void initViews() {
    	super.initViews();
    	// Every caption and chart built later is appended to this container, in the order
    	// createCharts visits the configuration items.
    	mLytContent = (LinearLayout) findViewById(R.id.content) ;
    	

    }

    @Override
    protected void initEvents() {
    	super.initEvents();


    }

    @Override
    protected void init() {
    	super.init();
    	
    	// Extras are read as strings, and a missing extra leaves its field null; mRecordName
    	// selects both the chart configuration and the server query.
    	mUserID = getIntent().getStringExtra("uid") ;
    	mUserName = getIntent().getStringExtra("uname") ;
    	mRecordName = getIntent().getStringExtra("recordname") ;
    	mTitle = getIntent().getStringExtra("title") ;
    	
    	mLayoutHeader.setHeaderTitle(mTitle);
    	mLayoutHeader.setBackArrow();
    	
    	
    	// The configuration decides which LabResult fields get charted, with their display names,
    	// units and normal range; a null list stops here, before any network call.
    	mHisConfigList = new HisConfigModel(mActivityContext).getHisConfigByRecordName(mRecordName) ;
		if(mHisConfigList == null) {
			showLoadingErrorMask("配置数据加载失败") ;
			return;
		}
    	
    	// MPAndroidChart's Utils is initialised with a Context here, before createCharts builds
    	// any chart.
    	Utils.init(mActivityContext);
    	
    	loadData() ;
    	
    }
    
    /**
     * Runs the history query as a background task; this is also the retry path, re-entered from
     * the error mask's click listener, so each tap sends a fresh request.
     */
    private void loadData(){
    	
    	
    	putAsyncTask(new AsyncTask<Void, Void, Msg>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingMask("正在查询...", true) ;
			}

			@Override
			protected Msg doInBackground(Void... params) {
				Msg msg = new Msg() ;
				Map<String, String> data = new HashMap<String, String>() ;
				// The server keys are patientId and recordName, taken from the Intent extras read
				// in init.
				data.put("patientId", mUserID) ;
				data.put("recordName", mRecordName) ;
				msg = new ApiModel().getPtHisDetail(data) ;
				return msg ;
			}
			
			@Override
			protected void onPostExecute(Msg result) {
				super.onPostExecute(result);
				hideLoadingMask() ;
				
				// Only status 0 counts as failure; any other status passes result.msg on to
				// doResult as JSON.
				if(result.status == 0) {
					showLoadingErrorMask("网络不给力啊\n轻点屏幕重新加载").setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The error mask is hidden before the retry so that loadData's own
							// loading mask can show.
							hideLoadingErrorMask() ;
							loadData() ;
						}
			    		
			    	});
				}
				else {
					doResult(result.msg) ;
				}
				
				
			}
			
			
    	});
    }
    
    /**
     * 查询结果后处理  先解析数据 再显示
     * @param jsonStr  json字符串
     * */
    private void doResult(String jsonStr) {
    	Gson gson = new Gson() ;
		Type type = new TypeToken<List<LabResult>>(){}.getType() ;
		try {
			// A parse failure shows an error mask and stops. If the JSON text is "null" or empty,
			// Gson returns null, which is treated below as no data.
			mResultList = gson.fromJson(jsonStr, type) ;
		} catch(Exception e) {
			e.printStackTrace() ;
			showLoadingErrorMask("数据加载失败") ;
			return ;
		}
		
		// An empty array and a null result both land here and show the no-data mask instead of
		// charts.
		if(mResultList == null || mResultList.size() == 0) {
			showLoadingErrorMask("该患者还没有数据哦~\n建议Ta添加吧");
		}
		else {
			
			// Writes the configuration list as JSON to standard output before charting.
			System.out.println(new Gson().toJson(mHisConfigList)) ;
			createCharts(mHisConfigList) ;
		}
    	
    }
    
    /**
     * For each configuration item, keeps only the rows whose value is above zero, so rows that
     * lack the field (read as -1000) or hold zero or a negative value are left out. x labels and
     * entry indices advance together and only on kept rows, so entry n lines up with the nth date
     * label. Example: values 0, 4.2 and 5.0 give labels for the second and third rows and entries
     * (4.2, 0) and (5.0, 1).
     */
    private void createCharts(List<HisConfig> hisConfigList) {
    	
    	for(HisConfig hisItem : hisConfigList) {
    	    ArrayList<String> xVals = new ArrayList<String>();  
    	    ArrayList<Entry> yVals = new ArrayList<Entry>(); 
    	    LineData data = null ;
    	    int index = 0 ;
			for(LabResult item : mResultList) {
				if(getFloatValueByName(hisItem.getFieldName(), item) > 0) {
					// TDATE is treated as seconds and multiplied by 1000 to get milliseconds; the
					// cast to long binds first, so the product is done in long arithmetic.
					xVals.add(DateUtils.getTimeStr((long) item.getTDATE() * 1000, "yMMdd")) ;
		    		yVals.add(new Entry(getFloatValueByName(hisItem.getFieldName(), item), index)) ;
		    		// A new LineData is built for every kept row; the last one built holds all
		    		// kept points, and that is the one charted.
		    		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>(); 
		            dataSets.add(creatDataSet(yVals, hisItem.getFieldName())); // add the datasets  
		            data = new LineData(xVals, dataSets) ;
		    		index++ ;
				}
	    	}
			// data stays null when no row had a positive value, so that item gets neither a
			// caption nor a chart.
			if(data != null) {
				addTextView(hisItem.getDisplay() + "(" + hisItem.getUnit() + ")") ;
				float max = data.getDataSets().get(0).getYMax() ;
				float min = data.getDataSets().get(0).getYMin() ;
				// Pads the axis 10% beyond the data; since only positive values are plotted, both
				// lines take the positive branch, e.g. data from 2.0 to 5.0 gives an axis from 1.8
				// to 5.5.
				max = max > 0 ? (float)(max * 1.1) : (float)(max * 0.9) ;
				min = min > 0 ? (float)(min * 0.9) : (float)(min * 1.1) ;
				// The configured max and min become the upper and lower limit lines.
				addChart(data, max, min, hisItem.getMax(), hisItem.getMin()) ;
			}
		}
    }
    
    private void createNoCharts(String[] names, String[] nameTags) {
    	int index = 0 ;
    	for(String name : names) {
    		LabResult item = mResultList.get(0) ;
    		
    		addTextView(nameTags[index++] + "：" + getStringValueByName(name, item)) ;
    		
    	}
		
		
    }
    
    /** 
     * 生成一个数据集 
     *  
     * @param yVals  数据点 
     * @param label 数据集名称 
     * @return  
     */  
    private LineDataSet creatDataSet(ArrayList<Entry> yVals, String label) { 
  
        // create a dataset and give it a type  
        LineDataSet set1 = new LineDataSet(yVals, label);  
        // Every series gets the same style: a blue line, red point circles and a green highlight
        // for the touched point.
        set1.setLineWidth(2f);  
        set1.setCircleSize(6f);  
        set1.setColor(Color.BLUE);
        set1.setCircleColor(Color.RED);
        
        set1.setHighLightColor(Color.GREEN);
        
        
        return set1;  
    }  
    
    /**
     * Appends a centred black caption across the full width, placed above the chart added after
     * it.
     */
    private void addTextView(String text){
    	
    	TextView tvTitle = new TextView(mActivityContext);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	tvTitle.setLayoutParams(lp);
    	tvTitle.setText(text);
    	tvTitle.setTextSize(16);
    	tvTitle.setGravity(Gravity.CENTER);
    	tvTitle.setTextColor(Color.BLACK);
    	tvTitle.setPadding(10, 30, 10, 10);
    	mLytContent.addView(tvTitle);
    	
    }
    
    /**
     * Builds one chart with its y range fixed to minValue..maxValue and the configured normal
     * range drawn as dashed limit lines, then appends it to the content layout.
     */
    private void addChart(LineData data, float maxValue, float minValue, float upperLimit, float lowerLimit) {
    	LineChart chart = new LineChart(mActivityContext); 	
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Gives the chart a height of at least 500 pixels under WRAP_CONTENT.
    	chart.setMinimumHeight(500) ;
        chart.setLayoutParams(lp);
        chart.setDescription("");     
                  
        chart.setHighlightEnabled(true);  
  
        chart.setTouchEnabled(true);  
  
        chart.setDragEnabled(true);  
        // Only horizontal zoom is allowed, so the fixed y range set below stays in view while the
        // dates can be stretched.
        chart.setScaleYEnabled(false);  
        chart.setScaleXEnabled(true);  
  
        // if disabled, scaling can be done on x- and y-axis separately  
        chart.setPinchZoom(true); 
  
        LimitLine ll1 = new LimitLine(upperLimit, "Upper Limit");  
        ll1.setLineWidth(3f);  
        ll1.enableDashedLine(10f, 10f, 0f);  
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);  
        ll1.setTextSize(10f);  
  
        LimitLine ll2 = new LimitLine(lowerLimit, "Lower Limit");  
        ll2.setLineWidth(3f);  
        ll2.enableDashedLine(10f, 10f, 0f);  
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);  
        ll2.setTextSize(10f);  
  
        YAxis leftAxis = chart.getAxisLeft();  
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines  
        // Limit lines are drawn only when upper is above lower; limits of 0 and 0, or swapped
        // limits, add none.
        if(upperLimit > lowerLimit) {
        	leftAxis.addLimitLine(ll1);  
        	leftAxis.addLimitLine(ll2);  
        	leftAxis.setDrawLimitLinesBehindData(true);  
        }
        leftAxis.setAxisMaxValue(maxValue);  
        leftAxis.setAxisMinValue(minValue);  
        // Turning off start-at-zero lets the explicit minimum hold, so the axis does not stretch
        // down to 0.
        leftAxis.setStartAtZero(false);  
        leftAxis.enableGridDashedLine(10f, 10f, 0f);  
  
        YAxis rightAxis = chart.getAxisRight();  
        // Only the left axis shows values.
        rightAxis.setEnabled(false);  
  
          
        chart.setData(data); 
        mLytContent.addView(chart) ;
        // Redraws the chart with the data set above.
        chart.invalidate();
        
    }
    
    /**
     * 根据字段名获取字段值  Float型
     * @param name 字段名
     * @param entity 数据集实体类
     * @return
     */
    private float getFloatValueByName(String name, LabResult entity) {
    	// Scans LabResult's own declared fields for one with this name. -1000 is returned when
    	// none matches or the read fails, and createCharts drops that value because it keeps only
    	// values above zero.
    	float value = -1000 ;
		for(int i = 0; i < mFields.length; i++) {
			 if (mFields [ i ].getName().equals(name)) {  // 找到需要的字段
				 try {
					// Field.getFloat widens byte, short, char, int and long fields to float; a
					// field of another type, such as double or String, throws
					// IllegalArgumentException and leaves -1000.
					value = mFields [ i ].getFloat(entity) ;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} ;
			}
		}
		return value ;
    }
    
    /**
     * 根据字段名获取字段值 String型
     * @param name 字段名
     * @param entity 数据集实体类
     * @return
     */
    private String getStringValueByName(String name, LabResult entity) {
    	// Uses the same lookup as getFloatValueByName but returns the field's value as a String,
    	// with an empty string when no field has the name or the access fails.
    	String value = "" ;
		for(int i = 0; i < mFields.length; i++) {
			 if (mFields [ i ].getName().equals(name)) {  // 找到需要的字段
				 try {
					value = (String) mFields [ i ].get(entity) ;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} ;
			}
		}
		return value ;
    }

	
}
