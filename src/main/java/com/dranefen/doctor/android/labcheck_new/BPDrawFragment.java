/*
 * Shows a blood pressure trend chart with one series for systolic and one for diastolic readings.
 * Each resume reloads the chart: getBPData clears the drawing tool's series and reads the limits
 * and unit from the bundled UIConfigManager.xml asset, initData copies the readings held in the
 * application's bpList into the two lists, and drawChart hands both lists to DrawTool or shows the
 * empty view. getIndexDataCP and getIndexDataDP form a second path that fetches the same two
 * series from ApiModel, systolic first and then diastolic, before drawing. A progress HUD is shown
 * around drawing and loading.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.progress.KProgressHUD;
import com.dranefen.doctor.android.BaseApplication;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.labcheck.IndexData;
import com.dranefen.doctor.android.labcheck.ParamInfo;
import com.dranefen.doctor.android.labcheck.ParamInfoParser;
import com.dranefen.doctor.android.labcheck.PullParamInfoParser;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PreviewLineChartView;

/**
 * 血压构成图
 */
public class BPDrawFragment extends Fragment {

    private View line;
    private LineChartView chart;
    private PreviewLineChartView previewChart;
    private TextView laEmpty;

    protected Context mContext;
    protected BaseApplication mApplication;
    private String mUserId;

    private List<DataEntity> cpList;   //收缩压list
    private List<DataEntity> dpList;   //舒张压list
    private String recordName;         //健康档案名称
    /**
     * Upper limit passed to DrawTool.SetLimitValue, taken from the CP range maximum in the config
     * asset; it stays 0 when the asset gives none.
     */
    private float cpMaxLevel;
    /**
     * Lower limit passed to DrawTool.SetLimitValue, taken from the DP range minimum in the config
     * asset; it stays 0 when the asset gives none.
     */
    private float dpMinLevel;
    /**
     * Unit of the CP field from the config asset, used as the Y axis title; empty by default.
     */
    private String dw;
    private DrawTool drawTool;

    /**
     * Request parameters for the remote fetches; each map is reused and its three keys are
     * overwritten on every call.
     */
    private Map<String, String> requestDataCP = new HashMap<String, String>();
    private Map<String, String> requestDataDP = new HashMap<String, String>();

    private List<ParamInfo> books;
    private ParamInfoParser parser;

    private KProgressHUD hud;

    private View mView;

    /**
     * Lets the caller pass in application, context and patient id directly; when the system
     * recreates the fragment it uses the no-argument constructor instead, and onCreate fills these
     * in.
     */
    public BPDrawFragment(BaseApplication application, Context context, String uid) {
        super();
        mApplication = application;
        mContext =context;
        mUserId = uid;
    }

    public BPDrawFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation through the no-argument constructor, the application comes from the
        // singleton and the context from the host activity.
        if (mApplication == null) {
            mApplication = BaseApplication.getInstance();
            mContext = getActivity();
        }
        // The patient id survives recreation only through the "uid" key written in
        // onSaveInstanceState.
        if (mUserId == null && savedInstanceState != null) {
            mUserId = savedInstanceState.getString("uid");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("uid", mUserId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_bp_chat, container, false);
        initViews();

        // Registers this instance on the application singleton so other code can reach the live
        // fragment; the reference is replaced each time the view is created.
        BaseApplication.getInstance().mBPDrawFragment = this;

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen redraws the chart from the current
        // contents of bpList.
        initData();
    }

    public void initData() {
        // Must run before the lists are rebuilt and drawn: it calls DrawTool.ClearSeries before
        // the two series are added again, and it loads the limits and unit that drawChart passes
        // on.
        getBPData();
        cpList.clear();
        dpList.clear();
        // insert at the front so the stored records end up in reverse order
        for (int i = 0; i < mApplication.bpList.size(); i++) {
            // For example, bpList entries A, B, C give cpList C, B, A, and dpList gets the same
            // order, so the two series stay aligned by date.
            cpList.add(0, new DataEntity(mApplication.bpList.get(i).getTDATE(), mApplication.bpList.get(i).getCP()));
            dpList.add(0, new DataEntity(mApplication.bpList.get(i).getTDATE(), mApplication.bpList.get(i).getDP()));
        }
        drawChart();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("test", "on start");
    }

    protected void initViews(){
        chart = (LineChartView) mView.findViewById(R.id.chart);
        previewChart = (PreviewLineChartView) mView.findViewById(R.id.chart_preview);
        line = mView.findViewById(R.id.line);
        laEmpty = (TextView) mView.findViewById(android.R.id.empty);
        // DrawTool is built once per view with the date pattern yyyy-MM-dd and the chart, preview
        // chart and line views it controls.
        drawTool = new DrawTool(mContext, "yyyy-MM-dd", chart, previewChart, line);

        cpList = new ArrayList<DataEntity>();
        dpList = new ArrayList<DataEntity>();
        // The record name is matched as "T_" + recordName against owner tables in the config asset
        // and is sent as recordName in the API requests.
        recordName = "BPRECORD";
        // Defaults used whenever the config asset lacks the limits or unit or cannot be read.
        cpMaxLevel = 0.0f;
        dpMinLevel = 0.0f;
        dw = "";
    }

