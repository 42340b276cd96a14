/*
 * Collects one medication record (drug name, dose frequency, dose amount, unit, start and end
 * dates) and posts it to the server as a new entry or as an edit of an existing one. init fills
 * the frequency lists and name suggestions, and when the intent carries a DrugListItem under
 * "Object" it prefills the form and marks edit mode in dataFlag. initEvents wires the date rows,
 * the name field and the save button. Save validates the fields, serialises mDrugListItem with
 * Gson into the shared data object, and addDrugRecord sends it on a background thread, then merges
 * the returned TID and DRUGID into mApplication.drugUseList before closing.
 */
package com.dranefen.doctor.android.labcheck_new;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.litesuits.android.async.AsyncTask;
import com.material.widget.timepickview.TimePickerView;
import com.dranefen.doctor.android.BaseActivity;
import com.dranefen.doctor.android.MyToast;
import com.dranefen.doctor.android.R;
import com.dranefen.doctor.android.SYGACArrayAdapter;
import com.dranefen.doctor.android.entity.DrugInfo;
import com.dranefen.doctor.android.entity.DrugListItem;
import com.dranefen.doctor.android.entity.Time;
import com.dranefen.doctor.android.model.ApiModel;
import com.dranefen.doctor.android.util.Msg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugAddActivity extends BaseActivity {

    private ImageView clearEndDate;//清除结束时间

    private AutoCompleteTextView drugName;//药品名称
    private TextView drug_freq;//服药频次
    private EditText drug_does;//每次剂量
    private EditText drug_unit;//剂量单位
    /**
     * Holds the start date as text in the form Time.str2Date and Time.strToLong parse; dateEnd may
     * instead hold the "至今" marker for an open-ended course.
     */
    private TextView dateStart;
    private TextView drug_remark;
    private TextView dateEnd;

    private TableRow trStart;
    private TableRow trEnd;

    private TimePickerView pvStartTime;
    private TimePickerView pvEndTime;

    //自动填充
    private SYGACArrayAdapter<String> arrayAdapter;

    //选择用药频次
    private DrugRateDialog drugRateDialog;
    /**
     * Period units and counts offered by DrugRateDialog; both lists are filled once in init.
     */
    private List<String> dataFreqD = new ArrayList<>();
    private List<String> dataFreqC = new ArrayList<>();
    /**
     * Preset selection handed to the dialog; it is reset to 周 and 四 on every click, whatever
     * drug_freq already shows.
     */
    private String freqDay;
    private String freqCi;

    /**
     * Request body reused across save attempts; put replaces keys of the same name, so a repeated
     * save overwrites Data, RecordName and PATIENTID.
     */
    private JSONObject data = new JSONObject();
    private DrugListItem mDrugListItem;
    /**
     * -1 until init runs, 0 for a new record, 1 when editing; onPostExecute uses it to choose
     * between appending and replacing.
     */
    private int dataFlag = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set first so it is already in place when super.onCreate runs.
        setContentView(R.layout.activity_drug_add);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        clearEndDate = (ImageView) findViewById(R.id.clear_enddate);
        drugName = (AutoCompleteTextView) findViewById(R.id.drug_name);
        drugName.setDropDownBackgroundResource(R.color.main_bg);
        drug_freq = (TextView) findViewById(R.id.drug_freq);
        drug_does = (EditText) findViewById(R.id.drug_does);
        drug_unit = (EditText) findViewById(R.id.drug_unit);
        drug_remark = (EditText) findViewById(R.id.drug_remark);
        trStart = (TableRow) findViewById(R.id.tr5);
        dateStart = (TextView) findViewById(R.id.drug_startdate);
        trEnd = (TableRow) findViewById(R.id.tr6);
        dateEnd = (TextView) findViewById(R.id.drug_enddate);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        trStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Parses the shown text so the picker opens on the date currently displayed.
                pvStartTime.setTime(Time.str2Date(dateStart.getText().toString()));
                pvStartTime.show();
            }
        });
        trEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "至今" is not a parsable date, so the picker opens on today instead.
                if (dateEnd.getText().toString().equals("至今")){
                    pvEndTime.setTime(Time.nowDate());
                }
                else {
                    pvEndTime.setTime(Time.str2Date(dateEnd.getText().toString()));
                }
                pvEndTime.show();
            }
        });
        drugName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-matching entries clear and unlock the unit field, but the break stops at the
                // first exact match, so the final state reflects it. Example: catalogue [A, B] and
                // typed "B": A clears the unit, then B fills its unit and locks the field. With an
                // empty catalogue the unit field is left untouched.
                for (DrugInfo tDI : mApplication.drugDataList){
                    if (s.toString().equals(tDI.getDRUGNAME())){
                        drug_unit.setText(tDI.getDRUGUNIT());
                        drug_unit.setEnabled(false);
                        break;
                    }
                    else {
                        drug_unit.setText("");
                        drug_unit.setEnabled(true);
                    }
                }
            }
        });
        drugName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets normal touch handling (focus, cursor placement) continue
                // after the suggestion list opens.
                drugName.showDropDown();
                return false;
            }
        });
        findViewById(R.id.tack_drug_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DrugPicAddActivity.class);
            }
        });
        drug_freq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //获取提示框对象
                freqDay = "周";
                freqCi = "四";
                openDrugRateDialog(dataFreqD, dataFreqC, freqDay, freqCi);
            }
        });
        mLayoutHeader.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new record gets a fresh item; in edit mode the item from the intent is
                    // updated in place, so its TID is kept.
                    if (mDrugListItem == null){
                        mDrugListItem = new DrugListItem();
                    }
                    // DRUGID is set only on an exact match with the trimmed name; a free-typed
                    // name leaves DRUGID unchanged.
                    for (DrugInfo tDI : mApplication.drugDataList){
                        if (tDI.getDRUGNAME().equals(drugName.getText().toString().trim())){
                            mDrugListItem.setDRUGID(tDI.getDRUGID());
                            break;
                        }
                    }

                    String dName = drugName.getText().toString().trim();
                    String dFreq = drug_freq.getText().toString().trim();
                    String dDoes = drug_does.getText().toString().trim();
                    String dUnit = drug_unit.getText().toString().trim();
                    // Fields are checked in this order and the first empty one shows a toast and
                    // aborts; the date fields are not checked here.
                    if (dName.isEmpty()){
                        MyToast.showInfo("药品名称未填写", mActivityContext);
                        return;
                    }
                    if (dFreq.isEmpty()){
                        MyToast.showInfo("用药频次未填写", mActivityContext);
                        return;
                    }
                    if (dDoes.isEmpty()){
                        MyToast.showInfo("每次剂量未填写", mActivityContext);
                        return;
                    }
                    if (dUnit.isEmpty()){
                        MyToast.showInfo("剂量单位未填写", mActivityContext);
                        return;
                    }

                    mDrugListItem.setDRUGNAME(dName);
                    mDrugListItem.setFREQUENCE(dFreq);
                    // The dose amount is stored in the DRUGSPEC field.
                    mDrugListItem.setDRUGSPEC(dDoes);
                    mDrugListItem.setDRUGUNIT(dUnit);
                    mDrugListItem.setSTARTDATE(Time.strToLong(dateStart.getText().toString()));
                    // An empty end date and the "至今" marker are both sent as null.
                    if (dateEnd.getText().toString().isEmpty() || dateEnd.getText().toString().equals("至今")){
                        mDrugListItem.setENDDATE(null);
                    }
                    else {
                        mDrugListItem.setENDDATE(Time.strToLong(dateEnd.getText().toString()));
                    }

                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(mDrugListItem);

                    // The Gson string is parsed back into a JSONObject so it nests as an object
                    // rather than as a quoted string.
                    data.put("Data",new JSONObject(jsonStr));
                    data.put("RecordName","TREATMENT");
                    data.put("PATIENTID", mApplication.mPatientIdForCheck);

                    addDrugRecord();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        mLayoutHeader.setBackArrow();
        mLayoutHeader.setRightBtnText("保存");
        pvStartTime = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
        pvStartTime.setCancelable(true);

        pvStartTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // A start date is checked against the current end text; both sides go through
                // strToLong on the same formatted text, so they compare at the same day
                // granularity.
                String strEndDate = dateEnd.getText().toString();
                if (strEndDate.isEmpty() || strEndDate.equals("至今")){
                    dateStart.setText(Time.date2StrYMD(date));
                }
                else {
                    // This parse expects a real date; "至今" is handled above.
                    Long lEndDate = Time.strToLong(strEndDate);
                    Long lStartDate = Time.strToLong(Time.date2StrYMD(date));
                    // Equal start and end dates are accepted; only a start after the end is
                    // rejected, and the old text then stays.
                    if (lStartDate > lEndDate){
                        MyToast.showInfo("开始日期不得迟于结束日期", mActivityContext);
                    }
                    else {
                        dateStart.setText(Time.date2StrYMD(date));
                    }
                }
            }
        });

        pvEndTime = new TimePickerView(mActivityContext, TimePickerView.Type.YEAR_MONTH_DAY);
        pvEndTime.setCancelable(true);
        // The isEver flag read in the listener below tells whether the "至今" option was chosen
        // instead of a date.
        pvEndTime.setEverVisible(true);
        pvEndTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                String strStartDate = dateStart.getText().toString();
                // With no start date there is nothing to compare against, so any end date is
                // accepted.
                if (strStartDate.isEmpty()){
                    dateEnd.setText(Time.date2StrYMD(date));
                }
                else
                {
                    // The ordering check runs only when a concrete date was picked.
                    if (!pvEndTime.isEver){
                        Long lStartDate = Time.strToLong(strStartDate);
                        Long lEndDate = Time.strToLong(Time.date2StrYMD(date));
                        if (lEndDate < lStartDate){
                            MyToast.showInfo("结束日期不得早于开始日期", mActivityContext);
                        }
                        else {
                            dateEnd.setText(Time.date2StrYMD(date));
                        }
                    }
                    else {
                        //选择了至今，显示为至今
                        dateEnd.setText("至今");
                    }
                }
            }
        });

        // Suggestion names follow the catalogue order and feed the adapter set at the end of init.
        List<String> tempData = new ArrayList<>();
        for (DrugInfo tDI : mApplication.drugDataList){
            tempData.add(tDI.getDRUGNAME());
        }

        dataFreqD.add("天");
        dataFreqD.add("周");
        dataFreqD.add("月");
        dataFreqC.add("一");
        dataFreqC.add("二");
        dataFreqC.add("三");
        dataFreqC.add("四");
        dataFreqC.add("五");
        dataFreqC.add("六");
        dataFreqC.add("七");


        Intent mIntent = this.getIntent();
        // The presence of this extra decides between edit mode and new mode.
        mDrugListItem = (DrugListItem) mIntent.getSerializableExtra("Object");
        if (mDrugListItem != null){
            dataFlag = 1;
            // There is no break, so the last catalogue entry with a matching DRUGID wins; with no
            // match the name and unit fields stay empty.
            for (DrugInfo tDI : mApplication.drugDataList){
                if (tDI.getDRUGID().equals(mDrugListItem.getDRUGID())){
                    drugName.setText(tDI.getDRUGNAME());
                    drugName.setSelection(drugName.getText().length());
                    drugName.clearFocus();
                    drug_unit.setText(tDI.getDRUGUNIT());
                    drug_unit.requestFocus();
                }
            }
            drug_freq.setText(mDrugListItem.getFREQUENCE());
            drug_does.setText(mDrugListItem.getDRUGSPEC());
            dateStart.setText(mDrugListItem.getSTARTDATE());
            dateEnd.setText(mDrugListItem.getENDDATE());
            mLayoutHeader.setHeaderTitle("编辑用药");
        }
        else {
            dataFlag = 0;
            // A new record starts with both dates set to today, so the start and end ordering
            // checks pass initially.
            dateStart.setText(Time.nowShortStr());
            dateEnd.setText(Time.nowShortStr());
            mLayoutHeader.setHeaderTitle("新增用药");
        }

        arrayAdapter = new SYGACArrayAdapter<>(this,R.layout.simple_spinner_dropdown_item,tempData);
        drugName.setAdapter(arrayAdapter);
    }

    /**
     * 选择频次提示框
     */
    private void openDrugRateDialog(List<String> dataDay,List<String> dataCi,String day,String ci) {
        // A new dialog is built on every call with the preset lists and selection.
        drugRateDialog = new DrugRateDialog(mActivityContext,dataDay,dataCi,day,ci);
        drugRateDialog.setOnOKListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's returnValue is copied as-is into the frequency field, which save
                // later reads back as FREQUENCE.
                drug_freq.setText(drugRateDialog.returnValue);
                drugRateDialog.dismiss();
            }
        });
        drugRateDialog.show();
    }

    //添加用药
    private void addDrugRecord(){
        // Runs on its own cached thread pool rather than a shared executor.
        new AsyncTask<Void, Void, Msg>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressDialog("正在保存用药信息...");
            }
            @Override
            protected Msg doInBackground(Void... params) {
                Msg tMsg;
                tMsg = new Msg();
                ApiModel tApiModel = new ApiModel();
                tMsg = tApiModel.AddOrUpdateTreatInfo(data);
                return tMsg;
            }
            @Override
            protected void onPostExecute(Msg result) {
                super.onPostExecute(result);
                stopProgressDialog();
                // Status 1 means success, and msg then holds JSON with TID and DRUGID; if parsing
                // fails both are stored as empty strings.
                if (result.status == 1){
                    MyToast.showSuccess("录入成功", mActivityContext);
                    //加入到实例
                    String tid = "";
                    String drugid = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result.msg);
                        tid = jsonObject.getString("TID");
                        drugid = jsonObject.getString("DRUGID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mDrugListItem.setTID(tid);
                    mDrugListItem.setDRUGID(drugid);

                    // Editing replaces the entry with the same TID, moving it to the end of the
                    // list; if no TID matches, the list is unchanged.
                    if (dataFlag == 1){
                        for (int i=0;i<mApplication.drugUseList.size();i++){
                            DrugListItem temp = mApplication.drugUseList.get(i);
                            if (temp.getTID().equals(mDrugListItem.getTID())){
                                mApplication.drugUseList.remove(i);
                                mApplication.drugUseList.add(mDrugListItem);
                                break;
                            }
                        }
                    }
                    else if (dataFlag == 0){
                        mApplication.drugUseList.add(mDrugListItem);
                    }
                    // The screen closes only on success; on failure the form stays open and the
                    // server message is shown.
                    finish();
                }
                else {
                    MyToast.showError(result.msg, mActivityContext);
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

}