    private void getBPData() {
        // Any exception while opening or parsing the asset is caught and ignored, so the limits
        // and unit keep their current values and drawing still goes ahead.
        try {
            drawTool.ClearSeries();
            InputStream is = mContext.getAssets().open("UIConfigManager.xml");
            parser = new PullParamInfoParser();
            books = parser.parse(is);

            for (ParamInfo book : books) {
                // Only entries for table T_BPRECORD count; for its CP field the range maximum and
                // unit are read, for its DP field the range minimum, each kept only when non-null.
                if (book.getOwnerTable().equals("T_" + recordName)) {
                    if (book.getFieldName().equals("CP")) {
                        if (book.getRangeValue().getMax() != null) {
                            cpMaxLevel = book.getRangeValue().getMax().floatValue();
                        }
                        if (book.getUnit() != null) {
                            dw = book.getUnit();
                        }
                    }
                    if (book.getFieldName().equals("DP")) {
                        if (book.getRangeValue().getMin() != null) {
                            dpMinLevel = book.getRangeValue().getMin().floatValue();
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Fetches systolic values on a background thread and, on success, chains into getIndexDataDP,
     * so the HUD started here stays up until the diastolic request ends; on failure the error text
     * from Msg is toasted, the HUD is closed and no diastolic request is made.
     */
    private void getIndexDataCP() {
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg resultMsg = new Msg();

                requestDataCP.put("recordName", recordName);
                requestDataCP.put("fieldName", "CP");
                requestDataCP.put("patientID", mUserId);
                ApiModel apiModel = new ApiModel();
                resultMsg = apiModel.getIndexData(requestDataCP);
                return resultMsg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                // Status 1 means success, and msg then holds a JSON array of IndexData that
                // replaces the current systolic list in the order received.
                if (result.status == 1) {
                    cpList.clear();
                    List<IndexData> resultValue = new ArrayList<IndexData>();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<IndexData>>() {
                    }.getType();
                    resultValue = gson.fromJson(result.msg, type);
                    for (IndexData id : resultValue) {
                        DataEntity data = new DataEntity(id.getTDate(), id.getValue());
                        cpList.add(data);
                    }
                    // The diastolic fetch starts only after the systolic list is filled, so
                    // drawChart in its callback sees both series.
                    getIndexDataDP();
                } else {
                    MyToast.showError(result.msg, mContext);
                    stopProgressDialog();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void getIndexDataDP() {
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Msg doInBackground(Void... params) {
                Msg resultMsg = new Msg();

                requestDataDP.put("recordName", recordName);
                requestDataDP.put("fieldName", "DP");
                requestDataDP.put("patientID", mUserId);
                ApiModel apiModel = new ApiModel();
                resultMsg = apiModel.getIndexData(requestDataDP);
                return resultMsg;
            }

            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);

                // Closes the HUD opened by getIndexDataCP before the result is handled; drawChart
                // then opens and closes its own.
                stopProgressDialog();
                if (result.status == 1) {
                    dpList.clear();
                    List<IndexData> resultValue = new ArrayList<IndexData>();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<IndexData>>() {
                    }.getType();
                    resultValue = gson.fromJson(result.msg, type);
                    for (IndexData id : resultValue) {
                        DataEntity data = new DataEntity(id.getTDate(), id.getValue());
                        dpList.add(data);
                    }

                    drawChart();
                } else {
                    MyToast.showError(result.msg, mContext);
                    stopProgressDialog();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * The branch depends only on cpList: with at least one systolic reading both series are drawn,
     * even when dpList is empty; with none, only the empty view is shown.
     */
    private void drawChart() {
        startProgressDialog();

        if (cpList.size() > 0) {
            laEmpty.setVisibility(View.GONE);
            chart.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            previewChart.setVisibility(View.VISIBLE);

            drawTool.AddSeries("收缩压[高压]", cpList);
            drawTool.AddSeries("舒张压[低压]", dpList);
            drawTool.setChartTitle("血压趋势图");
            drawTool.setXTitle("时间");
            drawTool.setYTitle(dw);
            // The lower bound is the diastolic minimum and the upper bound the systolic maximum
            // from the config asset, each 0 when not found.
            drawTool.SetLimitValue(dpMinLevel, cpMaxLevel);
            drawTool.DrawGraph();
        } else {
            laEmpty.setVisibility(View.VISIBLE);
            chart.setVisibility(View.GONE);
            previewChart.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        stopProgressDialog();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        drawTool.recycle();
    }

    //------------progressDialog------------------
    public void startProgressDialog() {
        // Each call builds a new HUD and replaces the field, so stopProgressDialog closes only the
        // most recent one; the posted runnable reads hud when it runs five seconds later and
        // dismisses whichever HUD is current then.
        hud = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait...")
                .setDimAmount(0.5f);
        hud.show();
        // The Handler uses the calling thread's looper, which is the main thread for every call
        // made here.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hud.dismiss();
            }
        }, 5 * 1000);
    }

    /**
     * Requires startProgressDialog to have run first, since hud is null until then.
     */
    public void stopProgressDialog() {
        hud.dismiss();
    }

}
